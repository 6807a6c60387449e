package com.cyvator.yiweike.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Saves bitmap as a JPEG in dir (created when missing).
     * @return the file's path, null when there is no bitmap
     */
    public static String saveToSD(Bitmap bitmap, String dir, String name) throws IOException {
        if (bitmap == null) {
            return null;
        }
        // The result of mkdirs is not checked. If the folder cannot be made, opening the file
        // below throws IOException.
        new File(dir).mkdirs();
        File file = new File(dir, name);
        // An existing file with that name is overwritten. JPEG keeps no transparency, and 90 is
        // the quality.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /**
     * Saves a copy of the image at path scaled to height; a width of 0 keeps the proportions.
     * @return the copy's path, null when the image cannot be read
     */
    public static String saveIamgeBySpecilHeight(String path, int width, int height, String dir, String name) throws IOException {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return null;
        }
        // height must be positive. The width keeps the aspect ratio: a 1600x1200 source at height
        // 300 gives 400. Very tall images still get a width of at least 1.
        int w = width > 0 ? width : Math.max(1, source.getWidth() * height / source.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, height, true);
        String saved = saveToSD(scaled, dir, name);
        // createScaledBitmap can return the source itself when the size is unchanged. This check
        // keeps that bitmap from being recycled twice.
        if (scaled != source) {
            scaled.recycle();
        }
        source.recycle();
        return saved;
    }

    /** 读取资源图片 */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), resId, opt);
    }

    /** 获取视频缩略图: a frame of the video, null when it cannot be read */
    public static Bitmap getVideoThumbnail(String filePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            // Returns a frame chosen by the retriever, not necessarily the first one.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Released in finally, so the retriever is freed on success and on failure. A
                // failing release is only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** 从本地路径读取图片, null when the file cannot be read */
    public static Bitmap getLoacalBitmap(String path, Context context) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /** @return a drawable (mutable) copy of bitmap, null for null */
    public static Bitmap duplicateBitmap(Bitmap bitmap) {
        // The copy is independent, so drawing on it leaves the original unchanged.
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
