package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Author;

/**
 * View callbacks for the user center's logged-out, logged-in and register states.
 */
public interface IUserCenterView {

    public void setUnread(int count, boolean notice);

    public void showUserExtraInfo(String banner, String signature, boolean isFollowed, String group);

    public void showUserLoginBeforeView();

    public void showUserLoginAfterView(Author author);

    public void showUserRegisterView(String uid, int events);
}
