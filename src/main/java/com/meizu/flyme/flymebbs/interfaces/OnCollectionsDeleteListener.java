package com.meizu.flyme.flymebbs.interfaces;

import java.util.List;

/**
 * Result of removing collections: the removed items, or the server code and message.
 */
public interface OnCollectionsDeleteListener {
    void onDeleteSuccessed(List deleteList);

    void onDeleteFailed(int errorCode, String errorMsg);
}
