package com.meizu.flyme.flymebbs.interactor;

import com.meizu.flyme.flymebbs.interfaces.OnPostFavourCallback;

/**
 * Album detail from the cache or the server, and album praise.
 */
public interface PhotographDetailInteractor {
    void getPhotographDetail(String albumId, boolean isRefresh, String accessToken);

    void postFavour(String accessToken, String tid, OnPostFavourCallback callback);

    void postFavourCancel(String accessToken, String tid, OnPostFavourCallback callback);

    void cancelDataRequest();
}
