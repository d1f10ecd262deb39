/*
 * Declares the calls of the wonderful album comments screen. It can load a page of comments for a
 * tid, post a reply, praise or dispraise one comment, and cancel outstanding requests. Only the
 * action calls take a callback.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;

/**
 * Wonderful album comments: list, reply, praise and dispraise.
 */
public interface PhotographWonderfulCommentInteractor {
    void postComment(Activity activity, String tid, String replyCommentId, String content, String source, OnCommentComplete onCommentComplete);

    /**
     * Takes no callback.
     */
    void getPostComemntData(String tid, int page, String accessToken);

    void postPraise(String accessToken, String commentId, OnCommentActionCallback callback);

    void postDispraise(String accessToken, String commentId, OnCommentActionCallback callback);

    void cancelDataRequest();
}
