package com.rensario.Q5.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写(保存在 share_data 文件中)
 */
public class SPUtils {
    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存字符串;值为 null 时删除该键
     */
    public static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getSp(context).getString(key, defaultValue);
    }
}
