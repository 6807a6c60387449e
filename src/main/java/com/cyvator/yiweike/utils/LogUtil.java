/*
 * Thin wrappers over android.util.Log; the one-argument e logs under the fixed tag "yiweike".
 */
package com.cyvator.yiweike.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "yiweike";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
