/*
 * Checks and requests notification-listener access for this app. isListenerSupported compares only
 * the platform API level against 18 and ignores its context. isListenerEnabled scans the secure
 * setting that lists enabled listener components. openListenerSettings opens the system listener
 * settings screen and then, 200 ms later on the main handler, starts a guide activity over it.
 */
package com.zendara.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendara.core.app.App;

/**
 * 监听授权管理器
 */
public class NotificationListenerHelper {

    /**
     * 通知接受权是否支持
     * API:18
     */
    public static boolean isListenerSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }


    public static boolean isListenerEnabled(Context context) {
        context = context.getApplicationContext();
        // Matching is by package only, so any component of this app in the list counts as enabled.
        String pkgName = context.getPackageName();
        // The setting holds colon-separated flattened component names such as "pkg/cls"; a null or
        // empty value returns false.
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // An entry that cannot be unflattened gives null and is skipped; the scan goes on.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public static void openListenerSettings(Context context) {
        // Any exception is swallowed; if the settings screen cannot start, the guide is never
        // posted either.
        try {
            // The settings screen starts first and the guide is posted 200 ms later, so the guide
            // opens after it; NEW_TASK lets the guide start from a context that is not an
            // activity.
            context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            final Intent intent = new Intent(context, NotificationGuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            App.getMainHandler().postDelayed(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     context.startActivity(intent);
                                                 }
                                             }
                    , 200);
        } catch (Exception e) {
            //ignore
        }
    }
}
