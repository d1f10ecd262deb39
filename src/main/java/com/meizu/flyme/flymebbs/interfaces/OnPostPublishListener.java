/*
 * Success carries the new tid and added credits; the held case carries the tid and a server
 * message.
 */
package com.meizu.flyme.flymebbs.interfaces;

/**
 * Result of publishing a new topic.
 */
public interface OnPostPublishListener {
    void onPostPublishSuccessed(String tid, String addedCredits);

    void onPostPublishSuccessedButIllegal(String tid, String message);

    void onPostPublishFailed(int errorCode, String errorMessage);
}
