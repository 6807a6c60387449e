/*
 * Pen for a drawing surface. touchDown restarts the current path, and touchMove appends midpoint
 * quadratic segments once the finger has moved far enough. touchUp swaps in a new Path, so a path
 * obtained earlier through getmPath keeps the finished stroke.
 */
package com.cyvator.yiweike.weight;

import android.graphics.Paint;
import android.graphics.Path;

import com.cyvator.yiweike.itf.IPenPaint;

/**
 * 草稿画布（CanvasView）的画笔：记录一笔的平滑路径（取相邻两点的中点做二次贝塞尔曲线）。
 * 抬笔时换一条新路径，画完的路径留在画布的位图和撤销列表里。
 */
public class PenPaint implements IPenPaint {
	// 移动小于这个距离时不记录，减少抖动
	private static final float TOUCH_TOLERANCE = 4;

	private Path mPath;
	private Paint mPaint;
	private float mX;
	private float mY;

	public PenPaint(int color, int size) {
		mPath = new Path();
		mPaint = strokePaint(color, size);
	}

	/** 圆头圆角、抗锯齿的描边画笔 */
	public static Paint strokePaint(int color, int size) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(size);
		return paint;
	}

	public Path getmPath() {
		return mPath;
	}

	public Paint getmPaint() {
		return mPaint;
	}

	@Override
	public void touchDown(float x, float y) {
		mPath.reset();
		mPath.moveTo(x, y);
		mX = x;
		mY = y;
	}

	@Override
	public void touchMove(float x, float y) {
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		// A move counts once either axis changes by 4 px or more. From (10,10), the point (12,13)
		// is skipped without updating mX/mY, while (15,11) adds a curve ending at (12.5,10.5).
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;
		}
	}

	@Override
	public void touchUp(float x, float y) {
		// 画完的路径已经画进位图并保存在撤销列表中，这里换一条新路径，不去改动它
		mPath = new Path();
	}
}
