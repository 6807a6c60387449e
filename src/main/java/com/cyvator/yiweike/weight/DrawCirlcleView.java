/*
 * Draws a filled, anti-aliased circle in one of five preset colors chosen by an integer code. Its
 * size comes from AdjustLayout's width, which is used for both dimensions.
 */
package com.cyvator.yiweike.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.utils.AdjustLayout;

public class DrawCirlcleView extends View {
	Paint mPaint;
	private int mChildWidth;
	private int mChildHeight;

	public static final int BlACK_COLOR = 0;
	public static final int WHITE_COLOR = 1;
	public static final int BLUE_COLOR = 2;
	public static final int RED_COLOR = 3;
	public static final int CHENG_COLOR = 4;

	public DrawCirlcleView(Context context) {
		super(context);
		mChildWidth = AdjustLayout.getAdjustLayoutWidth(context);
		// Using the width for both dimensions makes the circle fill a square. Width 80 gives
		// center (40, 40) and radius 40; 81 also gives 40, because the division is integer.
		mChildHeight = AdjustLayout.getAdjustLayoutWidth(context);
		inintRes(context);
	}


	public DrawCirlcleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mChildWidth = AdjustLayout.getAdjustLayoutWidth(context);
		mChildHeight = AdjustLayout.getAdjustLayoutWidth(context);
		inintRes(context);
	}

	private void inintRes(Context context) {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		setPaintColor(BlACK_COLOR);
	}

	/**
	 * Only the paint changes and invalidate is not called, so the new color shows at the next
	 * redraw. Codes outside the five constants leave the color as it was.
	 */
	public void setPaintColor(int color){
		switch (color){
			case BlACK_COLOR:
				mPaint.setColor(getResources().getColor(R.color.black));
				break;
			case BLUE_COLOR:
				mPaint.setColor(getResources().getColor(R.color.color_blue));

				break;
			case RED_COLOR:
				mPaint.setColor(getResources().getColor(R.color.color_red));

				break;
			case CHENG_COLOR:
				mPaint.setColor(getResources().getColor(R.color.color_cheng));
				break;

			case WHITE_COLOR:
				mPaint.setColor(getResources().getColor(R.color.color_white));
			default:
				break;
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(mChildWidth/2,mChildHeight/2,mChildHeight/2,mPaint);
	}
}
