/*
 * Callbacks for the home feed: delivering or clearing entries, closing the list's refresh header
 * and load footer, and showing empty or network-error states.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.HomeInfo;

import java.util.ArrayList;

/**
 * View callbacks for the home feed.
 */
public interface IHomeView {
    void setHomeData(ArrayList<HomeInfo> homeInfos);

    void clearData();

    void hideListviewHeader();

    void hideListviewFooter();

    void onListviewLoadNoMoreDone();

    void showNoNetworkViewOrErrorNetView(boolean hasHotPost);

    void showEmptyView(boolean hasHotPost);

    void onGetRecommendDataSuccessWithTask();
}
