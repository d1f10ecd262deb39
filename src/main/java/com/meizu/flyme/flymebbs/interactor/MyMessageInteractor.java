package com.meizu.flyme.flymebbs.interactor;

/**
 * Loads the message list (conversations, system notice, new like count) of a user.
 */
public interface MyMessageInteractor {
    void getMyMessage(String uid, String accessToken);
}
