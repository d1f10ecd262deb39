/*
 * Declares the post list operations for a forum given by fid: paging, refresh, item clicks, a page
 * reset and teardown.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.content.Context;

import com.meizu.flyme.flymebbs.bean.Post;

/**
 * Contract for a forum's post list.
 */
public interface PostListPresenter {
    void onItemClickListener(Context context, Post post);

    void onPullUp2LoadMore(String fid);

    void onPullDown2Refresh(String fid);

    void resetPage();

    void onDestroy();
}
