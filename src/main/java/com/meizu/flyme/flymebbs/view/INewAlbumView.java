/*
 * Declares the calls an album publishing screen takes: the published album's id, tags, photos,
 * description and score, or a coded failure, plus image and button refreshes, a loading dialog and
 * the loaded tags.
 */
package com.meizu.flyme.flymebbs.view;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;

/**
 * View callbacks for the new album screen.
 */
public interface INewAlbumView {
    void onPublishAlbumSuccess(String albumId, String tagIds, String photos, String description, String score);

    void onPublishAlbumFail(int errorCode, String message);

    void notifyImageChanged();

    void updateButtonStatus();

    void showLoadingDialog(boolean isShow);

    void onTagsGetSuccessed(List<SearchLabelInfo> tagList);
}
