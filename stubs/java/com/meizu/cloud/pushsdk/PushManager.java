// Stand-in for the push SDK's PushManager: push is another program's service, so registering only keeps state.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    private static String sAppId;
    private static String sAppKey;
    private static String sPackageName;

    /** Registers with the app id and key given earlier (none if never given). */
    public static synchronized void register(Context context) {
        sPackageName = context.getPackageName();
    }

    public static synchronized void register(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
        sPackageName = context.getPackageName();
    }
}
