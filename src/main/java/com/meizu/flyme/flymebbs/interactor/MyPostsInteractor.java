package com.meizu.flyme.flymebbs.interactor;

/**
 * Threads started by the user (cached) or by another user (not cached).
 */
public interface MyPostsInteractor {
    void getMyPostLastData(String accesstoken, boolean isOffline);

    void getFriendPostLastData(String accesstoken, String friend_id);

    void getMyPostMoreData(String accesstoken, String last_position, boolean isOffline);

    void getFriendMoreData(String accesstoken, String last_position, String friend_id);

    void cancelDataRequest();
}
