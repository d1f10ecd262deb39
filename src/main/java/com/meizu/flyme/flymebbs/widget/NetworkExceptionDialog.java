/*
 * Shows an alert telling the user a request failed on the network, with one button that dismisses
 * it. The dialog is built on the first show and reused by later ones, so the same instance serves
 * every failure reported through this object.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.meizu.flyme.flymebbs.R;

/**
 * Tells the user a request failed on the network and that it can be tried again.
 */
public class NetworkExceptionDialog {

    private Context mContext;
    private AlertDialog mDialog;

    public NetworkExceptionDialog(Context context) {
        mContext = context;
    }

    public void show() {
        // Built lazily, so constructing this object costs nothing until a failure is shown; the
        // Context must still be able to show a dialog at that point.
        if (mDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
            builder.setTitle(R.string.network_exception_dialog_title);
            builder.setMessage(R.string.network_exception_dialog_message);
            builder.setPositiveButton(R.string.network_exception_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mDialog = builder.create();
        }
        // While the dialog is already visible a further call does nothing, so several failures in
        // a row leave one dialog open.
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }
}
