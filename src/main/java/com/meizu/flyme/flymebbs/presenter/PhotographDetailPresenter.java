package com.meizu.flyme.flymebbs.presenter;

/**
 * Album detail: load the album and praise or unpraise it.
 */
public interface PhotographDetailPresenter {
    void getShootDetailData(String tid);

    void setShootFavour(String tid, int state);

    void onDestroy();
}
