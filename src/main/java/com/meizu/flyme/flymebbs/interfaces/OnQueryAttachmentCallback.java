package com.meizu.flyme.flymebbs.interfaces;

/**
 * Result of asking the server for an attachment's file name and download URL.
 */
public interface OnQueryAttachmentCallback {
    void onQueryAttachmentSuccessed(String fileName, String url);

    void onQueryAttachmentFailed(int errorCode, String msg);
}
