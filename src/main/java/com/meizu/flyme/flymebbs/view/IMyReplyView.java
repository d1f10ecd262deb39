/*
 * Declares the calls a user's reply list screen takes: refreshed or appended pages of MyReply, end
 * of data, a coded failure, an empty layout, hiding header and footer, and reporting its item
 * count.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.MyReply;

import java.util.List;

/**
 * View callbacks of a user's reply list.
 */
public interface IMyReplyView {
    public void onRefreshData(List<MyReply> myReplies);

    public void onLoadNoMoreData();

    public void onLoadMoreData(List<MyReply> myReplies);

    public void onLoadFail(int code, String message);

    public void showEmptyLayout();

    public void hideListViewHeader();

    public void hideListViewFooter();

    public int getListViewDataSize();
}
