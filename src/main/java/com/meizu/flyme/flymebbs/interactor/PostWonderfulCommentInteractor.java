/*
 * Declares the wonderful comments screen's requests. These page through a post's comments, reply
 * with a device model string, praise or dispraise a comment, and resolve an attachment's URL. Each
 * action reports through its own callback.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;

import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnQueryAttachmentCallback;

/**
 * Network work of the wonderful-comments screen.
 */
public interface PostWonderfulCommentInteractor {
    void postComment(Activity activity, String tid, String replyPid, String text, String model, OnCommentComplete onCommentComplete);

    /**
     * The comment loader takes no callback.
     */
    void getPostComemntData(String postId, int page, String accessToken);

    void postPraise(String accessToken, String comment_id, OnCommentActionCallback onCommentActionCallback);

    void postDispraise(String accessToken, String commentId, OnCommentActionCallback onCommentActionCallback);

    void cancelDataRequest();

    void queryAttachmentUrl(String accessToken, String attachId, OnQueryAttachmentCallback onQueryAttachmentCallback);
}
