/*
 * Stand-in for the OkGo library's Response: the converted body and HTTP code of a success, or
 * the exception (and a null body) of a failure; code() is -1 when no answer came.
 */
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;
    private final int code;

    private Response(T body, Throwable exception, int code) {
        this.body = body;
        this.exception = exception;
        this.code = code;
    }

    public static <T> Response<T> success(int code, T body) {
        return new Response<T>(body, null, code);
    }

    public static <T> Response<T> error(int code, Throwable exception) {
        return new Response<T>(null, exception, code);
    }

    public T body() {
        return body;
    }

    public Throwable getException() {
        return exception;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return exception == null;
    }
}
