/*
 * Stand-in for the 5501 POS terminal's PrintQueue: after init() it tells its listener when a
 * PosApi.printImage has been printed.
 */
package android.posapi;

import android.content.Context;

public class PrintQueue {
    private final PosApi posApi;
    private OnPrintListener listener;

    public interface OnPrintListener {
        void onFinish();

        void onFailed(int state);

        void onGetState(int code);

        void onPrinterSetting(int state);
    }

    public PrintQueue(Context context, PosApi posApi) {
        this.posApi = posApi;
    }

    public void init() {
        posApi.printQueue = this;
    }

    public void setOnPrintListener(OnPrintListener listener) {
        this.listener = listener;
    }

    void notifyFinish() {
        if (listener != null) {
            listener.onFinish();
        }
    }
}
