/*
 * Keeps one alert dialog per instance, built on first use and reused afterwards. Its positive
 * button dismisses it and opens the wireless settings through the Context passed in, and its
 * negative button only dismisses it.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.meizu.flyme.flymebbs.R;

/**
 * Tells the user there is no network and offers to open the system's network settings.
 */
public class NetworkSettingDialog {

    private Context mContext;
    private AlertDialog mDialog;

    public NetworkSettingDialog(Context context) {
        mContext = context;
    }

    /**
     * Built on the first call; a dialog already on screen is not shown twice.
     */
    public void show() {
        // The builder runs only once per instance, so later calls show the same dialog with the
        // same Context and listeners.
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
            builder.setTitle(R.string.network_setting_dialog_title);
            builder.setMessage(R.string.network_setting_dialog_message);
            builder.setPositiveButton(R.string.network_setting_dialog_settings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openNetworkSettings();
                }
            });
            builder.setNegativeButton(R.string.flymebbs_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mDialog = builder.create();
        }
        // Calling show twice in a row leaves a single visible dialog.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    private void openNetworkSettings() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // Starting an activity from a Context that is not an Activity, such as the application
        // context, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            mContext.startActivity(intent);
        }
    }
}
