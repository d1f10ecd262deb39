package com.meizu.flyme.flymebbs.presenter;

/**
 * Contract of the message list.
 */
public interface MyMessagePresenter {
    public void getMyMessage(String uid, String accessToken);
}
