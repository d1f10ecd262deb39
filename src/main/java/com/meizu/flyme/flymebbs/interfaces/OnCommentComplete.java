package com.meizu.flyme.flymebbs.interfaces;

/**
 * Result of posting a comment: success (with the gold earned), accepted but held for review, or
 * failure with the server code.
 */
public interface OnCommentComplete {
    void OnCommentSucceed(String gold);

    void OnCommentSucceedButIllegal(String msg);

    void OnCommentFailed(int code, String msg);
}
