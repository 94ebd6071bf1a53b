/*
 * Stand-in for the OkGo library's callback base: convertResponse turns the okhttp answer into
 * the body (on the okhttp thread); onSuccess / onError / downloadProgress run on the main thread.
 */
package com.lzy.okgo.callback;

import android.os.Handler;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {
    private Handler handler;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
    }

    public void downloadProgress(Progress progress) {
    }

    /** 在 okhttp 线程上把应答转成 body */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    /** 由请求在 execute 时设置：主线程的 Handler */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** 把进度送到主线程 */
    protected void postProgress(final Progress progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
