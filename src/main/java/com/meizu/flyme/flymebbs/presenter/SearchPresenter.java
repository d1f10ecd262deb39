/*
 * Declares label loading, keyword paging for posts and for users, a reset and teardown.
 */
package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract for the search screens.
 */
public interface SearchPresenter {
    void getSearchLabel();

    void getMoreSearchPost(String keyword);

    void getMoreSearchUser(String keyword);

    void reset();

    void onDestroy();
}
