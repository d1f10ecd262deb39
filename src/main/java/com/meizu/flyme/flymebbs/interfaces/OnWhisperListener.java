/*
 * Receives a thread's page or its latest messages, and load failures tagged with the thread's uid.
 * Send results hand back the uid and the message itself, and a success adds a long id.
 */
package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.WhisperMessage;
import com.meizu.flyme.flymebbs.bean.WhisperMessageList;

/**
 * Private and system message results. uidTag is "-1" for the system thread.
 */
public interface OnWhisperListener {
    void OnGetWhisperSuccessed(WhisperMessageList whisperMessageList);

    void OnGetLatestWhisperSuccessed(WhisperMessageList whisperMessageList);

    void OnGetWhisperFailed(int code, String message, String uidTag);

    void OnSendWhisperSuccessed(String uid, WhisperMessage message, long id);

    void OnSendWhisperFailed(int code, String message, String uid, WhisperMessage whisperMessage);
}
