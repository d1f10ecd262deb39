package com.meizu.flyme.flymebbs.widget.observableView;

import android.view.ViewGroup;

/**
 * A scrolling view that reports its vertical scroll position to ObservableScrollViewCallbacks.
 */
public interface Scrollable {
    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    int getCurrentScrollY();
}
