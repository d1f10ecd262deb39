/*
 * Declares the calls a search result tab takes: starting over with a new keyword, appending a
 * further page of posts or of users, and a coded failure.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.SearchPostList;
import com.meizu.flyme.flymebbs.bean.SearchUserList;

/**
 * A search result tab (posts or users).
 */
public interface ISearchResultView {
    void resetAndSearch(String newKeyword);

    void OnLoadMorePost(SearchPostList searchPostList);

    void OnLoadMoreUser(SearchUserList searchUserList);

    void onLoadFailed(int errorCode, String info);
}
