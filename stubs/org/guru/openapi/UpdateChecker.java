// Stand-in for the maker's update library: its update check and download (field b of
// org.guru.b_2). A check asks the upgrade URL the app's operator gives (c()):
//
//   GET <upgrade url>?pkg=<package name>&vc=<version code>&vn=<version name>
//       ("&" instead of "?" when the URL has a query already)
//
// and expects HTTP 200 with a JSON object (every field optional):
//
//   {"version_code": 151,                 an update when above the app's version code (150)
//    "title": "...",                      dialog / notification title (c.u)
//    "message": "...",                    dialog / notification text (c.t)
//    "url": "http://host/app.apk",        what the download fetches (without it, no update)
//    "image": "http://host/banner.png",   dialog image, fetched to a file (path in c.z)
//    "type": "dialog" | "notification"}   how an automatic check shows it (c.w, default dialog)
//
// The info goes to the listeners on the main looper: a(info), then, with an update,
// a(info, asked). Mode 0 of a(int) is a check the user asked for (toasts for start, no update,
// failure); other modes are automatic, and an automatic "notification" update also posts a
// notification whose tap starts the operator's service with "action_broadcast_upd_dld". The
// download (org.guru.d.g.a) fetches "url" into <external storage>/<cache path>/<package>_<version
// code>.apk and then opens the package installer on it.
package org.guru.openapi;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import org.guru.b.b.a.c;
import org.guru.core.d;
import org.interlaken.common.thread.TaskExecutor;
import org.interlaken.common.utils.FileUtils;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateChecker {
    private static final String CHANNEL_ID = "guru_update";

    private final List<d> listeners = new CopyOnWriteArrayList<d>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile AbstractGuruLibOperator operator;
    private volatile c info;
    private boolean checking;

    public void setOperator(AbstractGuruLibOperator operator) {
        this.operator = operator;
        operator.d();
    }

    public void a(d listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void b(d listener) {
        listeners.remove(listener);
    }

    /** The info of the last answered check, or null. */
    public c j() {
        return info;
    }

    /** Automatic checks: one a day, the first a day after the operator is registered. */
    void scheduleDaily() {
        final long day = 24L * 60 * 60 * 1000;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                a(1);
                mainHandler.postDelayed(this, day);
            }
        }, day);
    }

    /** Starts a check in the background: mode 0 = asked by the user, other modes = automatic. */
    public void a(final int mode) {
        final AbstractGuruLibOperator opr = operator;
        final org.guru.a_2 cfg = org.guru.b_2.config();
        if (opr == null || cfg == null) {
            return;
        }
        synchronized (this) {
            if (checking) {
                return;
            }
            checking = true;
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    check(opr, cfg, mode == 0);
                } finally {
                    synchronized (UpdateChecker.this) {
                        checking = false;
                    }
                }
            }
        });
    }

    private void check(AbstractGuruLibOperator opr, org.guru.a_2 cfg, final boolean asked) {
        final Context context = opr.b_3;
        final org.guru.b.b.a.b res = opr.notification;
        opr.a();
        track(cfg, 801);
        if (asked) {
            toast(context, res.checking);
        }
        try {
            String url = opr.c();
            url += (url.indexOf('?') < 0 ? "?" : "&") + "pkg=" + encode(cfg.packageName)
                    + "&vc=" + cfg.versionCode + "&vn=" + encode(cfg.versionName);
            final c result = c.parse(new JSONObject(new String(fetch(url), "UTF-8")), cfg.versionCode);
            if (result.i() && !TextUtils.isEmpty(result.imageUrl)) {
                File image = new File(downloadDir(cfg), cfg.packageName + "_" + result.versionCode + ".img");
                if (save(result.imageUrl, image)) {
                    result.z = image.getPath();
                }
            }
            info = result;
            track(cfg, result.i() ? 802 : 803);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (d listener : listeners) {
                        listener.a(result);
                        if (result.i()) {
                            listener.a(result, asked);
                        }
                    }
                    if (!result.i()) {
                        if (asked) {
                            toast(context, res.noUpdate);
                        }
                    } else if (!asked && result.w == c.a_2.NOTIFICATION) {
                        showNotification(context, res, result);
                        track(cfg, 805);
                    }
                }
            });
        } catch (Exception e) {
            track(cfg, 804);
            if (asked) {
                toast(context, res.networkError);
            }
        } finally {
            opr.b();
        }
    }

    /** Downloads the update the info names, in the background (see the class comment). */
    public void download(final Context context, final c update) {
        final org.guru.a_2 cfg = org.guru.b_2.config();
        final AbstractGuruLibOperator opr = operator;
        if (cfg == null || update == null || TextUtils.isEmpty(update.downloadUrl)) {
            return;
        }
        track(cfg, 1001);
        if (opr != null) {
            toast(context, opr.notification.downloadStarted);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final File apk = new File(downloadDir(cfg), cfg.packageName + "_" + update.versionCode + ".apk");
                if (!save(update.downloadUrl, apk)) {
                    track(cfg, 1003);
                    if (opr != null) {
                        toast(context, opr.notification.networkError);
                    }
                    return;
                }
                track(cfg, 1002);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        });
    }

    private void showNotification(Context context, org.guru.b.b.a.b res, c update) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    text(context, res.title, CHANNEL_ID), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent tap = new Intent(context, res.serviceClass).setAction("action_broadcast_upd_dld");
        builder.setSmallIcon(res.smallIcon)
                .setTicker(text(context, res.ticker, null))
                .setContentTitle(TextUtils.isEmpty(update.u) ? text(context, res.notifyTitle, null) : update.u)
                .setContentText(TextUtils.isEmpty(update.t) ? text(context, res.notifyMessage, null) : update.t)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(context, res.notificationId, tap,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (res.largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), res.largeIcon));
        }
        manager.notify(res.notificationId, builder.build());
    }

    private static CharSequence text(Context context, int resId, CharSequence fallback) {
        return resId == 0 ? fallback : context.getText(resId);
    }

    private void toast(final Context context, final int resId) {
        if (resId == 0) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void track(org.guru.a_2 cfg, int event) {
        if (cfg != null && cfg.eventListener != null) {
            try {
                cfg.eventListener.a(cfg.context, event);
            } catch (Exception e) {
            }
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static File downloadDir(org.guru.a_2 cfg) {
        File dir = new File(Environment.getExternalStorageDirectory(), cfg.cachePath == null ? "" : cfg.cachePath);
        dir.mkdirs();
        return dir;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (conn.getResponseCode() / 100 != 2) {
            conn.disconnect();
            throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
        }
        return conn;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileUtils.copy(conn.getInputStream(), out);
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }

    /** Fetches url into file (through a side file); true when a non-empty file was saved. */
    private static boolean save(String url, File file) {
        File tmp = new File(file.getPath() + ".tmp");
        try {
            HttpURLConnection conn = open(url);
            try {
                OutputStream out = new FileOutputStream(tmp);
                try {
                    FileUtils.copy(conn.getInputStream(), out);
                } finally {
                    out.close();
                }
            } finally {
                conn.disconnect();
            }
            file.delete();
            return tmp.length() > 0 && tmp.renameTo(file);
        } catch (IOException e) {
            tmp.delete();
            return false;
        }
    }
}
