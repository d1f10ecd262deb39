package com.meizu.flyme.flymebbs.interactor;

/**
 * Paged hot list, from the network or the cache. The second argument carries the access token.
 */
public interface HotListInteractor {
    void getHotList(boolean isLoadMore, String url);

    void getLatestHotData(String url);

    void resetPage();

    void onDestroy();
}
