/*
 * Callbacks reporting list data of type T from the local cache, from a refresh and from
 * recommendations. Refresh and recommendation each split into success, empty success, failure with
 * a message, and network failure with a code.
 */
package com.meizu.flyme.flymebbs.interfaces;

import java.util.ArrayList;

public interface OnfinishedListener<T> {

    void onGetCacheDataSuccess(ArrayList<T> datas);

    void onGetCacheDataEmptyListener();

    void onGetCacheRefreshDataSuccess(ArrayList<T> datas);

    void onGetMoreCacheDataFailListener();

    void onGetRefreshDataSuccessButEmpty(ArrayList<T> datas);

    void onGetRefreshDataSuccess(ArrayList<T> datas);

    void onGetRefreshDataFail(String errorMsg);

    void onGetRefreshDataFailedByNetworkUnusual(int errorCode);

    void onGetRecommendDataSuccess(ArrayList<T> datas);

    void onGetRecommendDataSuccessButEmpty(ArrayList<T> datas);

    void onGetRecommendDataFail(String errorMsg);

    void onGetRecommendDataFailedByNetworkUnusual(int errorCode);
}
