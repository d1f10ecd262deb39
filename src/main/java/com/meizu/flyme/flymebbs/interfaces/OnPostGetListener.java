package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.Comment;
import com.meizu.flyme.flymebbs.bean.PostDetail;

import java.util.List;

/**
 * Post detail callbacks: the post with its comments, the post alone, a further page of comments,
 * the end of the comments, and failures.
 */
public interface OnPostGetListener {
    void onPostLoadSuccessListener(List<Comment> comments, List<Comment> wonderfulComments, PostDetail postDetail);

    void onPostDetailInfoSuccessedListener(PostDetail postDetail);

    void onReplyLoadSuccessListener(List<Comment> comments);

    void onLoadNoMoreCommentListener();

    void onLoadFailedListener(int code, String msg);

    void onLoadCommentFailedListener(int errorCode, String msg);
}
