package com.meizu.flyme.flymebbs.presenter;

/**
 * Chosen (recommended) album list: paging, refresh and praise.
 */
public interface PhotographChosenPresenter {
    void onPullUpLoadMore(long displayOrder);

    void onPullDownRefresh();

    void onFavour(String albumId, int isLike);

    void onDestroy();
}
