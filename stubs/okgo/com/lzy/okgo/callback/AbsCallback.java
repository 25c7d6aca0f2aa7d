/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry here serves: only the members
 * this app calls, written on OkHttp.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * convertResponse runs on OkHttp's thread; onSuccess and onError on the main looper. A throw from
 * convertResponse, a failed call or an HTTP error status ends in onError.
 */
public abstract class AbsCallback<T> {

    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }
}
