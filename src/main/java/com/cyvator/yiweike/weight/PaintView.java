/*
 * Shows a horizontal row with a toggle button first, followed by colour swatches it reveals or
 * hides. The first reveal creates mColorCount DrawCirlcleView swatches, each given its index as
 * its colour. Later reveals and hides only switch their visibility. Tapping a swatch publishes
 * that index through the MainController singleton as a type 12 update, then hides the row.
 */
package com.cyvator.yiweike.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.cyvator.yiweike.R;
import com.cyvator.yiweike.ui.obser.MainController;
import com.cyvator.yiweike.utils.AdjustLayout;
import com.cyvator.yiweike.utils.LogUtil;

public class PaintView extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
	private Context mContext;
	private ToggleButton mPaintTb;
	private int mColorCount;
	public boolean isCheck=true;
	private MainController.UIObserver uIObserver;
	int mChildWidth;
	int mChildHeight;
	
	public PaintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		// This observer only logs each update it receives.
		uIObserver = new MainController.UIObserver() {
			@Override
			public void update(MainController.MainObserverModel observerModel) {
				LogUtil.e("SelectCanvasView", observerModel.obj.toString() + "ddddd");
			}
		};
		MainController.getInstance().init(getContext());
		MainController.getInstance().addObserver(uIObserver);
		mChildWidth = AdjustLayout.getAdjustLayoutWidth(context);
		// Both sizes come from getAdjustLayoutWidth, so the toggle and every swatch are square.
		mChildHeight = AdjustLayout.getAdjustLayoutWidth(context);
		initBaseView();
	}
	
	private void init(Context context) {
		mContext = context;
	}
	
	private void initBaseView() {
		mPaintTb = new ToggleButton(mContext);
		mPaintTb.setText(" ");
		mPaintTb.setTextOff(" ");
		mPaintTb.setTextOn(" ");
		mPaintTb.setBackgroundDrawable(getResources().getDrawable(R.mipmap.luzhi_huanse));
		LayoutParams params = new LayoutParams(mChildWidth,mChildHeight);
		params.setMargins(0, 0, 40, 0);
		mPaintTb.setOnCheckedChangeListener(this);
		addView(mPaintTb,params);
		
	}
	/**
	 * 隐藏颜色
	 */
	private void hidePaintColor() {
		isCheck=true;
		int childCount = getChildCount();
		// Index 0 is the toggle, so the loop starts at 1 and casts every later child to
		// DrawCirlcleView.
		for (int i = 1; i < childCount; i++) {
			DrawCirlcleView drawCirlcleView = (DrawCirlcleView) getChildAt(i);
			drawCirlcleView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 显示颜色
	 */
	private void showPaintColor() {
		// Swatches are built only while the toggle is the only child, so setColorCount must run
		// before the first reveal; after that they are just made visible.
		if(getChildCount()<2){
			for (int i = 0; i < mColorCount; i++) {
				final int j=i;
				LayoutParams params = new LayoutParams(mChildWidth,mChildHeight);
				DrawCirlcleView mDrawCirlcleView = new DrawCirlcleView(mContext);

				mDrawCirlcleView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MainController.MainObserverModel observerModel = MainController.getInstance().getObserverModel();
						observerModel.type = 12;
						// j holds this swatch's index, which is sent as a string with type 12 so
						// observers can pick the colour.
						observerModel.obj = String.valueOf(j);
						MainController.getInstance().startUpdate(observerModel);
						hidePaintColor();
					}
				});
				mDrawCirlcleView.setPaintColor(i);
				mPaintTb.setChecked(false);
				params.setMargins(0, 0, 10, 0);
				addView(mDrawCirlcleView,params);
			}
		}else {
			for (int i = 1; i < getChildCount(); i++) {
				DrawCirlcleView drawCirlcleView = (DrawCirlcleView) getChildAt(i);
				drawCirlcleView.setVisibility(View.VISIBLE);
			}
		}
		

	}
	
	public int getColorCount() {
		return mColorCount;
	}
	
	public void setColorCount(int mColorCount) {
		this.mColorCount = mColorCount;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		LogUtil.e("ddgdf","msg"+isChecked + "getChildCount() "+getChildCount());
		// The checked state itself is ignored; isCheck alternates instead. True shows the swatches
		// and becomes false, and hidePaintColor sets it back to true.
		if(isCheck){
			showPaintColor();
			isCheck = false;
		}else{
			hidePaintColor();
		}
	}
	
	public void judgePaintColor(){
		// Hides the swatches only while the toggle reports checked.
		if(mPaintTb.isChecked()){
			hidePaintColor();
		}
	}
}
