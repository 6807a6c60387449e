/*
 * Converts dp to pixels by the display density, rounding to nearest: 3dp at density 1.5 gives
 * (int)(4.5 + 0.5) = 5.
 */
package com.cyvator.yiweike.utils;

import android.content.Context;

public class DensityUtil {
    /** dp to pixels */
    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
