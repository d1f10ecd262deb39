// Stand-in for the update SDK's UpdatePushManager: keeps the version the user chose to skip.
package com.meizu.update.push;

import android.content.Context;
import android.content.SharedPreferences;

public class UpdatePushManager {
    private static final String PREFS = "mz_update_sdk";
    private static final String KEY_SKIP_VERSION = "skip_version";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** An empty or null name clears the skipped version. */
    public static void saveSkipVersion(Context context, String versionName) {
        prefs(context).edit().putString(KEY_SKIP_VERSION, versionName == null ? "" : versionName).apply();
    }

    public static String getSkipVersion(Context context) {
        return prefs(context).getString(KEY_SKIP_VERSION, "");
    }
}
