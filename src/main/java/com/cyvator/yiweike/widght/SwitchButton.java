/*
 * Toggle view that starts off. A click flips the state, repaints, and reports the new state to the
 * listener, while setState changes only the display. The track is green or grey by state, and the
 * white knob sits at the right end when on.
 */
package com.cyvator.yiweike.widght;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮：点击（或触摸抬起）时切换开/关，通过 OnChangeListener 通知新的状态。
 * 开：绿色底、圆钮在右；关：灰色底、圆钮在左。默认关闭。
 */
public class SwitchButton extends View {
	private static final int COLOR_ON = Color.parseColor("#4cd964");
	private static final int COLOR_OFF = Color.parseColor("#cccccc");

	private boolean state = false;
	private OnChangeListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		this.listener = listener;
	}

	/** 显示给定的状态，不通知监听器。 */
	public void setState(boolean state) {
		this.state = state;
		invalidate();
	}

	@Override
	public boolean performClick() {
		state = !state;
		invalidate();
		if (listener != null) {
			listener.onChange(this, state);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 未指定大小时为 50dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50x30 dp default unless the parent's spec is exact or smaller. At
		// density 2, the default is 100x60 px.
		setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2;
		// 底
		paint.setColor(state ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, paint);
		// 圆钮
		paint.setColor(Color.WHITE);
		float cx = state ? width - radius : radius;
		// The knob's radius is 3 px less than half the height, leaving a rim of track around it.
		canvas.drawCircle(cx, radius, radius - 3, paint);
	}
}
