// Stand-in for the offer SDK (libzurich): a download listener that can live in another process
// (an IInterface, kept in a RemoteCallbackList). Stub gives a local listener its binder.
package com.lanvavik.libzurich;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadListener2 extends IInterface {
    /** result: 1 success, -1 download failed, -2 bad HTTP response. */
    void onDownloadFinished(String url, String file, int result) throws RemoteException;

    abstract class Stub extends Binder implements DownloadListener2 {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
