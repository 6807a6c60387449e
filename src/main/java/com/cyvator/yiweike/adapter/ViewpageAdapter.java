/*
 * Pager adapter whose pages are ready-made views: setData swaps in the list and refreshes the
 * pager, instantiateItem adds the view at a position to the container, and destroyItem takes it
 * out again.
 */
package com.cyvator.yiweike.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 画布的适配器：每页一个画布（草稿页为 CanvasView），setData 后刷新页数
 */
public class ViewpageAdapter extends PagerAdapter {

    /**
     * Starts empty, so getCount is 0 until setData is called.
     */
    private List<? extends View> mViewList = new ArrayList<View>();

    public void setData(List<? extends View> viewList) {
        mViewList = viewList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check matches
        // them.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
