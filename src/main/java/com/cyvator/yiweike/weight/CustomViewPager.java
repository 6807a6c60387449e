/*
 * ViewPager that returns false from both touch hooks, so it never intercepts or consumes a touch.
 * Children receive every event, and swiping cannot turn pages.
 */
package com.cyvator.yiweike.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的 ViewPager：只通过代码（setCurrentItem、arrowScroll）翻页，
 * 触摸事件全部交给页面里的画布。
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
