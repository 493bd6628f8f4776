/*
 * Posts coin reward notifications in two slots, one for lucky results and one for coin totals.
 * Each notification opens the coin recharge screen and replaces the earlier one in its slot. Both
 * public entry points build HTML-formatted title and body strings and pass them to
 * postNotification. postNotification builds the notification, removes the old one with the same
 * id, makes sure the channel exists on API 26 and later, and then posts. The NotificationManager
 * is fetched once and cached in a static field.
 */
package com.zendara.tools.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.ui.LockerCoinsActivity;

public class CoinsNotifier {

    private static final String GROUP_KEY = "";
    private static final String CHANNEL_ID = "coins";
    private static final int ID_COINS_LUCKY = 111;
    private static final int ID_COINS = 222;

    private static NotificationManager notificationManager;

    public static void showLuckyNotification(Context context, int luckyCount) {
        String title = context.getResources().getString(R.string.coins_toast_lucky_title);
        String content = context.getResources().getString(R.string.coins_toast_lucky, Integer.valueOf(luckyCount).toString());
        postNotification(context, Html.fromHtml(title), Html.fromHtml(content), true, true);
    }

    public static void showCoinsNotification(Context context, int coins, boolean first) {
        String title;
        String content;
        // Totals of 100 or more use the total wording; anything lower, including zero or a
        // negative count, uses the encouragement wording.
        if (coins >= 100) {
            title = context.getResources().getString(R.string.coins_toast_total_title);
            content = context.getResources().getString(R.string.coins_toast_total, Integer.valueOf(coins));
        } else {
            title = context.getResources().getString(R.string.coins_toast_encourage_title);
            content = context.getResources().getString(R.string.coins_toast_encourage, Integer.valueOf(coins));
        }

        postNotification(context, Html.fromHtml(title), Html.fromHtml(content), false, first);
    }

    public static void cancelAllNotifications(Context context) {
        getNotificationManager(context).cancelAll();
    }

    private static void postNotification(Context context, CharSequence title, CharSequence content, boolean isLucky, boolean isOnlyAlert) {
        Intent intent = LockerCoinsActivity.createRechargeIntent(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setSmallIcon(R.drawable.like);
        // When the flag is true, no default sound, vibration or light is requested; otherwise a
        // fixed defaults mask applies. Lucky notifications always pass true, and coin
        // notifications pass the caller's first flag.
        builder.setDefaults(isOnlyAlert ? 0 : -3);
        builder.setAutoCancel(true);
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();

        // The previous notification in the same slot is removed before the new one is posted, so
        // each kind shows at most one.
        cancelNotificationById(context, isLucky);
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists is allowed, so this runs on every post. It
            // has to run before notify so that the channel id used by the builder exists.
            getNotificationManager(context).createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        getNotificationManager(context).notify(GROUP_KEY, isLucky ? ID_COINS_LUCKY : ID_COINS, notification);
    }

    private static void cancelNotificationById(Context context, boolean isLucky) {
        getNotificationManager(context).cancel(GROUP_KEY, isLucky ? ID_COINS_LUCKY : ID_COINS);
    }

    private static NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
