// Stand-in for the maker's SDK class flyme.support.v7.widget.GridLayoutManager, written from the app's callers.
package flyme.support.v7.widget;

import android.content.Context;

/**
 * A vertical grid of spanCount columns; a LinearLayoutManager as well, as callers expect.
 */
public class GridLayoutManager extends LinearLayoutManager {

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        setSpanCount(spanCount);
    }
}
