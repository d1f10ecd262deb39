package com.meizu.flyme.flymebbs.interfaces;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;

/**
 * Results of the recommended tags and of publishing a new album.
 */
public interface OnNewAlbumListener {
    void onGetTagsSuccessed(List<SearchLabelInfo> list);

    void onGetTagsFailed(int errorCode, String errorMsg);

    void onPublishNewAlbumSuccessed(String albumId, String tagIds, String photos, String description, String credits);

    void onPublishNewAlbumFailed(int errorCode, String errorMsg);
}
