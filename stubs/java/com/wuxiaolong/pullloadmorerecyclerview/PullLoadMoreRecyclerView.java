// Stand-in for the PullLoadMoreRecyclerView library, which Maven Central does not serve. Written
// from CloudNewFragment's calls: a RecyclerView in a grid that calls onRefresh when it is pulled
// down while at its top, and onLoadMore when it is scrolled (or pushed up) at its end. Either
// stays running, and starts no second call, until setPullLoadMoreCompleted().
package com.wuxiaolong.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullLoadMoreRecyclerView extends FrameLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    /** How far (in dp) a finger must drag past the list's edge to start a refresh or a load. */
    private static final int TRIGGER_DP = 64;

    private final RecyclerView recyclerView;
    private final ProgressBar refreshBar;
    private final ProgressBar loadMoreBar;
    private RecyclerView.Adapter adapter;
    private PullLoadMoreListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;
    private boolean gestureUsed;

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshBar = bar(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        loadMoreBar = bar(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        recyclerView.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                if (y > oldY && !recyclerView.canScrollVertically(1)) {
                    startLoadMore();
                }
            }
        });
    }

    private ProgressBar bar(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return bar;
    }

    public void setGridLayout(int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        refreshBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setPullLoadMoreCompleted() {
        setRefreshing(false);
        loadingMore = false;
        loadMoreBar.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                gestureUsed = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                float trigger = TRIGGER_DP * getResources().getDisplayMetrics().density;
                if (!gestureUsed && dy > trigger && !recyclerView.canScrollVertically(-1)) {
                    gestureUsed = true;
                    startRefresh();
                } else if (!gestureUsed && -dy > trigger && !recyclerView.canScrollVertically(1)) {
                    gestureUsed = true;
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        boolean handled = super.dispatchTouchEvent(ev);
        // Keep receiving the gesture even where no item takes the touch.
        return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    private void startRefresh() {
        if (listener == null || refreshing) {
            return;
        }
        setRefreshing(true);
        listener.onRefresh();
    }

    private void startLoadMore() {
        if (listener == null || refreshing || loadingMore || adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        loadingMore = true;
        loadMoreBar.setVisibility(VISIBLE);
        listener.onLoadMore();
    }
}
