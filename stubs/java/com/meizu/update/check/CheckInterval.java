// Stand-in for the update SDK's CheckInterval: remembers when the last automatic check ran.
package com.meizu.update.check;

import android.content.Context;
import android.content.SharedPreferences;

public class CheckInterval {
    static final String PREFS = "mz_update_sdk";
    private static final String KEY_LAST_CHECK = "last_check_update_time";
    /** Automatic checks run at most once a day. */
    public static final long INTERVAL = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void markLastCheckUpdateTime(Context context) {
        prefs(context).edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply();
    }

    public static void clearLastCheckUpdateTime(Context context) {
        prefs(context).edit().remove(KEY_LAST_CHECK).apply();
    }

    /** True when no automatic check ran within INTERVAL (or the clock went back). */
    public static boolean isCheckTime(Context context) {
        long last = prefs(context).getLong(KEY_LAST_CHECK, 0);
        long now = System.currentTimeMillis();
        return last == 0 || now < last || now - last >= INTERVAL;
    }
}
