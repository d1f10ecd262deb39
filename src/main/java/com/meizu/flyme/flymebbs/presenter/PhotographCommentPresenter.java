/*
 * Declares the comment operations for one album, keyed by tid; paging takes a long cursor, and
 * praise calls carry a type and the comment's list position.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;

/**
 * Album comments: load, page, post, praise and dispraise.
 */
public interface PhotographCommentPresenter {
    void refreshComment(String tid);

    void onLoadMore(String tid, long cursor);

    void postComment(Activity activity, String tid, String replyCommentId, String text);

    void praiseComment(Context context, String commentId, int type, int position);

    void dispraiseComment(Context context, String commentId, int type, int position);

    void onDestroy();
}
