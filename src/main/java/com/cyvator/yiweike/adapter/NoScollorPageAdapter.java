/*
 * Canvas pager adapter: the constructor hands the PaintCanvasView list to ViewpageAdapter, which
 * shows them.
 */
package com.cyvator.yiweike.adapter;

import com.cyvator.yiweike.weight.PaintCanvasView;

import java.util.List;

/**
 * 涂鸦画布的适配器：每页一个 PaintCanvasView，页序即列表顺序
 */
public class NoScollorPageAdapter extends ViewpageAdapter {

    public NoScollorPageAdapter(List<PaintCanvasView> viewList) {
        setData(viewList);
    }
}
