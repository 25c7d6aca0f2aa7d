/*
 * Captures the cookies from responses and keeps them in shared preferences for later requests.
 * saveFromResponse keeps each list in memory by URL and copies two named cookies into their own
 * keys. It then rewrites the stored JSON array of name/value pairs, which HttpUtil.getCookie turns
 * into a Cookie header.
 */
package net.evvotix.crazycode.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.evvotix.crazycode.RuntimeContext;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookieManager implements CookieJar {
    final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<>();

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        cookieStore.put(httpUrl, list);
        JSONArray cookies = new JSONArray();
        for (Cookie cookie : list) {
            saveCookie(httpUrl, cookie);
            JSONObject cv = new JSONObject();
            try {
                cv.put("name", cookie.name());
                cv.put("value", cookie.value());
                cookies.put(cv);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Each call replaces the whole stored array, so only the most recent response's cookies
        // are kept.
        RuntimeContext.getSharedPreferences().edit().putString("pref_key_cookie",cookies.toString()).commit();
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        // Returns a new empty list, so this jar supplies no cookies to requests.
        return new ArrayList<>();
    }

    public void saveCookie(HttpUrl url, Cookie cookie) {
        if (cookie != null) {
            // The session cookie's value becomes the key that HttpUtil.getSignValue appends when
            // signing. Other cookie names are not copied here.
            switch (cookie.name()) {
                case "phonewk":
                    RuntimeContext.getSharedPreferences().edit().putString("string_phone", cookie.value()).commit();
                    break;
                case "zqbsessionidwk":
                    RuntimeContext.getSharedPreferences().edit().putString("string_session_id", cookie.value()).commit();
                    break;
            }

        }
    }
}
