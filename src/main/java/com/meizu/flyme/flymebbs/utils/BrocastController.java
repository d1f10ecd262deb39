package com.meizu.flyme.flymebbs.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Sends the app's own broadcasts. A user data change (login, logout) is received by the screens
 * registered through AccountUtil.registerUserChanger.
 */
public class BrocastController {

    public static final String ACTION_USER_DATA_CHANGE = "com.meizu.flyme.flymebbs.USER_DATA_CHANGE";

    public static void sendUserDataChangeBroadcast(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(ACTION_USER_DATA_CHANGE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
