// Stand-in for the update SDK's IMzUpdateResponse: the binder callback the update service answers through.
package com.meizu.update.iresponse;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMzUpdateResponse extends IInterface {

    void onDownloadResult(int code, Bundle bundle) throws RemoteException;

    void onInstallResult(int code, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IMzUpdateResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
