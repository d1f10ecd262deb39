package com.meizu.flyme.flymebbs.interfaces;

/**
 * Results of praising (action 1) or dispraising (action 2) a comment.
 */
public interface OnCommentActionCallback {
    void onPraiseSuccessed(long commentId, int type, int position);

    void onPraiseFailed(long commentId, int code, String msg);

    void onDispraiseSuccessed(long commentId, int type, int position);

    void onDispraiseFailed(long commentId, int code, String msg);
}
