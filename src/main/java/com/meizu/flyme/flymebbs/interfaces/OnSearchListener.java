package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.SearchLabelInfoList;
import com.meizu.flyme.flymebbs.bean.SearchPostList;
import com.meizu.flyme.flymebbs.bean.SearchUserList;

/**
 * Search results: the hot labels, a page of posts, a page of users, or a failure.
 */
public interface OnSearchListener {
    void OnGetSearchLabelSuccessed(SearchLabelInfoList searchLabelInfoList);

    void OnLoadMorePostOnSuccessed(SearchPostList searchPostList);

    void OnLoadMoreUserSuccessed(SearchUserList searchUserList);

    void onLoadFailed(int errorCode, String errorMsg);
}
