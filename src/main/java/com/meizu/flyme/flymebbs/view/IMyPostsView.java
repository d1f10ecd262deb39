/*
 * Declares the calls a user's thread list screen takes: refreshed or appended pages of Post, end
 * of data, a coded failure, showing or hiding an empty layout, hiding header and footer, reporting
 * its item count and closing.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Post;

import java.util.List;

/**
 * View callbacks of a user's thread list.
 */
public interface IMyPostsView {
    public void onRefreshData(List<Post> list);

    public void onLoadNoMoreData();

    public void onLoadMoreData(List<Post> list);

    public void onLoadFail(int resultCode, String msg);

    public void showEmptyLayout();

    public void hideEmptyLayout();

    public void hideListViewHeader();

    public void hideListViewFooter();

    public int getListViewDataSize();

    public void exitActivity();
}
