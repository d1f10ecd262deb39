package com.meizu.flyme.flymebbs.interactor;

/**
 * Likes the user received, from the server or, when offline, from the cache.
 */
public interface MyPraiseInteractor {
    void getMoreMyPraise(boolean isOffline, int last_position);

    void getRefreshMyPraise(boolean isOffline);

    void onDestroy();
}
