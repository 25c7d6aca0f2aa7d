/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry here serves: only the members
 * this app calls, written on OkHttp.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A POST: form fields, or a multipart body when a file is added.
 */
public class PostRequest<T> {

    private final Request.Builder builder;
    private final Headers.Builder headers = new Headers.Builder();
    private final HttpParams params = new HttpParams();

    public PostRequest(String url) {
        builder = new Request.Builder().url(url);
    }

    public PostRequest<T> tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public PostRequest<T> headers(String key, String value) {
        headers.set(key, value);
        return this;
    }

    public PostRequest<T> params(HttpParams httpParams) {
        params.urlParamsMap.putAll(httpParams.urlParamsMap);
        params.fileParamsMap.putAll(httpParams.fileParamsMap);
        return this;
    }

    public PostRequest<T> params(String key, File file, String fileName, MediaType contentType) {
        params.fileParamsMap.put(key, new HttpParams.FileWrapper(file, fileName, contentType));
        return this;
    }

    public void execute(final AbsCallback<T> callback) {
        Request request = builder.headers(headers.build()).post(body()).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, new Response<T>(null, -1, e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                int code = response.code();
                if (!response.isSuccessful()) {
                    response.close();
                    deliver(callback, new Response<T>(null, code, new IOException("HTTP " + code)));
                    return;
                }
                try {
                    deliver(callback, new Response<>(callback.convertResponse(response), code, null));
                } catch (Throwable e) {
                    deliver(callback, new Response<T>(null, code, e));
                }
            }
        });
    }

    private RequestBody body() {
        if (params.fileParamsMap.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.urlParamsMap.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, HttpParams.FileWrapper> entry : params.fileParamsMap.entrySet()) {
            HttpParams.FileWrapper file = entry.getValue();
            multipart.addFormDataPart(entry.getKey(), file.fileName, RequestBody.create(file.contentType, file.file));
        }
        return multipart.build();
    }

    /**
     * This stub only ever calls onSuccess or onError, whereas a request in OkGo itself also calls
     * the callback's onStart before the call and onFinish after it.
     */
    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
