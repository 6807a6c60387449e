/*
 * Draws pen strokes for the doodle canvas. PenPaint builds the path during moves, touchUp adds the
 * final point, draw paints everything gathered so far, and cleanAll empties it. mHasDraw records
 * whether anything was drawn since the last clean.
 */
package com.cyvator.yiweike.utils;

import android.graphics.Canvas;

import com.cyvator.yiweike.itf.IPaintDraw;
import com.cyvator.yiweike.weight.PenPaint;

/**
 * 涂鸦画布（PaintCanvasView）的手写笔：和草稿画布的画笔一样把一笔连成平滑路径，
 * 按给定的颜色和粗细画到画布上；抬笔时补上最后一段，路径留到清空为止。
 */
public class PenuCtl extends PenPaint implements IPaintDraw {
    /**
     * True after any move or lift since the last cleanAll.
     */
    private boolean mHasDraw = false;

    public PenuCtl(int penSize, int penColor) {
        // PenPaint takes the colour first and the size second, the reverse of this constructor's
        // order.
        super(penColor, penSize);
    }

    @Override
    public void touchMove(float x, float y) {
        super.touchMove(x, y);
        mHasDraw = true;
    }

    @Override
    public void touchUp(float x, float y) {
        // 补上最后一段，一笔结束
        getmPath().lineTo(x, y);
        // Set here too, so a tap with no move still counts as drawn.
        mHasDraw = true;
    }

    @Override
    public void draw(Canvas cas) {
        // The whole gathered path is painted on each call, not just the newest segment.
        cas.drawPath(getmPath(), getmPaint());
    }

    @Override
    public void cleanAll() {
        getmPath().reset();
        mHasDraw = false;
    }

    @Override
    public boolean hasDraw() {
        return mHasDraw;
    }
}
