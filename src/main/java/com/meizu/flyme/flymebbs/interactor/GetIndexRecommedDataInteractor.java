package com.meizu.flyme.flymebbs.interactor;

/**
 * Paged recommended posts, keyed by display_order, from the network or the cache.
 */
public interface GetIndexRecommedDataInteractor {
    void getRecommendData(String lastDisplayOrder, boolean networkAvailable);

    void getLatestRecommendData(String lastDisplayOrder);

    String getLastDisplayOrder();

    void onDestroy();
}
