package com.meizu.flyme.flymebbs.interactor;

/**
 * Replies written by the user (cached) or by another user (not cached).
 */
public interface MyReplyInteractor {
    void getMyReplyLastData(String access_token, boolean useCache);

    void getReplyLastData(String access_token, String view_uid);

    void getMyReplyMoreData(String access_token, String lastPostion, boolean useCache);

    void getReplyMoreData(String access_token, String lastPostion, String view_uid);

    void cancelRequest();
}
