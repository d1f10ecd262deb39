package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract of a reply list: the user's own, or another user's by uid.
 */
public interface MyReplyPresenter {
    public void refreshMyReply();

    public void refreshReply(String uid);

    public void onLoadMore(String lastPid);

    public void onLoadMore(String lastPid, String uid);

    public void onDestroy();
}
