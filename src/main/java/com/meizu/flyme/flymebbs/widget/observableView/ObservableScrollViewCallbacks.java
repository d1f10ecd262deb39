/*
 * Callbacks for scroll position changes, finger down, and finger up or cancel.
 */
package com.meizu.flyme.flymebbs.widget.observableView;

public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
