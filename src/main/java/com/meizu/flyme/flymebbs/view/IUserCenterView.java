/*
 * Callbacks for the user-centre screen: an unread count, extra profile details such as group,
 * credits and check-in days, the logged-out and logged-in layouts, and showUserRegisterView with a
 * day count and the credits added.
 */
package com.meizu.flyme.flymebbs.view;

import com.meizu.flyme.flymebbs.bean.Author;

public interface IUserCenterView {

    public void setUnread(int count, boolean notice);

    public void showUserExtraInfo(String group, String credits, boolean isCheckIn, String days);

    public void showUserLoginBeforeView();

    public void showUserLoginAfterView(Author author);

    public void showUserRegisterView(String days, int addedCredits);
}
