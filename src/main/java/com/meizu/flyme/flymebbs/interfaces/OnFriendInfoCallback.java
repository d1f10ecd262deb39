/*
 * Callbacks for following a user and loading a friend's profile, each with success and failure.
 */
package com.meizu.flyme.flymebbs.interfaces;

import com.meizu.flyme.flymebbs.bean.FriendInfo;

public interface OnFriendInfoCallback {

    void followSuccess(boolean followed);

    void followFail(int errorCode, String msg);

    void getFriendInfoSuccess(FriendInfo user);

    void getFriendInfoError(String string);
}
