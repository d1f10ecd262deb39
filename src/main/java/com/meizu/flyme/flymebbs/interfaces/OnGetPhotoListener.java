/*
 * Receives album list results. These are the latest page, a tag's page with its name, description
 * and icon, a further page, failures of the first two, the end of data, and the outcome of
 * praising or unpraising an album by id.
 */
package com.meizu.flyme.flymebbs.interfaces;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;

/**
 * Results of the latest and tag album lists and of album praise.
 */
public interface OnGetPhotoListener {
    void onGetPhotoGraphSuccess(List<PhotoGraph> list);

    void onGetPhotoGraphForTagSuccess(List<PhotoGraph> list, String tagName, String tagDesc, String tagIcon);

    void onLoadMorePhotoGraphSuccess(List<PhotoGraph> list);

    void onGetPhotoGraphFail(int statusCode, String errorMessage);

    void onGetPhotoGraphForTagFail(int statusCode, String errorMessage);

    void onLoadNoNewData();

    void onFavourSuccessed(String albumId);

    void onFavourFailed(String albumId, int errorCode, String errorMessage);

    void onFavourCancelSuccessed(String albumId);

    void onFavourCancelFailed(String albumId, int errorCode, String errorMessage);
}
