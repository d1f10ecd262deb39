package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract of the likes-received list.
 */
public interface MyPraisePresenter {
    public void onPullDownRefresh();

    public void onPullUpLoadMore(int lastId);

    public void onDestroy();
}
