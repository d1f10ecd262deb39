/*
 * Declares the wonderful-comment operations keyed by gallery id; unlike the plain comment list,
 * paging takes an int page index and praise takes only the comment id.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;

/**
 * Wonderful album comments: load, page, reply, praise and dispraise.
 */
public interface PhotographWonderfulCommentPresenter {
    void postComment(Activity activity, String tid, String replyCommentId, String text);

    void refreshComment(String galleryId);

    void onLoadMore(String galleryId, int pageIndex);

    void praiseComment(Context context, String commentId);

    void dispraiseComment(Context context, String commentId);

    void onDestroy();
}
