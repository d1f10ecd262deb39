package com.meizu.flyme.flymebbs.presenter;

import java.util.List;

/**
 * New album: recommended tags, then image upload and publish.
 */
public interface NewAlbumPresenter {
    void getTags();

    void publishNewAlbum(List<String> imagePaths, List<String> tagIds, String description);

    void onDestroy();
}
