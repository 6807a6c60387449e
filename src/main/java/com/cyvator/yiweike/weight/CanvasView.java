/*
 * A freehand drawing view. Each touch-down starts a new PenPaint stroke and records its path and
 * paint in savePath. The stroke is previewed in onDraw while the finger moves, then drawn into an
 * offscreen RGB_565 bitmap on touch-up. Undo rebuilds that bitmap from white and replays every
 * recorded stroke except the last. A BeingWatched observable, with the activity's Watch registered
 * in initialize, receives 1 after each stroke and 0 once undo empties the history. How far a
 * second finger travels sideways, checked when a fling is detected, turns the page through the
 * activity's static nextPage.
 */
package com.cyvator.yiweike.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.observer.BeingWatched;
import com.cyvator.yiweike.ui.activity.NewRecordVedioActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CanvasView extends View implements View.OnTouchListener,
		GestureDetector.OnGestureListener {

	// 画笔的颜色
	private int mStrokeColor;
	private int screenWidth;
	private int screenHeight;
	private NewRecordVedioActivity.Watch watch;

	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Paint mBitmapPaint;
	private GestureDetector mGestureDetector = new GestureDetector(this);
	// 存放撤销路径的集合List
	private List<DrawPath> savePath;
	public static final int STROKE_PEN = 12;
	// 画笔的类型(默认为画笔)
	private int mStrokeType = STROKE_PEN;

	// 画笔的大小
	private int mPenSize = 5;

	private PenPaint penPaint = null;
	public UndoClass undoClass;
	DrawPath drawPath;

	/**
	 * Only the five-argument constructor calls initialize, which sets up the bitmap, pen and
	 * history that onDraw and touch handling use.
	 */
	public CanvasView(Context mContext, AttributeSet mAttributeSet) {
		super(mContext, mAttributeSet);
	}

	public CanvasView(Context mContext, int width, int height,
                      int strokeColor, NewRecordVedioActivity.Watch watch) {
		super(mContext);
		screenWidth = width;
		screenHeight = height;
		mStrokeColor = strokeColor;
		this.watch = watch;
		initialize();
	}

	/**
	 * initCanvas depends on screenWidth and screenHeight, which the constructor sets before this
	 * call.
	 */
	protected void initialize() {
		savePath = new ArrayList<DrawPath>();
		undoClass = new UndoClass();
		beingWatched.addObserver(watch);
		initCanvas();
		penPaint = new PenPaint(mStrokeColor, mPenSize);
	}


	public void setStrokeColor(int color) {
		mStrokeColor = color;

	}

	/**
	 * 返回画笔颜色
	 */
	public int getStrokeColor() {
		return mStrokeColor;
	}

	/**
	 * 获取画笔的大小
	 */
	public int getStrokeSize() {
		return mPenSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// 设置画布背景颜色
		canvas.drawColor(getResources().getColor(R.color.color_white));
		// The bitmap holds finished strokes; the stroke in progress is drawn over it from the
		// pen's live path.
		canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		if (penPaint.getmPath() != null)
			canvas.drawPath(penPaint.getmPath(), penPaint.getmPaint());
	}

	// number of pointers down in the current gesture
	int count = 0;
	// x of the second pointer when it went down and when it went up
	float down = 0;
	float up = 0;

	BeingWatched beingWatched = new BeingWatched();

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Masking strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:
				NewRecordVedioActivity.nextPage.closeToolsBar();

				// count rises with each finger down; moves extend the stroke only while one finger
				// is down, so a second finger freezes the stroke.
				count++;
				initNewPath();
				penPaint.touchDown(event.getX(), event.getY());
				invalidate();

				break;
			case MotionEvent.ACTION_UP:
				count = 0;
				// The finished stroke goes into the bitmap before the pen is told the touch ended.
				mCanvas.drawPath(penPaint.getmPath(), penPaint.getmPaint());
				penPaint.touchUp(event.getX(), event.getY());
				beingWatched.setBackout(1);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				if (count < 2) {
					penPaint.touchMove(event.getX(), event.getY());
					invalidate();
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Index 1 is the second pointer; its x at down and at up feed the fling test.
				down = event.getX(1);
				count++;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				up = event.getX(1);
				break;
		}
		// Every event also goes to the gesture detector, which calls onFling at the end of a fast
		// gesture.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Clearing down and up keeps an earlier two-finger gesture from turning a page. A new PenPaint
	 * is made so the path just saved in savePath is not changed by later touches.
	 */
	private void initNewPath() {
		down = 0;
		up = 0;
		resetPenPaint();
		drawPath = new DrawPath(penPaint.getmPath(), penPaint.getmPaint());
		savePath.add(drawPath);
	}

	// 初始化画布
	public void initCanvas() {
		// 设置画笔信息
		mBitmapPaint = new Paint(Paint.DITHER_FLAG);
		// The bitmap uses the size passed to the constructor, not the view's measured size, and is
		// replaced rather than cleared.
		mBitmap = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.RGB_565);

		mCanvas = new Canvas(mBitmap);
		mCanvas.drawColor(Color.WHITE);

	}

	// 重置画笔对象
	public void resetPenPaint() {
		penPaint = new PenPaint(mStrokeColor, mPenSize);
	}

	public class UndoClass implements undoImple {

		@Override
		public void undoPath() {

			undo();
		}
	}

	public interface undoImple {
		public void undoPath();
	}

	/**
	 * Example: with strokes A, B and C, undo drops C, starts a new white bitmap, redraws A and B,
	 * then refreshes the view.
	 */
	public void undo() {
		if (savePath != null && savePath.size() > 0) {
			initCanvas();
			savePath.remove(savePath.size() - 1);
			Iterator<DrawPath> iter = savePath.iterator();
			while (iter.hasNext()) {
				DrawPath drawPath = iter.next();
				mCanvas.drawPath(drawPath.path, drawPath.paint);
			}
			invalidate();// 刷新
			if (savePath.size() == 0)
				beingWatched.setBackout(0);

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true lets the detector keep following the gesture so it can report a fling.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A second finger moving over 130 pixels right sends FOCUS_LEFT, over 130 left sends
		// FOCUS_RIGHT.
		if (up - down > 130) {
			NewRecordVedioActivity.nextPage.nextPage(View.FOCUS_LEFT);
		}
		if (up - down < -130) {
			NewRecordVedioActivity.nextPage.nextPage(View.FOCUS_RIGHT);

		}
		return false;
	}

}
