package com.meizu.flyme.flymebbs.interactor;

/**
 * Search requests: hot labels, and paged posts and users for a keyword.
 */
public interface SearchInteractor {
    void getSearchLabel();

    void getMoreSearchPost(String keyWord);

    void getMoreSearchUser(String keyWord);

    void reset();

    void onDestroy();
}
