package com.meizu.flyme.flymebbs.interactor;

/**
 * Replies to me, paged by page number. isNetwork true asks the server, false reads the cache.
 */
public interface MyCorrelationInteractor {
    int getCurrentPage();

    void getLatestCorrelation(String token, int page, boolean isNetwork);

    void getCorrelation(String token, int page, boolean isNetwork);

    void onDestroy();
}
