package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;

import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.CookieManager;
import net.evvotix.crazycode.network.HttpUtil;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The session rules the requests rest on: sign, Cookie header, stored cookies and the stored user.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The JUnit runner creates one instance per test, so each test fetches the preferences afresh.
     */
    private final SharedPreferences prefs = RuntimeContext.getSharedPreferences();

    @Test
    public void signSortsKeysSkipsRAndEmptyValuesAndEndsWithTheSessionId() {
        prefs.edit().putString("string_session_id", "S").commit();
        HttpUtil util = new HttpUtil().addArgument("b", "2").addArgument("r", "x").addArgument("e", "").addArgument("a", 1);
        assertEquals("a04f7552d49b2a3937bd96f1ba46ef61", util.getSignValue()); // md5("a=1&b=2&key=S")
        // The two empty cases differ only in the leading "&". It appears when no argument was
        // added at all; an argument skipped for being empty still removes it.
        assertEquals("7e5c03387a6a3821c7fbdfbc19b4ef37", new HttpUtil().getSignValue()); // md5("&key=S")
        assertEquals("171a0c6aebd6cd864062aed828837da7", new HttpUtil().addArgument("e", "").getSignValue()); // md5("key=S")
    }

    @Test
    public void cookieHeaderListsStoredCookiesThenOriginAndVersion() {
        // With nothing stored, the header holds only the fixed origin and version pairs. Stored
        // cookies come before them in stored order, joined by ";" with no spaces.
        assertEquals("origin=1;version=1.0", HttpUtil.getCookie());
        prefs.edit().putString("pref_key_cookie", "[{\"name\":\"zqbsessionidwk\",\"value\":\"S\"},{\"name\":\"phonewk\",\"value\":\"138\"}]").commit();
        assertEquals("zqbsessionidwk=S;phonewk=138;origin=1;version=1.0", HttpUtil.getCookie());
    }

    @Test
    public void cookieJarStoresTheReplysCookiesAndCopiesSessionAndPhone() {
        HttpUrl url = HttpUrl.get("http://127.0.0.1/index.php");
        CookieManager jar = new CookieManager();
        jar.saveFromResponse(url, Arrays.asList(Cookie.parse(url, "zqbsessionidwk=S"), Cookie.parse(url, "phonewk=138"), Cookie.parse(url, "other=x")));
        assertEquals("S", prefs.getString("string_session_id", ""));
        assertEquals("138", prefs.getString("string_phone", ""));
        assertEquals("zqbsessionidwk=S;phonewk=138;other=x;origin=1;version=1.0", HttpUtil.getCookie());
        // loadForRequest hands OkHttp no cookies even after saving; the saved ones appear in
        // HttpUtil.getCookie instead.
        assertTrue(jar.loadForRequest(url).isEmpty());

        // A later reply replaces the whole stored list rather than merging into it.
        // string_session_id still holds S, since this reply carries no session cookie.
        jar.saveFromResponse(url, Collections.singletonList(Cookie.parse(url, "other=y")));
        assertEquals("other=y;origin=1;version=1.0", HttpUtil.getCookie());
        assertEquals("S", prefs.getString("string_session_id", ""));
    }

    @Test
    public void userIsStoredUntilClearData() {
        UserModel.getUserInfo().clearStaticData();
        UserModel user = new UserModel();
        user.userid = "7";
        user.phone = "138";
        user.is_auth = 1;
        UserModel.init(user);
        // Clearing the in-memory data loses nothing: the getters still return what init was given.
        UserModel.getUserInfo().clearStaticData();
        assertEquals("7", UserModel.getUserInfo().getUserId());
        assertEquals("138", UserModel.getUserInfo().getPhone());
        assertEquals(1, UserModel.getUserInfo().getIs_auth());

        prefs.edit().putString("string_session_id", "S").commit();
        // clearData, unlike clearStaticData, removes the stored session id and resets the user to
        // an empty id and is_auth 0.
        UserModel.getUserInfo().clearData();
        assertNull(prefs.getString("string_session_id", null));
        assertEquals("", UserModel.getUserInfo().getUserId());
        assertEquals(0, UserModel.getUserInfo().getIs_auth());
    }
}
