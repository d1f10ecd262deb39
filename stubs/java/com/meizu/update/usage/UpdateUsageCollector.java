// Stand-in for the update SDK's UpdateUsageCollector: logs update events (no statistics service here).
package com.meizu.update.usage;

import android.content.Context;
import android.util.Log;

public class UpdateUsageCollector {
    private static final String TAG = "UpdateUsageCollector";
    private static UpdateUsageCollector sInstance;

    public enum UpdateAction {
        Download_Del
    }

    private UpdateUsageCollector(Context context) {
    }

    public static synchronized UpdateUsageCollector getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UpdateUsageCollector(context);
        }
        return sInstance;
    }

    public void onLog(UpdateAction action, String versionName) {
        Log.d(TAG, action + " " + versionName);
    }
}
