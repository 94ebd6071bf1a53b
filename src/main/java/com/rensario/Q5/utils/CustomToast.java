package com.rensario.Q5.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 短提示
 */
public class CustomToast {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
