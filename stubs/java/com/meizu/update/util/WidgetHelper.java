// Stand-in for the update SDK's WidgetHelper: builds the SDK's dialogs.
package com.meizu.update.util;

import android.app.ProgressDialog;
import android.content.Context;

public class WidgetHelper {

    /** A cancelable, indeterminate progress dialog; the caller sets the message. */
    public static ProgressDialog getWaitDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
