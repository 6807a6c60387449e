/*
 * Reads and writes typed values in the private preferences file "yiweike", opening it by name on
 * each call.
 */
package com.cyvator.yiweike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings in the app's preferences file "yiweike" (the one BaseActivity uses).
 */
public class PreferencesUtils {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("yiweike", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        // commit writes synchronously and returns whether the write succeeded; putInt below
        // behaves the same way.
        return sp(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning defValue.
        return sp(context).getInt(key, defValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return sp(context).edit().putInt(key, value).commit();
    }
}
