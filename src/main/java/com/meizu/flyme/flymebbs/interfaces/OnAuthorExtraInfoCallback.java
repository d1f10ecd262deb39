package com.meizu.flyme.flymebbs.interfaces;

/**
 * Reports the unread message count and the user's coin, group, admin flag and ban time.
 */
public interface OnAuthorExtraInfoCallback {

    void onUnreadGet(int unreadMsgCount, boolean showToast);

    void onUserExtraInfoGetSuccessed(String coin, String group, boolean
            isGroupAdmin, String bannedOperatedTime);

    void onGroupAndCoinFailed(int retCode, String retMsg);
}
