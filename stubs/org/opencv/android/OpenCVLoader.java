// Stand-in for the OpenCV Android SDK's loader (org.opencv.android.OpenCVLoader): that SDK is not served
// here, so initDebug() hands on to org.openpnp's opencv jar, which bundles the native library for this JVM.
package org.opencv.android;

import nu.pattern.OpenCV;

public class OpenCVLoader {
    private static Boolean sLoaded;

    /**
     * 加载 OpenCV 本地库(只加载一次),成功返回 true
     */
    public static synchronized boolean initDebug() {
        if (sLoaded == null) {
            try {
                OpenCV.loadLocally();
                sLoaded = true;
            } catch (Throwable e) {
                sLoaded = false;
            }
        }
        return sLoaded;
    }
}
