/*
 * Applies one fixed set of WebView settings covering scripting, DOM storage, file access, wide
 * viewport and UTF-8 text, and toggles zoom support separately.
 */
package com.rensario.Q5.utils;

import android.annotation.SuppressLint;
import android.os.Build;
import android.webkit.WebSettings;

public class WebUtils {

    @SuppressLint("SetJavaScriptEnabled")
    public static void webSetting(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setAllowFileAccess(true);
        // setMixedContentMode exists only from API 21, hence the guard; older versions keep the
        // platform default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.
                    MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(true);
        // Together with the wide viewport, pages load zoomed out to fit their full width on
        // screen.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
    }

    public static void webSettingZoom(WebSettings webSettings, Boolean enable) {
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        webSettings.setSupportZoom(enable);
    }
}
