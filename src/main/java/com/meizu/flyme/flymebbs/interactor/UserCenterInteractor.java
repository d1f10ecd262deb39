package com.meizu.flyme.flymebbs.interactor;

import com.meizu.flyme.flymebbs.interfaces.OnUserRegisterCallback;

/**
 * User centre requests: code for token and profile, unread count, group and coins, daily check-in.
 */
public interface UserCenterInteractor {
    void getAccessTokenAndAuthorInfo(String code);

    void getUnread(String accessToken);

    void getGroupAndGoldCoins(String accessToken);

    void getRegisterDays(OnUserRegisterCallback callback);

    void onDestory();
}
