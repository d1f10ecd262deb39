package com.meizu.flyme.flymebbs.interfaces;

/**
 * Results of collecting a post and of cancelling the collection.
 */
public interface OnPostCollectedCallback {
    void onCollectedSuccessed();

    void onCollectedFailed(int code, String msg);

    void onCollectedCancelSuccessed();

    void onCollectedCancelFailed(int code, String msg);
}
