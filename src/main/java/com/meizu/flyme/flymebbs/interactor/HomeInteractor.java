/*
 * Contract for home-data loading keyed by tid, a latest-data refresh, and teardown.
 */
package com.meizu.flyme.flymebbs.interactor;

public interface HomeInteractor {
    void getHomeData(String tid, boolean networkAvailable);

    void getLatestHomeData(String tid, boolean networkAvailable);

    void onDestroy();

}
