/*
 * Transparent drawing board layered above the window. Each touch-down starts a MyPath and appends
 * it to the stroke list; moves and the lift extend that stroke. After every touch event, the whole
 * list is redrawn onto the surface. The colour and size setters affect only strokes started
 * afterwards, because each MyPath takes them when it is built.
 */
package com.cyvator.yiweike.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 画板：手指画出的每一笔是一个 Action（MyPath），
 * 每次触摸后重画所有笔画。画板是透明的，浮在窗口之上，下面的图片（相册选的图）透出来。
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	private SurfaceHolder mSurfaceHolder;
	// 已画的笔画
	private List<Action> mActions = new ArrayList<Action>();
	// 正在画的笔画
	private Action curAction = null;
	private int currentColor = Color.BLACK;
	private int currentSize = 5;

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
		// With the surface above the window and a transparent format, cleared pixels let whatever
		// lies beneath show through.
		setZOrderOnTop(true);
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		setFocusable(true);
	}

	/**
	 * 画笔粗细（像素）
	 */
	public void setSize(int size) {
		currentSize = size;
	}

	/**
	 * 画笔颜色，如 "#ff0000"
	 */
	public void setColor(String color) {
		currentColor = Color.parseColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Masking strips the pointer index, so only the base actions match here. Other actions,
		// such as a second finger going down, just cause a redraw.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			curAction = new MyPath(x, y, currentSize, currentColor);
			mActions.add(curAction);
			break;
		case MotionEvent.ACTION_MOVE:
			if (curAction != null) {
				curAction.move(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (curAction != null) {
				curAction.move(x, y);
				// Clearing ends the stroke, so later moves are ignored until the next touch-down.
				curAction = null;
			}
			break;
		}
		doDraw();
		return true;
	}

	/**
	 * 把全部笔画画到 Surface 上
	 */
	private void doDraw() {
		Canvas canvas = mSurfaceHolder.lockCanvas();
		// lockCanvas can return null while the surface is not ready; nothing is drawn then.
		if (canvas != null) {
			onDraw(canvas);
			mSurfaceHolder.unlockCanvasAndPost(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// CLEAR wipes the last frame to full transparency. Strokes are then replayed in insertion
		// order, so later strokes paint over earlier ones.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		for (Action action : mActions) {
			action.draw(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		doDraw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		doDraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
