package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.MyMessageList;

/**
 * Message list loaded and stored, or the failure code and message.
 */
public interface OnMyMessageListener {
    void onGetMyMessageSuccessed(MyMessageList myMessageList);

    void onGetMyMessageFailed(int code, String message);
}
