package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract of the replies-to-me list.
 */
public interface MyCorrelationPresenter {
    public void onPullDownRefresh();

    public void onPullUpLoadMore();

    public void onDestroy();
}
