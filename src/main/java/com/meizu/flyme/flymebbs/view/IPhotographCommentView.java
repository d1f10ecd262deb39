/*
 * Declares the calls an album comment screen takes: list refreshes and appends, the comment count,
 * empty and failure states, the publish dialog and its outcome, praise results per comment, and
 * network tips.
 */
package com.meizu.flyme.flymebbs.view;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;

/**
 * View callbacks for the album comment list.
 */
public interface IPhotographCommentView {
    /**
     * A refresh brings the normal page together with the wonderful comments and their total count,
     * so both sections can be rebuilt at once.
     */
    void refreshListView(List<PhotoGraphComment> list, List<PhotoGraphComment> wonderfulList, long wonderfulCount);

    void addListView(List<PhotoGraphComment> list);

    void setCommentCount(long commentCount);

    void onLoadFail();

    void hideListViewHeader();

    void hideListViewFooter();

    void onLoadNoMoreData();

    void showEmptyView(String tips);

    void showPublishProgressDialog();

    void hidePublishProgressDialog();

    void OnCommentSucceed(String show);

    void OnCommentSucceedButIllegal(String show);

    void OnCommentFailed(String show);

    /**
     * The position is passed back so only the row at that position needs updating after a praise
     * or dispraise.
     */
    void onCommentPraiseSuccess(long commentId, int type, int position);

    void onCommentDispraiseSuccess(long commentId, int type, int position);

    void showNoNetTip();

    void showNetErrorDialog();
}
