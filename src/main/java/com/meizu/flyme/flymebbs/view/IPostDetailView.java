/*
 * Declares the calls a post detail screen takes: the header built from a PostDetail, comment list
 * refreshes and appends, empty and failure states, collect and favour states, sharing, comment
 * publishing and its outcome, and comment praise results.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.bean.PostDetail;

import java.util.List;

/**
 * View callbacks for the post detail screen: the list, post actions, commenting, comment actions
 * and dialogs.
 */
public interface IPostDetailView {
    void setupHeadView(PostDetail postDetail);

    /**
     * A refresh gives the normal comments and the wonderful comments together, while addListView
     * only appends normal comments for a further page.
     */
    void refreshListView(List<Comment> commentList, List<Comment> wonderfulCommentList);

    void addListView(List<Comment> commentList);

    void clearListViewData();

    void showEmptyView(String emptyTip);

    void hideListviewHeader();

    void hideListviewFooter();

    void onLoadNoMoreData();

    void onLoadFail();

    void hideCommentLayout();

    void refreshView();

    void setupCollectedView(int result);

    void setupFavourView(int result);

    void showTipMessage(String showMessage, int showSuccess);

    void sharePost();

    void OnCommentSucceed(String msg);

    void OnCommentSucceedButIllegal(String msg);

    void OnCommentFailed(String msg);

    void showPublishProgressDialog();

    void hidePublishProgressDialog();

    /**
     * The view holder position is passed back with the comment id, so the matching row can be
     * updated without searching the list.
     */
    void onCommentPraiseSuccess(long commentId, int result, int viewHolderPosition);

    void onCommentDispraiseSuccess(long commentId, int result, int viewHolderPosition);

    void showNoNetTip();

    void showNetErrorDialog();

    /**
     * Carries the file size, name and URL of an attachment, enough to show a confirmation before a
     * download starts.
     */
    void showDownloadDialog(long fileSize, String fileName, String url);
}
