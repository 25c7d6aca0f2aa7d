/*
 * Converts a response body into an LzyResponse chosen by the subclass's generic type argument.
 * Subclasses must declare that argument, as in new JsonCallback<LzyResponse<Foo>>() {}, because it
 * is read by reflection from the superclass. For LzyResponse, iRet 0 returns the parsed object and
 * -99999 returns null. Any other code throws TaskException, after a broadcast to the app for -105
 * or -124.
 */
package net.evvotix.crazycode.network;

import android.content.Intent;

import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import net.evvotix.crazycode.RuntimeContext;

import okhttp3.Response;

public  abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertResponse(Response response) throws Throwable {
        //以下代码是通过泛型解析实际参数,泛型必须传
        Type genType = getClass().getGenericSuperclass();
        // A subclass declared without a type argument makes this cast fail, because its generic
        // superclass is then a plain Class.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        // The argument must itself be generic, such as LzyResponse<Foo>; a plain class such as
        // String is rejected here.
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        JsonReader jsonReader = new JsonReader(response.body().charStream());
        LzyResponse lzyResponse;
        if (rawType == Void.class) {
            SimpleResponse simpleResponse;
            try {
                simpleResponse = Convert.fromJson(jsonReader, SimpleResponse.class);
            } finally {
                // Closing in finally releases the body even when parsing throws.
                response.close();
            }
            lzyResponse = simpleResponse.toLzyResponse();
        } else if (rawType == LzyResponse.class) {
            try {
                lzyResponse = Convert.fromJson(jsonReader, type);
            } finally {
                response.close();
            }
            int code = lzyResponse.iRet;
            if (code == -99999) {
                lzyResponse = null;
            } else if (code != 0) {
                // Notify the app before failing: -105 means logged out, -124 carries an update message
                if (code == -105) {
                    Intent msgIntent = new Intent("com.onething.beautify.MESSAGE_RECEIVED_OFFINE_LINE_ACTION");
                    RuntimeContext.getApplication().sendBroadcast(msgIntent);
                } else if (code == -124) {
                    Intent msgIntent = new Intent("com.onething.beautify.MESSAGE_RECEIVED_UPDATE_LINE_ACTION");
                    msgIntent.putExtra("smsg", lzyResponse.sMsg);
                    RuntimeContext.getApplication().sendBroadcast(msgIntent);
                }
                // A nonzero code reaches the caller as a TaskException that carries the code and
                // sMsg.
                throw new TaskException(code, lzyResponse.sMsg);
            }
        } else {
            // Any other raw type is rejected with code -1.
            response.close();
            throw new TaskException(-1, "网络繁忙，请稍后再试 ");
        }
        return (T) lzyResponse;
    }
}
