package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;

/**
 * Contract for the list of all wonderful comments of a post.
 */
public interface PostWonderfulCommentPresenter {
    void postComment(Activity activity, String tid, String replyPid, String text);

    void refreshComment(String topicID);

    void onLoadMore(String topicID, int page);

    void downloadAttachment(String attachmentID);

    void praiseComment(Context context, String commentID);

    void dispraiseComment(Context context, String commentID);

    void onDestroy();
}
