package com.meizu.flyme.flymebbs.utils;

import android.app.Activity;

import com.meizu.flyme.flymebbs.widget.UpdateDialog;
import com.meizu.update.UpdateInfo;

public class UpdateDisplayUtils {

    /**
     * Shows the update dialog for a found version, unless the screen is going away. A forced
     * update (mNeedUpdate) offers only the update button.
     */
    public static void displayUpdateInfo(Activity activity, UpdateInfo info) {
        if (activity == null || info == null || activity.isFinishing()) {
            return;
        }
        UpdateDialog dialog = new UpdateDialog(activity, info);
        dialog.initDialog(info.mNeedUpdate);
        dialog.show();
    }
}
