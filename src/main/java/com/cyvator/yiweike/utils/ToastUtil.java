/*
 * Builds and shows a new toast on every call, with the given text and length.
 */
package com.cyvator.yiweike.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /** @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1) */
    public static void showToast(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
