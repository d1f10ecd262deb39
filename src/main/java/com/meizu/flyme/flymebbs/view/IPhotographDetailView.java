/*
 * Declares the calls an album detail screen takes: the album info, loading, tip and empty states,
 * the favour state, failure and network messages, and moving to the previous or next album.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.PhotographDetailInfo;

/**
 * View callbacks for the album detail screen.
 */
public interface IPhotographDetailView {
    void setupPhotographInfo(PhotographDetailInfo photographDetailInfo);

    void hideLoadingView();

    void showLoadingView();

    void hideTipView();

    void showTipView();

    void showEmptyView(String message);

    void setupFavourView(int isFavour);

    void onLoadFail();

    void showNoNetTip();

    void showNetErrorDialog();

    void loadPreviousAlbum();

    void loadNextAlbum();

    void refreshView();
}
