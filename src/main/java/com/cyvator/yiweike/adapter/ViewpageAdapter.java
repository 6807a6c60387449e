package com.cyvator.yiweike.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyvator.yiweike.weight.CanvasView;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿画布的适配器：每页一个 CanvasView，setData 后刷新页数
 */
public class ViewpageAdapter extends PagerAdapter {

    private List<CanvasView> mViewList = new ArrayList<CanvasView>();

    public void setData(List<CanvasView> viewList) {
        mViewList = viewList;
        notifyDataSetChanged();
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
        CanvasView view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
