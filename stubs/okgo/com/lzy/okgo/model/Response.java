/*
 * Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry here serves: only the members
 * this app calls, written on OkHttp.
 */
package com.lzy.okgo.model;

/**
 * What a callback is handed: the converted body, the HTTP code (-1 when none came) and, on error,
 * the exception.
 */
public class Response<T> {

    private final T body;
    private final int code;
    private final Throwable exception;

    public Response(T body, int code, Throwable exception) {
        this.body = body;
        this.code = code;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public Throwable getException() {
        return exception;
    }
}
