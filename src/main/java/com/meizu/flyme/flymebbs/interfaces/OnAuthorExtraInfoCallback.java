package com.meizu.flyme.flymebbs.interfaces;

/**
 * Reports the unread message count and the user's group, credits, check-in flag and check-in days.
 */
public interface OnAuthorExtraInfoCallback {

    void onUnreadGet(int unreadMsgCount, boolean hasNewMessage);

    void onUserExtraInfoGetSuccessed(String group, String credits, boolean
            isCheckIn, String days);

    void onGroupAndCoinFailed(int retCode, String retMsg);
}
