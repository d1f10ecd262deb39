/*
 * Callbacks a friend-profile screen implements to receive the loaded profile, a follow failure
 * with its code and message, and the current follow state.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.FriendInfo;

public interface IFriendInfoView {

    public void showFriendInfo(FriendInfo info);

    public void followFail(int code, String message);

    public void setFollowStatus(boolean isFollowing);

}
