package com.meizu.flyme.flymebbs.widget;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Utils;

/**
 * Login prompt shown on a token error. Every show overload calls UserLogout before the dialog is
 * built, whatever the user later chooses.
 */
public class TokenErrorDialog {

    /**
     * Shared by every dialog this class builds and reset by each createDialog. onDismiss reads it
     * to tell the login button apart from every other way the dialog closes.
     */
    private static boolean isPositiveClick = false;

    private static AlertDialog createDialog(final Activity activity, final onLoginListener onLoginListener, final OnTokenErrorDialogClickListener onTokenErrorDialogClickListener, final boolean showTip){
        isPositiveClick = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        builder.setTitle(activity.getString(R.string.token_error_dialog_title));
        builder.setPositiveButton(activity.getString(R.string.flymebbs_login), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Set before dialog.dismiss() below so the dismiss listener sees it and skips the
                // negative callback.
                isPositiveClick = true;
                if(onTokenErrorDialogClickListener != null)
                    onTokenErrorDialogClickListener.onClickPositiveButton();

                AccountUtil.login(activity, new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author author) {
                        if(onLoginListener != null)
                            onLoginListener.onLoginSuccessed(author);
                    }

                    @Override
                    public void onLoginFailed(String message) {
                        if(onLoginListener != null)
                            onLoginListener.onLoginFailed(message);
                        // No notice is shown when showTip is false or the message is null, empty
                        // or "cancel". The caller's listener still receives every failure.
                        if(showTip && !TextUtils.isEmpty(message) && !message.equals("cancel")){
                            Utils.showNoticeDialog(activity, message);
                        }
                    }

                    @Override
                    public void onGetCodeSuccessed() {
                    }
                });
                // Login is started before dismissing. Its results arrive after the dialog is gone
                // and go only to the caller's listener.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getString(R.string.flymebbs_cancel),  new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dismiss listener below tells onClickNegativeButton, once.
                dialog.dismiss();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtils.d("onDismiss");
                // Runs for the negative button, a back-press cancel and any other close except
                // login: the one place that calls onClickNegativeButton (after onCancel).
                if(onTokenErrorDialogClickListener != null && !isPositiveClick){
                    onTokenErrorDialogClickListener.onClickNegativeButton();
                }
            }
        });


        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(onTokenErrorDialogClickListener != null)
                    onTokenErrorDialogClickListener.onCancel();
            }
        });

        return builder.create();
    }

    public static void show(final Activity activity, final onLoginListener onLoginListener, final boolean showTip){
        AccountUtil.UserLogout(activity);
        AlertDialog alertDialog = createDialog(activity, onLoginListener, null, showTip);
        alertDialog.show();
    }

    public static void show(final Activity activity, final boolean showTip){
        AccountUtil.UserLogout(activity);
        AlertDialog alertDialog = createDialog(activity, null, null, showTip);
        alertDialog.show();
    }

    public static void show(final Activity activity, final onLoginListener onLoginListener, final OnTokenErrorDialogClickListener onTokenErrorDialogClickListener, final boolean showTip){
        AccountUtil.UserLogout(activity);
        AlertDialog alertDialog = createDialog(activity, onLoginListener, onTokenErrorDialogClickListener, showTip);
        // Only this overload blocks closing by an outside touch. The others keep the dialog's
        // default.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    public interface OnTokenErrorDialogClickListener{
        void onClickPositiveButton();
        void onClickNegativeButton();
        void onCancel();
    }
}
