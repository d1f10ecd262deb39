package com.meizu.flyme.flymebbs.utils;

import android.app.Activity;
import android.os.Handler;

import com.meizu.flyme.flymebbs.interfaces.CheckUpdateListenerImpl;
import com.meizu.update.service.MzUpdateComponentService;

/**
 * Version checks through the update service; the answer goes to CheckUpdateListenerImpl, which
 * posts any UI work to the given handler.
 */
public class UpdateUtils {

    /** Automatic check (at most once per check interval). */
    public static void checkAndUpdate(Handler handler, Activity activity, boolean enableToast) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MzUpdateComponentService.checkUpdate(activity,
                new CheckUpdateListenerImpl(handler, activity, enableToast));
    }

    /** Check the user asked for: always runs. */
    public static void checkAndUpdateManual(Handler handler, Activity activity, boolean enableToast) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        MzUpdateComponentService.checkUpdateManual(activity,
                new CheckUpdateListenerImpl(handler, activity, enableToast));
    }
}
