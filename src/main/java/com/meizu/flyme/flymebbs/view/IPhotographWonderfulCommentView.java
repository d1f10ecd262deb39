/*
 * Declares the calls a wonderful album comment screen takes: list refreshes and appends, empty and
 * failure states, praise results per comment id, the publish dialog and its outcome, and network
 * tips.
 */
package com.meizu.flyme.flymebbs.view;

import java.util.List;
import com.meizu.flyme.flymebbs.bean.PhotoGraphComment;

/**
 * View callbacks for the wonderful album comment list.
 */
public interface IPhotographWonderfulCommentView {
    void refreshListView(List<PhotoGraphComment> list);

    void addListView(List<PhotoGraphComment> list);

    void onLoadFail();

    void hideListViewHeader();

    void hideListViewFooter();

    void onLoadNoMoreData();

    void showEmptyView(String tip);

    void onCommentPraiseSuccess(long commentId);

    void onCommentDispraiseSuccess(long commentId);

    void OnCommentSucceed(String tip);

    void OnCommentSucceedButIllegal(String tip);

    void OnCommentFailed(String tip);

    void showNoNetTip();

    void showNetErrorDialog();

    void hidePublishProgressDialog();

    void showPublishProgressDialog();
}
