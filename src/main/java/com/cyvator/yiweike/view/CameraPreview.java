/*
 * Shows the camera preview and keeps the latest frame for a thumbnail. The Camera and its
 * Parameters are static, so every CameraPreview shares one open camera, and the most recently
 * opened view receives the frames. The constructor opens the camera. surfaceCreated reopens it if
 * needed and starts the preview, surfaceChanged restarts it, and surfaceDestroyed releases it.
 * Frames are saved while isFinish is false; getBitmap converts the saved frame to ARGB and sets
 * isFinish, which stops further saving until someone clears it.
 */
package com.cyvator.yiweike.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvator.yiweike.utils.LogUtil;

import java.io.IOException;

/**
 * 后置摄像头的预览画面。
 * 摄像头和它的参数是静态的，录制页面通过 getmCamera/getMyParam 开关闪光灯、调整预览方向。
 * 预览回调保存最新的一帧（NV21），getBitmap() 把它转成缩略图用的 Bitmap。
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CameraPreview";

    /**
     * Static, so closeCamera can release it without a view instance, and every view uses the same
     * camera.
     */
    private static Camera mCamera = null;
    private static Camera.Parameters myParam = null;

    private SurfaceHolder mHolder;

    /**
     * true：缩略图已取走，不再保存预览帧；开始录制时置为 false，重新保存最新一帧
     */
    public boolean isFinish = false;

    // 最新一帧预览数据（NV21）及其尺寸
    private byte[] mFrame = null;
    /**
     * Preview size taken from myParam when the frame arrived, so getBitmap decodes with the size
     * that matches mFrame.
     */
    private int mFrameWidth;
    private int mFrameHeight;

    public CameraPreview(Context context) {
        super(context);
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Opening here lets the camera and myParam exist before the surface does; preview starts
        // only in surfaceCreated, once there is a display.
        openCamera();
    }

    public static Camera getmCamera() {
        return mCamera;
    }

    public static Camera.Parameters getMyParam() {
        return myParam;
    }

    /**
     * 打开后置摄像头（已打开则沿用），并接收它的预览帧
     */
    private void openCamera() {
        // An already open camera is kept, and only the frame callback moves to this view.
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
                myParam = mCamera.getParameters();
            } catch (RuntimeException e) {
                LogUtil.e(TAG, "打开摄像头失败：" + e.getMessage());
                // On failure mCamera stays null, and each later method checks for null before use.
                mCamera = null;
                return;
            }
        }
        // Registered on every open, so the view that opened the camera last receives the frames.
        mCamera.setPreviewCallback(this);
    }

    /**
     * 停止预览并释放摄像头
     */
    public static void closeCamera() {
        if (mCamera != null) {
            // The callback is removed before release, so no frame arrives for a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field lets the next openCamera open the camera again.
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 切换回摄像头时摄像头可能已被关闭，这里重新打开
        openCamera();
        // If opening failed, the preview is skipped and the view stays blank.
        if (mCamera == null) {
            return;
        }
        try {
            // The display must be set before startPreview, or the preview has nowhere to draw.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtil.e(TAG, "预览失败：" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }
        // 尺寸变化后重新开始预览
        mCamera.stopPreview();
        // The preview was stopped just above, so the display and callback are set again before
        // restarting it at the new size.
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException e) {
            LogUtil.e(TAG, "预览失败：" + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here lets other apps use the camera while the view is hidden; surfaceCreated
        // reopens it.
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Once a thumbnail has been taken, frames are ignored, so getBitmap keeps returning that
        // same frame until isFinish is set to false.
        if (!isFinish && data != null) {
            Camera.Size size = myParam.getPreviewSize();
            mFrame = data;
            mFrameWidth = size.width;
            mFrameHeight = size.height;
        }
    }

    /**
     * 最新一帧预览画面；还没有收到预览帧时返回 null
     */
    public Bitmap getBitmap() {
        if (mFrame == null) {
            return null;
        }
        // Set before decoding, so no later frame replaces the saved one.
        isFinish = true;
        int width = mFrameWidth;
        int height = mFrameHeight;
        int frameSize = width * height;
        int[] colors = new int[frameSize];
        // NV21：先是 width*height 个亮度 Y，后面是每 2x2 像素共用的一对 V、U
        for (int j = 0; j < height; j++) {
            // One chroma row serves two luma rows. With width 4 and height 2, frameSize is 8; rows
            // 0 and 1 both start chroma at index 8, pixels 0 and 1 use bytes 8 (V) and 9 (U), and
            // pixels 2 and 3 use bytes 10 and 11.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                // Luma is taken as unsigned and offset by 16; values below 16 are floored to 0.
                int y = (0xff & mFrame[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // A new V, U pair is read only at even columns, so each pair covers two
                // neighbouring pixels.
                if ((i & 1) == 0) {
                    v = (0xff & mFrame[uvp++]) - 128;
                    u = (0xff & mFrame[uvp++]) - 128;
                }
                // Shared by the three channel sums below.
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                // Each clamped 18-bit sum is shifted so its top 8 bits land in its colour byte: r
                // = 262143 gives (262143 << 6) & 0xff0000 = 0xff0000, and b = 262143 gives 262143
                // >> 10 = 255. Alpha is fully opaque.
                colors[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(colors, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        // Keeps a sum within 0 to 262143, the 18 bits the shifts above expect, so no channel
        // overflows into its neighbour.
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
