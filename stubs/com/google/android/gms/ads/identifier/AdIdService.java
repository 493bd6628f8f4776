// Stand-in for the device's advertising-id service (a Google Play services component, bound with
// the action com.google.android.gms.ads.identifier.service.START). Its binder answers call 1 with
// the advertising id (a random UUID made on first ask and kept) and call 2 with 1 when the user
// limits ad tracking (the device setting, setLimitAdTracking), else 0; both check the interface
// token com.google.android.gms.ads.identifier.internal.IAdvertisingIdService.
package com.google.android.gms.ads.identifier;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

public class AdIdService extends Service {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** The device's "limit ad tracking" setting. */
    public static void setLimitAdTracking(Context context, boolean limit) {
        prefs(context).edit().putBoolean("limit", limit).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("advertising_id_service", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                SharedPreferences prefs = prefs(AdIdService.this);
                if (code == 1) {
                    data.enforceInterface(DESCRIPTOR);
                    String id = prefs.getString("id", null);
                    if (id == null) {
                        id = UUID.randomUUID().toString();
                        prefs.edit().putString("id", id).commit();
                    }
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                } else if (code == 2) {
                    data.enforceInterface(DESCRIPTOR);
                    data.readInt();
                    reply.writeNoException();
                    reply.writeInt(prefs.getBoolean("limit", false) ? 1 : 0);
                    return true;
                }
                return super.onTransact(code, data, reply, flags);
            }
        };
    }
}
