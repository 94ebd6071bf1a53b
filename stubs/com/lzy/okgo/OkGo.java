/*
 * Stand-in for the OkGo library's entry point (an okhttp wrapper): OkGo.<T>post(url) and
 * OkGo.<T>get(url) start a request; execute(callback) runs it asynchronously on one shared
 * OkHttpClient and calls the callback on the main thread.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    private static OkHttpClient client;

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<T>(url);
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<T>(url);
    }

    /** 共用的 OkHttpClient */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
