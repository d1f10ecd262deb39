/*
 * Declares the post detail screen's requests. These load the post with its comments and further
 * reply pages, post a comment with images, and praise or dispraise a comment. They also collect or
 * praise the post and undo either, and resolve an attachment's download URL. Each action reports
 * through the callback passed to it, while the two loaders take none. cancelDataRequest is the
 * call for stopping pending work.
 */
package com.meizu.flyme.flymebbs.interactor;

import android.app.Activity;
import android.content.Context;

import com.meizu.flyme.flymebbs.interfaces.OnCommentActionCallback;
import com.meizu.flyme.flymebbs.interfaces.OnCommentComplete;
import com.meizu.flyme.flymebbs.interfaces.OnPostCollectedCallback;
import com.meizu.flyme.flymebbs.interfaces.OnPostFavourCallback;
import com.meizu.flyme.flymebbs.interfaces.OnQueryAttachmentCallback;

import java.util.List;

/**
 * Network and cache work of the post detail screen.
 */
public interface PostDetailInteractor {
    void getPostDetailData(Context context, String tip, boolean isFirst, boolean isReloadComment, String accessToken);

    void postComment(Activity activity, String tid, String replyPid, String text, List<String> images, String model, OnCommentComplete listener);

    /**
     * type and position match, in type and order, the last two arguments of
     * OnCommentActionCallback's success methods.
     */
    void postPraise(String token, String id, int type, int position, OnCommentActionCallback onCommentActionCallback);

    void postDispraise(String token, String id, int type, int position, OnCommentActionCallback onCommentActionCallback);

    /**
     * Loads a further reply page, keyed by a long id where the main loader takes a String.
     */
    void getPostDetailReplyData(Context context, String tip, long id, String accessToken);

    void postCollected(String token, String id, OnPostCollectedCallback onPostCollectedCallback);

    void postCollectedCancel(String token, String id, OnPostCollectedCallback onPostCollectedCancleCallback);

    void postFavour(String token, String id, OnPostFavourCallback onPostFavourCallback);

    void postFavourCancel(String token, String id, OnPostFavourCallback onPostFavourCallback);

    void queryAttachmentUrl(String token, String id, OnQueryAttachmentCallback onQueryAttachmentCallback);

    void cancelDataRequest();
}
