package com.cyvator.yiweike.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvator.yiweike.weight.PaintCanvasView;

import java.util.List;

/**
 * 涂鸦画布的适配器：每页一个 PaintCanvasView，页序即列表顺序
 */
public class NoScollorPageAdapter extends PagerAdapter {

    private List<PaintCanvasView> mViewList;

    public NoScollorPageAdapter(List<PaintCanvasView> viewList) {
        mViewList = viewList;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PaintCanvasView view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
