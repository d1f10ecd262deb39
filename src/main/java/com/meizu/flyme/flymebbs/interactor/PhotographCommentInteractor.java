/*
 * Declares album comment work: posting a comment against targetId and replyCommentId with
 * completion reported to OnCommentComplete, praise and dispraise that carry the row position with
 * their callback, paging comments after lastPosition, and cancelDataRequest.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;

/**
 * Album comments: list, post, praise and dispraise.
 */
public interface PhotographCommentInteractor {
    void postPhotographComment(Activity activity, String targetId, String replyCommentId, String content, String source, OnCommentComplete onCommentComplete);

    void postPraise(String accessToken, String commentId, int type, int position, OnCommentActionCallback callback);

    void postDispraise(String accessToken, String commentId, int type, int position, OnCommentActionCallback callback);

    void getPhotographComemntData(String targetId, long lastPosition, String accessToken);

    void cancelDataRequest();
}
