/*
 * Handles the result of an update check: on success it shows the update details in the stored
 * activity when an update exists or is required, or else, if toasts are enabled, signals the
 * handler with an empty message; cancel and failure are only logged.
 */
package com.meizu.flyme.flymebbs.interfaces;

import android.app.Activity;
import android.os.Handler;

import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.UpdateDisplayUtils;
import com.meizu.update.UpdateInfo;
import com.meizu.update.component.CheckListener;

public class CheckUpdateListenerImpl implements CheckListener {
    private Activity mActivity;
    private boolean mEnableToast;
    private Handler mUIHandler;
    /**
     * Result codes compared against the first argument of onCheckEnd; unknown codes fall to the
     * default branch and do nothing.
     */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_CANCEL = 1;
    public static final int CODE_FAIL = 2;
    private static final String TAG = "CheckUpdateListenerImpl";

    public CheckUpdateListenerImpl(Handler handler, Activity activity, boolean enableToast) {
        mActivity = activity;
        mUIHandler = handler;
        mEnableToast = enableToast;
    }

    @Override
    public void onCheckEnd(int i, final UpdateInfo updateInfo) {
        switch (i) {
            case CODE_FAIL:
                LogUtils.d(TAG, "CheckUpdateListenerImpl CheckListener.CODE_FAIL");
                break;
            case CODE_SUCCESS:
                LogUtils.d(TAG, "CheckUpdateListenerImpl CheckListener.CODE_SUCCESS");
                LogUtils.d("update_wxl", "check result---- need:" + updateInfo.mNeedUpdate + " " + updateInfo.mExistsUpdate + " " + updateInfo
                        .mVersionName + " " + updateInfo.mVerifyMode + " " + updateInfo.mDigest + " " + updateInfo.mSize);
                // Either flag is enough to show the update; the display runs through the handler's
                // post, on the handler's thread.
                if (updateInfo.mExistsUpdate || updateInfo.mNeedUpdate) {
                    mUIHandler.post(new Runnable() {
                        public void run() {
                            UpdateDisplayUtils.displayUpdateInfo(mActivity, updateInfo);
                        }
                    });
                } else if (mEnableToast) {
                    // message code for "no update available"
                    mUIHandler.sendEmptyMessage(34);
                }
                break;
            case CODE_CANCEL:
                LogUtils.d(TAG, "CheckUpdateListenerImpl CheckListener.CODE_CANCEL");
                break;
            default:
                break;
        }
    }
}
