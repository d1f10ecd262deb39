package com.meizu.flyme.flymebbs.interfaces;

/**
 * Daily check-in result: the continuous days and the credits added, or a failure.
 */
public interface OnUserRegisterCallback {
    void OnUserRegisterFailed();

    void OnUserRegisterFailed(int errorCode, String msg);

    void OnUserRegisterSuccessed(String registerDays, int addedCredits);
}
