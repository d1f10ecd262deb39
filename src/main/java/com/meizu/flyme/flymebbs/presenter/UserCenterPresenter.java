/*
 * Declares the user-center actions: loading author info, group and gold coins, unread recalls,
 * registration days, and teardown.
 */
package com.meizu.flyme.flymebbs.presenter;

public interface UserCenterPresenter {
	public void getAccessTokenAndAuthorInfo(String accessToken);
	public void getGroupAndGoldCoins(String accessToken);
	public void getUnreadRecall(String accessToken);
	public void showRegisterDays();
	
	public void onDestroy();
}
