/*
 * Shows an update prompt built from an UpdateInfo, and onClick routes its three buttons to ignore,
 * later and update. initDialog must run before show or any button handler, because it is what
 * creates mDialog. The update button passes a wrapper around the mResponse stub to
 * MzUpdateComponentService.requestDownload. Download results come back through that stub and are
 * reposted to the main looper. A result code of 0 then asks the service to install the file named
 * by the bundle's apk_path. The ignore button saves the version name as skipped before closing the
 * dialog.
 */
package com.meizu.flyme.flymebbs.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.update.UpdateInfo;
import com.meizu.update.check.CheckInterval;
import com.meizu.update.iresponse.IMzUpdateResponse;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.push.UpdatePushManager;
import com.meizu.update.service.MzUpdateComponentService;
import com.meizu.update.usage.UpdateUsageCollector;
import com.meizu.update.util.WidgetHelper;

public class UpdateDialog implements View.OnClickListener {
    /**
     * Created only in initDialog; show, ignore, later and update dereference it, so calling any of
     * them first throws NullPointerException.
     */
    private AlertDialog mDialog;
    private UpdateInfo mUpdateInfo;
    private ProgressDialog mWaitDialog;
    private Context mContext;
    /**
     * Set to true when the user cancels the wait dialog.
     */
    private boolean mCanceled;
    public UpdateDialog(Activity context, UpdateInfo info){
        mUpdateInfo = info;
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view whose id is not one of the three buttons do nothing.
        switch(v.getId()) {
            case R.id.ignore:
                ignore();
                break;
            case R.id.update:
                update();
                break;
            case R.id.later:
                later();
                break;
        }
    }

    /**
     * Binder stub handed to the update service through MzUpdateResponse; its callbacks can run off
     * the main thread, so download results are reposted to the main looper.
     */
    private IMzUpdateResponse mResponse = new IMzUpdateResponse.Stub() {

        @Override
        public void onInstallResult(int arg0, Bundle arg1) throws RemoteException {

        }

        @Override
        public void onDownloadResult(final int code, final Bundle bundle) throws RemoteException {
            // A fresh Handler bound to the main looper moves the result onto the UI thread, and
            // posts run in arrival order.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleDownloadResult(code, bundle);
                }
            });
        }
    };

    /**
     * Only code 0 is handled, and every other code is ignored; for code 0 the bundle must be
     * non-null, since it is read without a check.
     */
    private void handleDownloadResult(final int code, final Bundle bundle) {
        switch (code) {
            // download finished, install the downloaded package
            case 0:
                String filePath = bundle.getString("apk_path");
                MzUpdateComponentService.requestInstall(mContext, mUpdateInfo, filePath, null);
                break;
        }
    }

    void ignore(){
        // The skip is keyed by the version name, so a later release with a different name is
        // offered again.
        UpdatePushManager.saveSkipVersion(mContext, mUpdateInfo.mVersionName);
        mDialog.dismiss();
    }
    void later(){
        mDialog.dismiss();
    }
    void update(){
        MzUpdateResponse response = new MzUpdateResponse(mResponse);
        MzUpdateComponentService.requestDownload(mContext, mUpdateInfo, response);
        // The prompt closes right away; from here on, progress arrives only through mResponse.
        mDialog.dismiss();
    }

    /**
     * When isDownloading is true, the ignore and later buttons are hidden and the dialog cannot be
     * dismissed by back or an outside touch, so update is the only way out; the last check time is
     * also recorded.
     */
    public void initDialog(boolean isDownloading) {
        mWaitDialog = WidgetHelper.getWaitDialog(mContext);
        mWaitDialog.setMessage(mContext.getString(R.string.mzuc_downloading));

        // Cancelling the wait dialog logs a Download_Del usage event with the version name, then
        // asks the service to cancel the download.
        mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                mCanceled = true;
                UpdateUsageCollector.getInstance(mContext)
                        .onLog(UpdateUsageCollector.UpdateAction.Download_Del, mUpdateInfo.mVersionName);
                cancelDownload();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_update,null);


        mDialog = new AlertDialog.Builder(mContext, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs)
                .setIcon(R.drawable.back)
                .setView(layout)
                .create();
        Button ignore = (Button) layout.findViewById(R.id.ignore);
        Button later = (Button) layout.findViewById(R.id.later);
        Button update = (Button) layout.findViewById(R.id.update);
        ignore.setOnClickListener(this);
        later.setOnClickListener(this);
        update.setOnClickListener(this);
        // In English the three buttons are forced to 60 dp, converted to pixels by DensityUtil;
        // requestLayout makes the new heights take effect.
        if (Utils.isEN(mContext)) {
            ignore.getLayoutParams().height = DensityUtil.dip2px(mContext, 60);
            later.getLayoutParams().height = DensityUtil.dip2px(mContext, 60);
            update.getLayoutParams().height = DensityUtil.dip2px(mContext, 60);
            ignore.requestLayout();
            later.requestLayout();
            update.requestLayout();
        }
        TextView title = (TextView) layout.findViewById(R.id.title);
        TextView size = (TextView) layout.findViewById(R.id.size);
        TextView description = (TextView) layout.findViewById(R.id.description);
        description.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Appends to the text the layout already gives the title, so a version name of "3.1" is
        // added after that text.
        title.setText(title.getText()+mUpdateInfo.mVersionName);
        size.setText(size.getText()+mUpdateInfo.mSize);
        // The description shows the dialog_update_size string, the size, a CRLF and then the
        // release notes; the scrolling movement method set above lets long notes scroll inside the
        // TextView.
        description.setText(mContext.getResources().getString(R.string.dialog_update_size)+mUpdateInfo.mSize+"\r\n"+mUpdateInfo.mVersionDesc);
        if(isDownloading){
            layout.findViewById(R.id.ignore).setVisibility(View.GONE);
            layout.findViewById(R.id.later).setVisibility(View.GONE);
            CheckInterval.markLastCheckUpdateTime(mContext);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void show(){
        mDialog.show();
    }
    private void showWaitDialog() {
        if (mWaitDialog != null) {
            mWaitDialog.show();
        }
    }

    /**
     * Dismisses only if the dialog is showing, and any exception thrown by dismiss is discarded.
     */
    private void dismissWaitDialog() {
        try {
            if (mWaitDialog != null && mWaitDialog.isShowing()) {
                mWaitDialog.dismiss();
            }
        } catch (Exception e) {}
    }

    private void cancelDownload() {
        MzUpdateComponentService.requestCancelDownload(mContext);
    }
}
