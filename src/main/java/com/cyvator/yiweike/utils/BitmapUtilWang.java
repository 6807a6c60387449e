package com.cyvator.yiweike.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.cyvator.yiweike.ui.activity.AddviewActivity;

public class BitmapUtilWang {

    /**
     * Decodes the image at path and turns it upright by its EXIF angle.
     * @return null when the image cannot be read
     */
    public static Bitmap revisionImage(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        // The angle is read only when decoding worked. A null path or an unreadable file therefore
        // returns null below.
        int degree = bitmap == null ? 0 : AddviewActivity.readPictureDegree(path);
        // An angle of 0 or less returns the decoded bitmap unrotated.
        if (degree <= 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(degree);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // The unrotated bitmap is recycled; the caller gets only the turned one. A turn of 90 or
        // 270 swaps width and height.
        bitmap.recycle();
        return turned;
    }
}
