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
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(size);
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
