// Stand-in for the maker's SDK class flyme.support.v7.widget.LinearLayoutManager, written from the app's callers.
package flyme.support.v7.widget;

import android.content.Context;

/**
 * A vertical list layout. Callers treat the grid layout as a kind of this one (they test
 * "instanceof LinearLayoutManager" to scroll a grid too), so this is the served grid layout with a
 * single span, which lays out exactly as a list, and GridLayoutManager extends it.
 */
public class LinearLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context, 1);
    }
}
