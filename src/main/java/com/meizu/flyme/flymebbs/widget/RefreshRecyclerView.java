package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.PullRefreshLayout;

/**
 * The refreshing list of the screens without a flexible header. It is RefreshObservableRecyclerView
 * under the name those screens use; the overloads below take the no-network view as a plain View,
 * as the base activities hand it out (it is an EmptyView in every layout).
 */
public class RefreshRecyclerView extends RefreshObservableRecyclerView {

    public RefreshRecyclerView(Context context) {
        super(context);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeader(PullRefreshLayout layout, View emptyView, View loadingView, View noNetView) {
        setHeader(layout, emptyView, loadingView, (EmptyView) noNetView);
    }

    public void setUnexpectedView(View emptyView, View loadingView, View noNetView) {
        setUnexpectedView(emptyView, loadingView, (EmptyView) noNetView);
    }
}
