// Stand-in for the SlidingMenu library, which Maven Central does not serve. Written from
// MainActivity's calls: a frame with a menu layer behind the content; showMenu() slides the
// content aside (leaving the behind offset of it in view) and shows the menu, a tap on the
// content that stays in view slides it back. The fade dims the menu while it comes in and the
// shadow is drawn along the content's edge.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu lies to the left of the content. */
    public static final int LEFT = 0;

    private static final int SLIDE_MS = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout behind;
    private final FrameLayout above;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private boolean fadeEnabled;
    private float fadeDegree;
    private boolean menuShowing;
    private OnOpenListener openListener;
    private OnClosedListener closedListener;

    /**
     * There is only a Context constructor, so this view cannot be inflated from XML as the
     * library's SlidingMenu can.
     */
    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        behind.setVisibility(INVISIBLE);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** Puts the view in front: what shows while the menu is closed. */
    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
    }

    /**
     * The app passes 2: the content is not dragged by the finger, the menu opens from code. No
     * other mode is used, so none is kept.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
        invalidate();
    }

    /** LEFT is the only side used (and laid out) here. */
    public void setMode(int mode) {
    }

    /** How much of the content stays in view while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.rightMargin = behindOffset;
        behind.setLayoutParams(lp);
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        if (menuShowing) {
            return;
        }
        menuShowing = true;
        if (openListener != null) {
            openListener.onOpen();
        }
        behind.setVisibility(VISIBLE);
        behind.setAlpha(fadeEnabled ? 1f - fadeDegree : 1f);
        behind.animate().alpha(1f).setDuration(SLIDE_MS).start();
        above.animate().translationX(Math.max(0, getWidth() - behindOffset)).setDuration(SLIDE_MS)
                .setUpdateListener(a -> invalidate()).start();
    }

    /** Slides the content back over the menu. */
    public void showContent() {
        if (!menuShowing) {
            return;
        }
        menuShowing = false;
        behind.animate().alpha(fadeEnabled ? 1f - fadeDegree : 1f).setDuration(SLIDE_MS).start();
        above.animate().translationX(0).setDuration(SLIDE_MS).setUpdateListener(a -> invalidate())
                .withEndAction(() -> {
                    if (!menuShowing) {
                        behind.setVisibility(INVISIBLE);
                        if (closedListener != null) {
                            closedListener.onClosed();
                        }
                    }
                }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the menu shows, the content's visible strip takes no touches of its own.
        return menuShowing && ev.getX() >= above.getLeft() + above.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (menuShowing && ev.getX() >= above.getLeft() + above.getTranslationX()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                showContent();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int edge = (int) (above.getLeft() + above.getTranslationX());
        if (shadow != null && shadowWidth > 0 && edge > 0) {
            shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
            shadow.draw(canvas);
        }
    }
}
