/*
 * A SurfaceView where one finger draws a blue stroked path. Each touch-down or move redraws the
 * whole surface: white fill, the background bitmap if one is loaded, then the path. clear empties
 * the path. changeBg empties it and loads a background image from resources. The first frame is
 * drawn once the surface is created.
 */
package com.cyvator.yiweike.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.utils.LogUtil;

public class PaintCancasView2 extends SurfaceView implements
		SurfaceHolder.Callback, View.OnTouchListener {

	private Paint paint = new Paint();
	private Path path = new Path();
	private Bitmap mBitmap;
	Boolean isChangeBg;

	public PaintCancasView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		isChangeBg = false;
		paint.setColor(Color.BLUE);
		paint.setTextSize(30);
		// STROKE style draws the path as an outline only, never filled.
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		setOnTouchListener(this); // 在初始化之后，使view可以支持触屏事件
	}

	public void draw() {
		// The whole surface is repainted on every call, so each frame must include the background
		// and the full path.
		Canvas canvas = getHolder().lockCanvas(); // 让画布创建并进行锁定
		canvas.drawColor(Color.WHITE);
		// The background stays under the strokes on every frame, not only on the one after changeBg.
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
		if (mBitmap != null && isChangeBg) {
			getHolder().unlockCanvasAndPost(canvas);
			getHolder().lockCanvas(new Rect(0, 0, 0, 0));
			getHolder().unlockCanvasAndPost(canvas);
			getHolder().lockCanvas(new Rect(0, 0, 0, 0));
			isChangeBg = false;
			LogUtil.e("dfgdfg", "lockCanvas");
		}
		getHolder().unlockCanvasAndPost(canvas); // 把画布提交并解锁
	}

	public void clear() {
		path.reset();
		draw();
	}

	/**
	 * The path is reset first, so strokes drawn over the old background disappear with it.
	 */
	public void changeBg() {
		path.reset();
		mBitmap = BitmapFactory.decodeResource(getResources(),
				R.mipmap.flash1);
		isChangeBg = true;
		draw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		draw(); // 第一次载入的时候画布
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The action is not masked, so multi-finger pointer events fall to default and are
		// ignored.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// moveTo starts a new subpath in the same Path, so earlier strokes stay visible until
			// clear or changeBg.
			path.moveTo(event.getX(), event.getY());
			draw(); // 当触屏开始的时候刷新画布，此时Path只是increment一个点，所以还没画东西
			break;

		case MotionEvent.ACTION_MOVE:
			path.lineTo(event.getX(), event.getY());
			draw();
			break;

		default:
			break;
		}

		return true; // 返回true受监听的view才能监听到之后的事件，否则之后的事件默认被上级类处理，或者不处理
	}

}
