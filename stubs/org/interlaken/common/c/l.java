// Stand-in for the maker's common library (org.interlaken): closing streams quietly and the
// app-store link helpers. A store link is a "market:" URI or an http(s) link to
// play.google.com / market.android.com whose path names "details"; the package is its "id"
// query parameter.
package org.interlaken.common.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.Closeable;

import org.interlaken.common.utils.IoUtils;
import org.interlaken.common.utils.PackageUtils;

public class l {
    private static final String PLAY_STORE = "com.android.vending";

    public static void a(Closeable closeable) {
        IoUtils.closeQuietly(closeable);
    }

    /** Whether url is a store link (the end of a redirect chain). */
    public static boolean a(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if ("market".equalsIgnoreCase(scheme)) {
            return true;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && host != null
                && (host.equalsIgnoreCase("play.google.com") || host.equalsIgnoreCase("market.android.com"))
                && path != null && path.contains("details");
    }

    /** Whether url is a store link for pkg (any store link when pkg is empty). */
    public static boolean b(String url, String pkg) {
        if (!a(url)) {
            return false;
        }
        return TextUtils.isEmpty(pkg) || pkg.equals(packageOf(url));
    }

    /**
     * Opens the store page of pkg (referrer appended when given), in the Play Store app when
     * preferPlayStore and it is installed; falls back to the web page. False when nothing opened.
     */
    public static boolean a(Context context, String pkg, boolean preferPlayStore, String referrer) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return false;
        }
        String query = "id=" + Uri.encode(pkg) + (referrer != null ? "&referrer=" + Uri.encode(referrer) : "");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (preferPlayStore && PackageUtils.isInstalled(context, PLAY_STORE)) {
            intent.setPackage(PLAY_STORE);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return b(context, "https://play.google.com/store/apps/details?" + query);
        }
    }

    /**
     * Starts the store app on url (an http(s) store link is turned into its "market:" form), in
     * the Play Store app when preferPlayStore and it is installed, with the given window
     * animations. False when it could not be started.
     */
    public static boolean a(Activity activity, String url, boolean preferPlayStore, int animIn, int animOut) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        if (!"market".equalsIgnoreCase(uri.getScheme()) && uri.getEncodedQuery() != null) {
            uri = Uri.parse("market://details?" + uri.getEncodedQuery());
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (preferPlayStore && PackageUtils.isInstalled(activity, PLAY_STORE)) {
            intent.setPackage(PLAY_STORE);
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(animIn, animOut);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens url with whatever app handles it. False when nothing could. */
    public static boolean b(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static String packageOf(String url) {
        try {
            return Uri.parse(url.trim()).getQueryParameter("id");
        } catch (Exception e) {
            return null;
        }
    }
}
