/*
 * Stand-in for the 5501 POS terminal's PosApi (its printer and scanner, a device not rebuilt): it
 * keeps the last printed image and the last GPIO call, and reports the serial port opened.
 */
package android.posapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PosApi {
    private static PosApi instance;

    private OnCommEventListener commEventListener;
    PrintQueue printQueue;
    private int lastImageWidth;
    private int lastImageHeight;
    private byte[] lastImageData;
    private byte lastGpioPin;
    private int lastGpioLevel;

    public interface OnCommEventListener {
        void onCommState(int cmdFlag, int state, byte[] respData, int respLen);
    }

    public static synchronized PosApi getInstance(Context context) {
        if (instance == null) {
            instance = new PosApi();
        }
        return instance;
    }

    public void initPosDev(String devName) {
    }

    public void setOnComEventListener(OnCommEventListener listener) {
        commEventListener = listener;
    }

    /**
     * 打印位图数据，打印完成后在主线程通知 PrintQueue 的监听
     */
    public void printImage(int x, int y, int width, int height, byte[] data) {
        lastImageWidth = width;
        lastImageHeight = height;
        lastImageData = data;
        final PrintQueue queue = printQueue;
        if (queue != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    queue.notifyFinish();
                }
            });
        }
    }

    public void printerSetting(int type, int value) {
    }

    public void gpioControl(byte pin, int mode, int level) {
        lastGpioPin = pin;
        lastGpioLevel = level;
    }

    /**
     * 打开扩展串口（扫描模块），在主线程回调 onCommState(0, 1, null, 0)
     */
    public void extendSerialInit(int serialNo, int baudrate, int dataBits, int parity, int stopBits, int flowControl) {
        final OnCommEventListener listener = commEventListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCommState(0, 1, null, 0);
                }
            });
        }
    }

    public void closeDev() {
    }

    public int getLastImageWidth() {
        return lastImageWidth;
    }

    public int getLastImageHeight() {
        return lastImageHeight;
    }

    public byte[] getLastImageData() {
        return lastImageData;
    }

    public byte getLastGpioPin() {
        return lastGpioPin;
    }

    public int getLastGpioLevel() {
        return lastGpioLevel;
    }
}
