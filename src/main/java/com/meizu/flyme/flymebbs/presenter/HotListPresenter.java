/*
 * Declares what a hot-list presenter offers: first or pull-down refresh, paged loading, item
 * clicks, a page reset and teardown.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.Hot;

/**
 * Contract for the hot list.
 */
public interface HotListPresenter {
    void onRefresh2GetData(boolean isFirstLoad);

    void onItemClickListener(Context context, Hot info);

    void onPullUp2LoadMore();

    void onPullDown2Refresh();

    void resetPage();

    void onDestroy();
}
