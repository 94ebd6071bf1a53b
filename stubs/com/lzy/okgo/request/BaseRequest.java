/*
 * Stand-in for the OkGo library's request base: url, params and tag; execute(callback) enqueues
 * the call on okhttp and hands the converted answer to the callback on the main thread
 * (onSuccess for 2xx, onError for another status, "HTTP <code>", or an I/O failure).
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

public abstract class BaseRequest<T, R extends BaseRequest<T, R>> {
    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected Object tag;

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        //值为 null 的参数不发送
        if (value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** 子类按 GET / POST 生成 okhttp 请求 */
    protected abstract Request.Builder newRequest();

    /**
     * Unlike OkGo, no onStart or onFinish is called around the request and no cache mode applies;
     * only onSuccess, onError and download progress reach the callback.
     */
    public void execute(final AbsCallback<T> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.setHandler(handler);
        Request.Builder builder = newRequest();
        if (tag != null) {
            builder.tag(tag);
        }
        OkGo.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        post(Response.<T>error(new IOException("HTTP " + response.code())));
                    } else {
                        post(Response.success(callback.convertResponse(response)));
                    }
                } catch (Throwable e) {
                    post(Response.<T>error(e));
                } finally {
                    response.close();
                }
            }

            private void post(final Response<T> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccessful()) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(result);
                        }
                    }
                });
            }
        });
    }
}
