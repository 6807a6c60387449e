/*
 * Forwards to BitmapUtil.duplicateBitmap, giving a mutable ARGB_8888 copy, or null for null.
 */
package com.cyvator.yiweike.utils;

import android.graphics.Bitmap;

public class BitmapCtl {
    public static Bitmap duplicateBitmap(Bitmap bitmap) {
        return BitmapUtil.duplicateBitmap(bitmap);
    }
}
