/*
 * Receives chosen album pages, either refreshed or loaded further. It also gets the end of pages,
 * a failure code, and praise or unpraise outcomes keyed by album id.
 */
package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.PhotographChosenList;

/**
 * Results of the chosen album list and of album praise.
 */
public interface OnPhotographChosenListener {
    void onLoadMoreSuccessed(PhotographChosenList list);

    void onLoadRefreshSuccessed(PhotographChosenList list);

    void onLoadSucceedButNoMore();

    void onLoadFailed(int errorCode, String errorMessage);

    void onFavourSuccessed(String albumId);

    void onFavourFailed(String albumId, int errorCode, String errorMessage);

    void onFavourCancelSuccessed(String albumId);

    void onFavourCancelFailed(String albumId, int errorCode, String errorMessage);
}
