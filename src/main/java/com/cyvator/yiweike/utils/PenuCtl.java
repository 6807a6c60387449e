package com.cyvator.yiweike.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.cyvator.yiweike.itf.IPaintDraw;

/**
 * 涂鸦画布（PaintCanvasView）的手写笔：把一笔的触摸点连成平滑路径
 * （取相邻两点的中点做二次贝塞尔曲线），按给定的颜色和粗细画到画布上。
 */
public class PenuCtl implements IPaintDraw {
    // 移动小于这个距离时不记录，减少抖动
    private static final float TOUCH_TOLERANCE = 4;

    private Path mPath;
    private Paint mPenPaint;
    private float mCurX;
    private float mCurY;
    private boolean mHasDraw = false;

    public PenuCtl(int penSize, int penColor) {
        mPath = new Path();
        mPenPaint = new Paint();
        mPenPaint.setAntiAlias(true);
        mPenPaint.setDither(true);
        mPenPaint.setColor(penColor);
        mPenPaint.setStyle(Paint.Style.STROKE);
        mPenPaint.setStrokeJoin(Paint.Join.ROUND);
        mPenPaint.setStrokeCap(Paint.Cap.ROUND);
        mPenPaint.setStrokeWidth(penSize);
    }

    @Override
    public void touchDown(float x, float y) {
        mPath.reset();
        mPath.moveTo(x, y);
        mCurX = x;
        mCurY = y;
    }

    @Override
    public void touchMove(float x, float y) {
        float dx = Math.abs(x - mCurX);
        float dy = Math.abs(y - mCurY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mCurX, mCurY, (x + mCurX) / 2, (y + mCurY) / 2);
            mCurX = x;
            mCurY = y;
            mHasDraw = true;
        }
    }

    @Override
    public void touchUp(float x, float y) {
        // 补上最后一段，一笔结束
        mPath.lineTo(x, y);
        mHasDraw = true;
    }

    @Override
    public void draw(Canvas cas) {
        cas.drawPath(mPath, mPenPaint);
    }

    @Override
    public void cleanAll() {
        mPath.reset();
        mHasDraw = false;
    }

    @Override
    public boolean hasDraw() {
        return mHasDraw;
    }
}
