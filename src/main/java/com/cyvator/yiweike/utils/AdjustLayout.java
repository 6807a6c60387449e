package com.cyvator.yiweike.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes the recorder's tool buttons to the screen.
 */
public class AdjustLayout {
    /** Flags of adjustViewCustom, one hex digit each. */
    private static final int SET_WIDTH = 0x1000, SET_HEIGHT = 0x0100, SET_MARGINS = 0x0010;

    /**
     * @return side of a palette button: a tenth of the screen's shorter side
     */
    public static int getAdjustLayoutWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The shorter side keeps the size the same in portrait and landscape. For example, on
        // 1080x1920 the result is 108 px.
        return Math.min(dm.widthPixels, dm.heightPixels) / 10;
    }

    /**
     * Fits view to the palette of anchor: with SET_WIDTH / SET_HEIGHT in flags the view gets
     * that width / height (0 means a palette button's side), with SET_MARGINS the left and top
     * margins.
     */
    public static void adjustViewCustom(View anchor, View view, int width, int height, int flags, int left, int top) {
        // The view must already have layout params, from its parent or set earlier. Otherwise this
        // is null.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int side = getAdjustLayoutWidth(anchor.getContext());
        if ((flags & SET_WIDTH) != 0) {
            params.width = width == 0 ? side : width;
        }
        if ((flags & SET_HEIGHT) != 0) {
            params.height = height == 0 ? side : height;
        }
        // Margins are applied only when the params support them. Otherwise SET_MARGINS is silently
        // ignored.
        if ((flags & SET_MARGINS) != 0 && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).leftMargin = left;
            ((ViewGroup.MarginLayoutParams) params).topMargin = top;
        }
        // Needed to request a new layout. Changing the fields alone does not resize the view.
        view.setLayoutParams(params);
    }
}
