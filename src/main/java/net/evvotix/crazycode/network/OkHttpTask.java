/*
 * Base class for one POST request whose response a subclass turns into a Result by implementing
 * generateResult. Callers add arguments, an optional file and listeners, then call doRequest.
 * doRequest adds the app version and an MD5 signature over the sorted non-empty arguments, and
 * sends them with a Cookie header built from stored cookies. On success the response data is kept
 * as a JSON tree before the finished listeners get the generated result; failures reach the failed
 * listeners as a TaskException. The default failed listener shows a toast or network prompt unless
 * tips are banned.
 */
package net.evvotix.crazycode.network;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.evvotix.crazycode.App;
import net.evvotix.crazycode.RuntimeContext;
import net.evvotix.crazycode.Tool.AppInfoUtil;
import net.evvotix.crazycode.Tool.Checker;
import net.evvotix.crazycode.Tool.CollectionUtil;
import net.evvotix.crazycode.Tool.DigestUtils;
import net.evvotix.crazycode.Tool.NetworkUtil;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述      网络请求任务父类
 */
public abstract class OkHttpTask<Result> {

    public final static int SOURCE_TYPE_DEFAULT = 0;//默认来源
    public final static int SOURCE_TYPE_LIKE = 1;


    /**
     * Public, non-final strings for callers; nothing in this class reads them.
     */
    public static String MIEM_TYPE_IMAGE = "image/jpg";
    public static String MIEM_TYPE_VIDEO = "video/mp4";

    /**
     * Set by addFileWrapper; when non-null, doRequest sends it as the part named file.
     */
    HttpParams.FileWrapper fileWrapper;
    //sourcetype 只能有一个
    private static int sourceType = SOURCE_TYPE_DEFAULT;

    /**
     * Changes the one static value shared by every task, not just this instance.
     */
    public static void setSourceType(int sourceType) {
        OkHttpTask.sourceType = sourceType;
    }

    // 原始的json数据
    protected JsonElement resultJson;

    //错误提示开关
    private boolean errorTipsBan = false;
    //请求的url
    public String url;
    //请求的参数，提前拼装
    protected HashMap<String, String> arguments = new HashMap<>();

    //回调事件集合
    private Set<TaskListener.TaskFinishedListener<Result>> mFinishedListeners = new HashSet<>();
    private Set<TaskListener.TaskFailedListener> mFailedListeners = new HashSet<>();
    private Set<TaskListener.TaskProgressUpdatedListener> mProcessListeners = new HashSet<>();
    //默认错误监听
    protected DefaultTaskFailedListener defaultTaskFailedListener = new DefaultTaskFailedListener();

    /**
     * Registers the default failed listener, so failures show a tip unless addErrorBanFlag(true)
     * is set.
     */
    public OkHttpTask(String url) {
        this.url = url;
        addFailedListener(defaultTaskFailedListener);
    }

    /**
     * @param needDefultToast 是否使用默认彈框
     */
    public OkHttpTask(String url, Boolean needDefultToast) {
        this.url = url;
        // With false no failed listener is added, so failures stay silent until the caller adds
        // one.
        if (needDefultToast) {
            addFailedListener(defaultTaskFailedListener);
        }
    }

    /**
     * 添加公用参数
     */
    public void addPublic() {
        // appversion is added before signing so the sign covers it; the previous sign is removed
        // first because getSignValue would otherwise hash it into the new one on a repeated
        // doRequest.
        addArgument("appversion", AppInfoUtil.getVersionName(RuntimeContext.getApplication()));
        arguments.remove("sign");
        addArgument("sign", getSignValue());
    }

    public void onTaskProgressUpdated(int totalSize, int currentSize) {

        if (mProcessListeners.size() != 0) {
            //获取实现了完成回调接口的所有类
            for (TaskListener.TaskProgressUpdatedListener callback : mProcessListeners) {
                //调用实现类中的自定义方法
                callback.onTaskProgressUpdated(totalSize, currentSize);
            }
        }
    }

    public void onTaskFinished(Result returnObj) {

        if (mFinishedListeners.size() != 0) {
            //获取实现了完成回调接口的所有类
            for (TaskListener.TaskFinishedListener<Result> callback : mFinishedListeners) {
                //调用实现类中的自定义方法
                callback.onTaskFinished(returnObj);
            }
        }
    }


    /**
     * doRequest always passes a null result; each registered failed listener gets the same
     * exception.
     */
    public void onTaskFailed(Result result, TaskException ex) {
        if (mFailedListeners.size() != 0) {
            //获取实现了完成回调接口的所有类
            for (TaskListener.TaskFailedListener<Result> callback : mFailedListeners) {
                //调用实现类中的自定义方法
                callback.onTaskFailed(result, ex);
            }
        }
    }

    /**
     * 网络请求方法
     */
    public void doRequest(Object tag) {
        // Must run before the copy below so the map already holds appversion and a fresh sign.
        addPublic();
        HttpParams params = new HttpParams();
        Iterator<Map.Entry<String, String>> iter = arguments.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = entry.getKey();
            String val = entry.getValue();
            params.put(key, val);
        }

        // Every request is a POST; the file part, if any, is added before the ordinary params.
        PostRequest go = OkGo.post(url);
        if (fileWrapper != null) {
            go.params("file", fileWrapper.file, fileWrapper.fileName, fileWrapper.contentType);
        }
        // The Cookie header is rebuilt from preferences on every call, so cookie changes apply to
        // the next request.
        go.tag(tag).headers("Cookie", getCookie())
                .params(params)
                .execute(new JsonCallback<LzyResponse<Result>>() {

                    @Override
                    public void onSuccess(Response<LzyResponse<Result>> response) {
                        // Only the data field is kept, turned back into a JSON tree for the
                        // subclass's generateResult to parse; a null body leaves resultJson null.
                        resultJson = response.body() == null ? null : new Gson().toJsonTree(response.body().data);
                        OkHttpTask.this.onTaskFinished(OkHttpTask.this.generateResult());
                    }

                    @Override
                    public void onError(Response<LzyResponse<Result>> response) {
                        super.onError(response);
                        // A TaskException from the callback is passed on unchanged; any other
                        // error becomes a generic message with code -1 or -2 from
                        // responseException.
                        if (response.getException() instanceof TaskException) {
                            onTaskFailed(null, (TaskException) response.getException());
                        } else {
                            responseException("网络错误，请稍后重试");
                        }
                    }

                });
    }

    private void responseException(String msg) {
        int errorCode;
        // Code -1 means the network was up but the request failed; -2 means offline, which
        // networkStateTips turns into a network prompt.
        if (NetworkUtil.isNetworkAvailable()) {
            errorCode = -1;
        } else {
            errorCode = -2;
        }
        onTaskFailed(null, new TaskException(errorCode, msg));
    }

    /**
     * Builds name=value; pairs from the JSON array stored under pref_key_cookie and always ends
     * with origin=1, so [{name:a,value:1}] gives a=1;origin=1. If the stored text is empty or not
     * valid JSON, the exception is printed and only pairs parsed before it are kept, so at least
     * origin=1 is sent.
     */
    public static String getCookie() {
        StringBuffer buffer = new StringBuffer();
        try {
            String cookies = RuntimeContext.getSharedPreferences().getString("pref_key_cookie", "");
            JSONArray jsonArray = new JSONArray(cookies);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                buffer.append(jsonObject.getString("name"))
                        .append("=")
                        .append(jsonObject.getString("value"))
                        .append(";");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        buffer.append("origin=1");

        return buffer.toString();
    }

    private void networkStateTips(TaskException ex) {

        // networkStateTips is called only from the default listener, so this flag silences only
        // its tips.
        if (errorTipsBan) return;

        // Code -1 toasts on the application context; -2 opens the network check on the current
        // activity; any other code toasts on the current activity. The last two do nothing when
        // there is no current activity.
        if (ex.getErrorCode() == -1) {
            // 服务器返回错误
            Toast toast = Toast.makeText(RuntimeContext.getApplication(), ex.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } else if (ex.getErrorCode() == -2 && ((App) RuntimeContext.getApplication()).getCurActivity() != null) {
            // 拿到最上层Activity 网络错误
            NetworkUtil.checkNetWorkTips(((App) RuntimeContext.getApplication()).getCurActivity());
        } else {
            if (((App) RuntimeContext.getApplication()).getCurActivity() != null) {
                Toast toast = Toast.makeText(((App) RuntimeContext.getApplication()).getCurActivity(), ex.getMessage(), Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * 生成参数签名
     */

    public String getSignValue() {
        // Keys are sorted by String.compareTo; the key r and keys with empty values are skipped,
        // and each remaining pair is joined as key=value&, then key= and the stored session id are
        // appended before MD5. For b=2, a=1, r=9 the digest input is a=1&b=2&key= followed by the
        // session id.
        List<String> keyList = new ArrayList<>();
        int i = 0;
        String key = "";
        String params = "";
        Iterator<String> keyIterator = arguments.keySet().iterator();

        while (keyIterator.hasNext()) {
            key = keyIterator.next();
            keyList.add(key);
        }

        CollectionUtil.sort(keyList, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        for (i = 0; i < keyList.size(); ++i) {
            key = keyList.get(i);
            if (!key.equals("r") && !Checker.isEmpty(arguments.get(key))) {
                params += key + "=" + arguments.get(key) + "&";
            }
        }
        String signValue = params+"key="+ RuntimeContext.getSharedPreferences().getString("string_session_id", "");

        return DigestUtils.md5Hex(signValue);
    }

    /**
     * Returns this so setup calls can be chained.
     */
    public OkHttpTask<Result> addErrorBanFlag(boolean isBan) {
        this.errorTipsBan = isBan;
        return this;
    }

    public OkHttpTask<Result> addFinishedListener(
            TaskListener.TaskFinishedListener<Result> callback) {
        // Listeners sit in a HashSet, so adding the same one twice has no effect and the order in
        // which they are called is not fixed.
        mFinishedListeners.add(callback);
        return this;
    }

    public OkHttpTask<Result> addFailedListener(
            TaskListener.TaskFailedListener callback) {
        mFailedListeners.add(callback);
        return this;
    }

    public OkHttpTask<Result> addProcessUpdateListener(
            TaskListener.TaskProgressUpdatedListener callback) {
        mProcessListeners.add(callback);
        return this;
    }

    public void removeFailedListener() {
        // Also removes the default listener, so no tip is shown afterwards unless a listener is
        // added again.
        mFailedListeners.clear();
    }

    /**
     * 拼接文件到参数中
     *
     * @param file
     * @param miemType
     */
    public void addFileWrapper(File file, MediaType miemType) {
        // A null file is ignored and leaves any earlier wrapper in place; a new file replaces the
        // previous one, so at most one file is sent.
        if (file != null) {
            fileWrapper = new HttpParams.FileWrapper(file, file.getName(), miemType);
        }
    }


    /**
     * 拼接参数到 "arguments" 参数中
     *
     * @param key   参数开头 字符串类型
     * @param value 参数内容
     */
    public void addArgument(String key, Object value) {
        // A null key or value is dropped; other objects are stored via toString, and a later value
        // replaces an earlier one under the same key.
        if (value != null && key != null) {
            arguments.put(key, value.toString());
        }
    }

    public void addArgument(String key, int value) {
        arguments.put(key, Integer.toString(value));
    }

    public void addArgument(String key, boolean value) {
        arguments.put(key, Boolean.toString(value));
    }

    public void addArgument(String key, long value) {
        arguments.put(key, Long.toString(value));
    }

    public void addArgument(String key, float value) {
        arguments.put(key, Float.toString(value));
    }

    public void addArgument(String key, double value) {
        arguments.put(key, Double.toString(value));
    }

    public void addArgument(String key, long[] value) {
        // Arrays are stored and signed in Arrays.toString form, such as [1, 2].
        arguments.put(key, Arrays.toString(value));
    }

    public void addArgument(String key, String[] value) {
        arguments.put(key, Arrays.toString(value));
    }

    /**
     * Null until a request succeeds; it is set before generateResult runs, so subclasses can read
     * it there.
     */
    public JsonElement getResultJson() {
        return resultJson;
    }


    /**
     * 生成数据解析结果
     */
    protected abstract Result generateResult();

    /**
     * 默认处理失败情况
     */
    public class DefaultTaskFailedListener implements TaskListener.TaskFailedListener {

        /**
         * Codes -122, -1005, -1004 and -124 and exceptions with an empty message show nothing;
         * every other failure goes to networkStateTips.
         */
        @Override
        public void onTaskFailed(Object result, TaskException ex) {
            // 不弹崩溃提示
            if (ex.getErrorCode() != -122 && ex.getErrorCode() != -1005 && ex.getErrorCode() != -1004 && ex.getErrorCode() != -124) {
                if (!Checker.isEmpty(ex.getMessage())) {
                    networkStateTips(ex);
                }
            }
        }
    }
}
