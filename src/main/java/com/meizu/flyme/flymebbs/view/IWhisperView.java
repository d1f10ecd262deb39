/*
 * Declares the calls a message thread screen takes: loaded messages, newer messages, send results
 * paired with their WhisperMessage, failures, logging in again, and scrolling to the bottom
 * smoothly or at once.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.WhisperMessage;
import com.meizu.flyme.flymebbs.bean.WhisperMessageList;

/**
 * View callbacks of a private or system message thread.
 */
public interface IWhisperView {
    public void loginAndRefresh();

    public void OnGetWhisperFailed(String error);

    public void OnSendWhisperFailed(String error, WhisperMessage whisperMessage);

    public void OnGetWhisperSuccessed(WhisperMessageList whisperMessageList);

    public void OnGetLatestWhisperSuccessed(WhisperMessageList whisperMessageList);

    /**
     * The new id comes with the sent message so the locally shown entry can take the id the send
     * produced.
     */
    public void OnSendWhisperSuccessed(String message, WhisperMessage whisperMsg, long newId);

    public void smoothToBottom();

    public void scrollToBottom();
}
