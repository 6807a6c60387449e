// Stand-in for GridLayoutManager of the Android support library (recyclerview-v7), which Maven
// Central does not serve: tells RecyclerView how many items go in one row.
package android.support.v7.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {

    private final int spanCount;

    /**
     * A span count below 1 is kept here, unlike the library, which throws
     * IllegalArgumentException.
     */
    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    int columns() {
        return spanCount;
    }
}
