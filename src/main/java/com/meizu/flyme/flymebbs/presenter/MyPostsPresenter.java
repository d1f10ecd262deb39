package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract of a thread list: the user's own, or another user's by uid.
 */
public interface MyPostsPresenter {
    public void refreshMyPostList();

    public void refreshFriendPostList(String uid);

    public void onLoadMore(String lastTid);

    public void onLoadMore(String lastTid, String uid);

    public void onDestroy();
}
