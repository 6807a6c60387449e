// Stand-in for RecyclerView of the Android support library (recyclerview-v7), which Maven
// Central does not serve. Written from this app's callers: a vertically scrolling list that asks
// its adapter for one holder per item, binds it, and lays the item views out in rows of as many
// columns as its layout manager has; every notify rebinds the rows.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;
    private final Runnable rebuildRunnable = new Runnable() {
        @Override
        public void run() {
            rebuild();
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.observers.remove(this);
        }
        this.adapter = adapter;
        holders.clear();
        if (adapter != null) {
            adapter.observers.add(this);
        }
        rebuild();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        rebuild();
    }

    /** Only a hint for the real list; every change here rebuilds the rows anyway. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        removeCallbacks(rebuildRunnable);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((ViewGroup) rows.getChildAt(i)).removeAllViews();
        }
        rows.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        while (holders.size() > count) {
            holders.remove(holders.size() - 1);
        }
        while (holders.size() < count) {
            // Every item gets its own holder at once, with view type 0. The library makes holders
            // only for items in view and asks the adapter for each item's view type.
            holders.add(adapter.onCreateViewHolder(this, 0));
        }
        int columns = layoutManager == null ? 1 : Math.max(1, layoutManager.columns());
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            ViewHolder holder = holders.get(i);
            adapter.onBindViewHolder(holder, i);
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                rows.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            row.addView(holder.itemView, cellParams(holder.itemView.getLayoutParams()));
        }
        // Empty cells keep the columns of a short last row as wide as the others.
        for (int i = count % columns; row != null && i > 0 && i < columns; i++) {
            row.addView(new View(getContext()), cellParams(null));
        }
    }

    private static LinearLayout.LayoutParams cellParams(ViewGroup.LayoutParams given) {
        int height = given == null ? LinearLayout.LayoutParams.WRAP_CONTENT : given.height;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1f);
        if (given instanceof MarginLayoutParams) {
            MarginLayoutParams m = (MarginLayoutParams) given;
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
        }
        return lp;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(observers)) {
                // Rebuilds at once, where the library only marks the list for its next layout
                // pass.
                view.rebuild();
            }
        }

        /**
         * Callers may notify before they change their data (as the real list allows), so the
         * rows are rebuilt on the next pass of the main loop, once for any number of removals.
         */
        public final void notifyItemRemoved(int position) {
            for (RecyclerView view : observers) {
                view.removeCallbacks(view.rebuildRunnable);
                view.post(view.rebuildRunnable);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
        /** Items per row. */
        int columns() {
            return 1;
        }
    }
}
