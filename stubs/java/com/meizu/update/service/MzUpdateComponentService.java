// Stand-in for the update SDK's MzUpdateComponentService: version check, download and install requests.
package com.meizu.update.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.meizu.update.UpdateInfo;
import com.meizu.update.check.CheckInterval;
import com.meizu.update.component.CheckListener;
import com.meizu.update.iresponse.MzUpdateResponse;
import com.meizu.update.push.UpdatePushManager;

import java.io.File;

/**
 * The update server is another program's service. This stand-in answers every check with "no newer
 * version" unless a test has set the version it should report with setServerUpdateInfo.
 */
public class MzUpdateComponentService {
    public static final int DOWNLOAD_SUCCESS = 0;
    public static final int DOWNLOAD_FAILED = 1;

    private static UpdateInfo sServerUpdateInfo;

    /** What the next checks report; null means "no newer version". */
    public static synchronized void setServerUpdateInfo(UpdateInfo info) {
        sServerUpdateInfo = info;
    }

    /**
     * Automatic check: runs at most once per CheckInterval, and reports a version the user chose to
     * skip as no update unless it is a forced one. Answers on the caller's thread.
     */
    public static void checkUpdate(Context context, CheckListener listener) {
        if (!CheckInterval.isCheckTime(context)) {
            listener.onCheckEnd(CheckListener.CODE_CANCEL, null);
            return;
        }
        CheckInterval.markLastCheckUpdateTime(context);
        UpdateInfo info = currentInfo();
        String skip = UpdatePushManager.getSkipVersion(context);
        if (info.mExistsUpdate && !info.mNeedUpdate && !TextUtils.isEmpty(skip)
                && skip.equals(info.mVersionName)) {
            info.mExistsUpdate = false;
        }
        listener.onCheckEnd(CheckListener.CODE_SUCCESS, info);
    }

    /** Check asked for by the user: always answers, skipped version included. */
    public static void checkUpdateManual(Context context, CheckListener listener) {
        listener.onCheckEnd(CheckListener.CODE_SUCCESS, currentInfo());
    }

    private static synchronized UpdateInfo currentInfo() {
        UpdateInfo info = new UpdateInfo();
        if (sServerUpdateInfo != null) {
            info.mNeedUpdate = sServerUpdateInfo.mNeedUpdate;
            info.mExistsUpdate = sServerUpdateInfo.mExistsUpdate;
            info.mVersionName = sServerUpdateInfo.mVersionName;
            info.mVersionDesc = sServerUpdateInfo.mVersionDesc;
            info.mSize = sServerUpdateInfo.mSize;
            info.mVerifyMode = sServerUpdateInfo.mVerifyMode;
            info.mDigest = sServerUpdateInfo.mDigest;
        }
        return info;
    }

    /** There is no update server to download from here, so the download is answered as failed. */
    public static void requestDownload(Context context, UpdateInfo info, MzUpdateResponse response) {
        Bundle bundle = new Bundle();
        bundle.putString("version_name", info == null ? null : info.mVersionName);
        if (response != null) {
            response.onDownloadResult(DOWNLOAD_FAILED, bundle);
        }
    }

    /** Nothing is ever downloading in this stand-in, so there is nothing to stop. */
    public static void requestCancelDownload(Context context) {
    }

    /** Hands the downloaded package to the system installer. */
    public static void requestInstall(Context context, UpdateInfo info, String apkPath, MzUpdateResponse response) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            if (response != null) {
                response.onInstallResult(1, null);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (response != null) {
            response.onInstallResult(0, null);
        }
    }
}
