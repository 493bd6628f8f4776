/*
 * Uses notification-listener callbacks, available from API 18, only as triggers to start
 * LockerService: on creation and on each posted or removed notification, without reading the
 * notification.
 */
package com.zendara.tools.locker.core;

import android.annotation.TargetApi;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

@TargetApi(18)
public class LockerServiceNotify extends NotificationListenerService {

    private static final String TAG = LockerServiceNotify.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        LockerService.start(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        LockerService.start(this);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LockerService.start(this);
    }

}
