/*
 * Abstract broadcast receiver base holding a registration flag that starts true.
 */
package com.welroro.locker.receiver;

import android.content.BroadcastReceiver;

public abstract class AbsBroadcastReceiver extends BroadcastReceiver {

    protected boolean registered = true;

}
