/*
 * Declares loading of the latest album list and of the albums under a tag id. Each can load a
 * first page or the page after lastPosition, with isCache picking cached data. Praise and
 * cancelling it report back through an OnGetPhotoListener.
 */
package com.meizu.flyme.flymebbs.interactor;

import com.meizu.flyme.flymebbs.interfaces.OnGetPhotoListener;

/**
 * Latest and tag album lists from the server or the cache, and album praise.
 */
public interface PhotoGraphLatestInterator {
    void getPhotoGraphLatestData(String accessToken, boolean isCache);

    void getTagPhotoGraphData(String accessToken, int tagId, boolean isCache);

    void loadMoreTagPhotoGraphData(int tagId, String accessToken, String lastPosition, boolean isCache);

    void loadMorePhotoGraphData(String accessToken, String lastPosition, boolean isCache);

    void postFavour(String accessToken, String albumId, OnGetPhotoListener listener);

    void cancelPostFavour(String accessToken, String albumId, OnGetPhotoListener listener);

    void onDestory();
}
