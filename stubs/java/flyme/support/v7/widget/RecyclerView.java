// Stand-in for the maker's SDK class flyme.support.v7.widget.RecyclerView, written from the app's callers.
package flyme.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * The support RecyclerView; ViewHolder, LayoutManager and the rest are inherited. Its Adapter
 * adds isEnabled(int): a disabled position takes no click and no check. Its OnScrollListener is
 * handed this RecyclerView type.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    private final Map<OnScrollListener, android.support.v7.widget.RecyclerView.OnScrollListener> mScrollListeners =
            new HashMap<OnScrollListener, android.support.v7.widget.RecyclerView.OnScrollListener>();

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public abstract static class Adapter<VH extends android.support.v7.widget.RecyclerView.ViewHolder>
            extends android.support.v7.widget.RecyclerView.Adapter<VH> {

        /** Whether the item at this position can be clicked or checked. */
        public boolean isEnabled(int position) {
            return true;
        }
    }

    public void addOnScrollListener(final OnScrollListener listener) {
        android.support.v7.widget.RecyclerView.OnScrollListener bridge =
                new android.support.v7.widget.RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(android.support.v7.widget.RecyclerView view, int newState) {
                        listener.onScrollStateChanged(RecyclerView.this, newState);
                    }

                    @Override
                    public void onScrolled(android.support.v7.widget.RecyclerView view, int dx, int dy) {
                        listener.onScrolled(RecyclerView.this, dx, dy);
                    }
                };
        mScrollListeners.put(listener, bridge);
        addOnScrollListener(bridge);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        android.support.v7.widget.RecyclerView.OnScrollListener bridge = mScrollListeners.remove(listener);
        if (bridge != null) {
            removeOnScrollListener(bridge);
        }
    }

    public abstract static class OnScrollListener {

        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
