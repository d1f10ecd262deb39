/*
 * Declares the post detail operations: commenting with images, praising comments by type and
 * position, loading a post from a last pid, setting the collected and favour states, downloading
 * attachments and teardown.
 */
package com.meizu.flyme.flymebbs.presenter;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * Contract for the post detail screen.
 */
public interface PostDetailPresenter {
    void postComment(Activity activity, String tid, String replyPid, String text, List<String> images);

    void praiseComment(Context context, String commentId, int type, int position);

    void dispraiseComment(Context context, String commentId, int type, int position);

    void refreshPost(String tid, long last_pid, boolean getPostInfo);

    void refreshPostInfo(String tid);

    void setPostCollected(String tid, int state);

    void setPostFavour(String tid, int state);

    void resetLoadState();

    void downloadAttachment(String aid);

    void onDestroy();
}
