// Stand-in for the maker's SDK class flyme.support.v7.widget.StaggeredGridLayoutManager, written from the app's callers.
package flyme.support.v7.widget;

public class StaggeredGridLayoutManager extends android.support.v7.widget.StaggeredGridLayoutManager {

    public StaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }
}
