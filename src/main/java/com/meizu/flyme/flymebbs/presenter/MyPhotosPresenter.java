package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract of a photo album list; a null uid means the user's own albums.
 */
public interface MyPhotosPresenter {
    public void onLoadRefresh(String uid);

    public void onLoadMore(String uid, int lastAlbumId);

    public void onDestroy();
}
