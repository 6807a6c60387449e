/*
 * Records one freehand stroke as a smoothed Path that move calls extend, drawn with a round stroke
 * paint built from its colour and size.
 */
package com.cyvator.yiweike.view;

import android.graphics.Canvas;
import android.graphics.Path;

import com.cyvator.yiweike.weight.PenPaint;

/**
 * 自由曲线：手指划过的一笔，相邻两点之间取中点做二次贝塞尔曲线使线条平滑。
 */
public class MyPath extends Action {
	private Path path;
	private int size;
	private float lastX;
	private float lastY;

	MyPath(float x, float y, int size, int color) {
		super(color);
		this.size = size;
		path = new Path();
		path.moveTo(x, y);
		// 只点一下时也画出一个点
		path.lineTo(x, y);
		lastX = x;
		lastY = y;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, PenPaint.strokePaint(color, size));
	}

	@Override
	public void move(float x_move, float y_move) {
		// The last point becomes the control point and the midpoint becomes the end. From (0,0), a
		// move to (10,20) ends the curve at (5,10).
		path.quadTo(lastX, lastY, (x_move + lastX) / 2, (y_move + lastY) / 2);
		lastX = x_move;
		lastY = y_move;
	}
}
