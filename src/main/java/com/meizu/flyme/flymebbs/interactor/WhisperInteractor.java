package com.meizu.flyme.flymebbs.interactor;

import com.meizu.flyme.flymebbs.bean.WhisperMessage;

/**
 * Private thread with one user, the system thread, and sending a message.
 */
public interface WhisperInteractor {
    void getSystemWhisper(int unreadCount);

    void getWhisper(String uidString, String lastPosition);

    void getWhisperLatest(String uidString, String lastPosition);

    void sendWhisper(String uidString, WhisperMessage message);
}
