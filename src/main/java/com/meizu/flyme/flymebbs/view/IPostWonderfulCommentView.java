/*
 * Declares the calls a screen listing every wonderful comment of a post takes: list refreshes and
 * appends, failures, praise results per pid, the publish dialog and its outcome, network tips and
 * an attachment download dialog.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Comment;

import java.util.List;

/**
 * View callbacks for the list of all wonderful comments of a post.
 */
public interface IPostWonderfulCommentView {
    void refreshListView(List<Comment> commentList);

    void addListView(List<Comment> commentList);

    void onLoadFail();

    void hideListViewHeader();

    void hideListViewFooter();

    void onLoadNoMoreData();

    void showEmptyView(String errorMessage);

    void onCommentPraiseSuccess(long pid);

    void onCommentDispraiseSuccess(long pid);

    void OnCommentSucceed(String msg);

    void OnCommentSucceedButIllegal(String msg);

    void OnCommentFailed(String msg);

    void showNoNetTip();

    void showNetErrorDialog();

    void showDownloadDialog(long size, String fileName, String url);

    void hidePublishProgressDialog();

    void showPublishProgressDialog();
}
