package com.meizu.flyme.flymebbs.presenter;

import com.meizu.flyme.flymebbs.bean.WhisperMessage;

/**
 * Contract of a private or system message thread.
 */
public interface WhisperPresenter {
    public void getWhisper(String uid, String lastPosition);

    public void getSystemWhisper(int unreadCount);

    public void getWhisperLatest(String uid, String lastPosition);

    public void sendWhisper(String uid, WhisperMessage message);
}
