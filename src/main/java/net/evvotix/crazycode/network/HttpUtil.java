/*
 * Builds a signed POST request, sends it through OkGo and turns the JSON reply into callbacks.
 * Callers chain url, addArgument, success and error, then call doRequest last. doRequest adds a
 * sign argument made from the other arguments and the stored session id, then posts everything as
 * form params with a Cookie header rebuilt from preferences. In the reply, iRet 0 passes data to
 * the success callback, and -105 opens a login-expired dialog that resets the app to the splash
 * screen. Any other code goes to the error callback with a toast.
 */
package net.evvotix.crazycode.network;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.evvotix.crazycode.App;
import net.evvotix.crazycode.RuntimeContext;
import net.evvotix.crazycode.SplashActivity;
import net.evvotix.crazycode.Tool.AppInfoUtil;
import net.evvotix.crazycode.Tool.Checker;
import net.evvotix.crazycode.Tool.CollectionUtil;
import net.evvotix.crazycode.Tool.DigestUtils;
import net.evvotix.crazycode.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

    /**
     * Holds the arguments as strings; calling addArgument again with the same key replaces the
     * earlier value.
     */
    private Map<String, String> arguments = new HashMap<>();
    private Success mSuccess;
    private Error mError;
    private String url;
    private static int sourceType = 0;

    public HttpUtil() {
    }

    /**
     * Sorts the keys with String.compareTo, so uppercase sorts before lowercase. Skips r and empty
     * values, joins the rest as key=value&, appends key= and the stored session id, and returns
     * the MD5 hex. Example: {b=2, a=1, r=x} with session s1 signs a=1&b=2&key=s1; with no
     * arguments at all the string is &key=s1.
     */
    public String getSignValue() {
        String signString = "";
        List<String> keys = new ArrayList<>();
        for (String key : arguments.keySet()) {
             keys.add(key);
        }
         CollectionUtil.sort(keys, new Comparator<String>() {
             @Override
             public int compare(String lhs, String rhs) {
                 return lhs.compareTo(rhs);
             }
         });

        for (String key : keys) {
            if (key.equals("r") || Checker.isEmpty(arguments.get(key))) {
                continue;
            }
             signString += key + "=" + arguments.get(key) + "&";
        }
        if (keys.size() == 0) {
            signString += "&key=" + RuntimeContext.getSharedPreferences().getString("string_session_id", "");
        } else {
            signString += "key=" + RuntimeContext.getSharedPreferences().getString("string_session_id", "");
        }

         return DigestUtils.md5Hex(signString);
    }

    public static String getCookie() {
        StringBuffer cookieStrBuff = new StringBuffer();
        try {
            // With no stored array, parsing the empty string throws a JSONException that is caught
            // here, so only origin and version go out. Example: [{"name":"a","value":"1"}] gives
            // a=1;origin=1;version= followed by the version name.
            JSONArray jo = new JSONArray(RuntimeContext.getSharedPreferences().getString("pref_key_cookie", ""));
            int length = jo.length();
            for (int i = 0; i < length; i++){
                JSONObject json = jo.getJSONObject(i);
                cookieStrBuff.append(json.getString("name")).append("=").append(json.getString("value")).append(";");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        cookieStrBuff.append("origin=").append(1).append(";");
        cookieStrBuff.append("version=").append(AppInfoUtil.getVersionName(RuntimeContext.getApplication()));

        return cookieStrBuff.toString();
    }

    public HttpUtil addArgument(String key, Object value) {
        // A null key or value is dropped without error; any other object is stored through its
        // toString.
        if (value == null || key == null) {
            return this;
        }
        arguments.put(key, value.toString());
        return this;
    }

    /**
     * The primitive overloads store decimal text, so the int 5 becomes the string 5. The array
     * overloads below use Arrays.toString, so {1, 2} becomes [1, 2].
     */
    public HttpUtil addArgument(String key, int v) {
        arguments.put(key,"" + v);
        return this;
    }

    public HttpUtil addArgument(String key, boolean v) {
        arguments.put(key,"" + v);
        return this;
    }

    public HttpUtil addArgument(String key, long v) {
        arguments.put(key,"" + v);
        return this;
    }

    public HttpUtil addArgument(String key, float v) {
        arguments.put(key,"" + v);
        return this;
    }

    public HttpUtil addArgument(String key, double v) {
        arguments.put(key,"" + v);
        return this;
    }

    public HttpUtil addArgument(String key, long[] v) {
        arguments.put(key,Arrays.toString(v));
        return this;
    }

    public HttpUtil addArgument(String key, String[] v) {
        arguments.put(key,Arrays.toString(v));
        return this;
    }

    public HttpUtil success(Success l) {
        mSuccess = l;
        return this;
    }

    public HttpUtil error(Error l) {
        mError = l;
        return this;
    }

    public interface Success {
        void onSuccess(String result);
    }

    public interface Error {
        void onError(String result, int respCode);
    }

    public HttpUtil url(String url) {
        // doRequest posts to this stored full URL, so url must be called before it.
        this.url = ServerInfo.buildReqUrl(url);
        return this;
    }

    public void addPublic() {
        // Any earlier sign is removed first, so a repeated call does not fold the old signature
        // into the new one.
        arguments.remove("sign");
        addArgument("sign", getSignValue());
    }

    public void doRequest(Object tag) {
        addPublic();
        HttpParams params = new HttpParams();
        Iterator iter = arguments.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            String key = entry.getKey().toString();
            String val = entry.getValue().toString();

            params.put(key,val);
        }
        // The sign is sent along with the other arguments, and the Cookie header is rebuilt from
        // preferences on every request.
        PostRequest go = OkGo.post(url);
        go.tag(tag).headers("Cookie",getCookie()).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Log.d("aaa", response.body());
                // An empty body goes to the error callback with code 500, but only when an error
                // callback is set.
                if (TextUtils.isEmpty(response.body()) && mError != null) {
                    mError.onError("网络错误，请稍后重试", 500);
                    return;
                }

                if (mSuccess == null) {
                    return;
                }
                BaseModel model = new BaseModel();
                // If the body is not valid JSON or lacks a field, the exception is printed and
                // parsing stops, leaving any fields not yet reached unset.
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    model.setiRet(jsonObject.getInt("iRet"));
                    model.setsMsg(jsonObject.getString("sMsg"));
                    model.setData(jsonObject.getString("data"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (model != null && model.getiRet() == 0) {
                    mSuccess.onSuccess(model.getData());

                    if(ServerInfo.isTestModel){
                        Log.d("response","" + model.getData());

                    }
                } else if (model != null) {
                    // Code -105 means the login has expired; it shows the dialog and does not call
                    // the error callback. Any other nonzero code calls the error callback with the
                    // server's message and code, then shows that message as a toast.
                    switch (model.getiRet()) {
                        case -105://未登录或登录过期
                            alertLoginDialog();
                            break;
                        default:
                            if (mError != null) {
                                mError.onError(model.getsMsg(), model.getiRet());
                            }
                            Toast.makeText(RuntimeContext.getApplication(),model.getsMsg(),Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    mError.onError("网络错误，请稍后重试", 500);
                    Toast.makeText(RuntimeContext.getApplication(),"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.d("aaa", "error" + response.body());

                // Transport failures show a toast and report only when an error callback is set;
                // the callback gets the raw body and the HTTP status.
                if (mError == null) return;
                Toast.makeText(RuntimeContext.getApplication(),"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();

                mError.onError(response.body(), response.code());
            }
        });
    }

    private void alertLoginDialog() {
        // The dialog is attached to whichever activity the app's activity manager reports as
        // current, and it cannot be cancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(((App)RuntimeContext.getApplication()).getActivityManager().currentActivity());
        builder.setTitle("温馨提示").setMessage("您的账号登录已失效，请重新登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Confirming wipes the stored preferences and the user singleton, closes the
                // activity stack, then starts the splash screen. NEW_TASK is required because the
                // start uses the application context, not an activity.
                UserModel.getUserInfo().clearData();
                ((App) RuntimeContext.getApplication()).getActivityManager().popAllActivityExceptOne(null);
                Intent intent = new Intent(RuntimeContext.getApplication(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RuntimeContext.getApplication().startActivity(intent);
            }
        }).setCancelable(false);
        builder.create().show();
    }
}
