// Stand-in for the update SDK's MzUpdateResponse: wraps the caller's IMzUpdateResponse for the service.
package com.meizu.update.iresponse;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

public class MzUpdateResponse {
    private static final String TAG = "MzUpdateResponse";
    private final IMzUpdateResponse mResponse;

    public MzUpdateResponse(IMzUpdateResponse response) {
        mResponse = response;
    }

    public void onDownloadResult(int code, Bundle bundle) {
        try {
            if (mResponse != null) {
                mResponse.onDownloadResult(code, bundle);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "onDownloadResult", e);
        }
    }

    public void onInstallResult(int code, Bundle bundle) {
        try {
            if (mResponse != null) {
                mResponse.onInstallResult(code, bundle);
            }
        } catch (RemoteException e) {
            Log.w(TAG, "onInstallResult", e);
        }
    }
}
