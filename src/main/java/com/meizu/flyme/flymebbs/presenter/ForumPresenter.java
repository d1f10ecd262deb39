package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract for the list of all forums.
 */
public interface ForumPresenter {
    void onResume();

    void onLoadForumData(boolean isOnline);

    void onDestroy();
}
