/*
 * Lazily creates one process-wide instance that holds the application context and reports device,
 * build, locale and package details, with helper classes supplying ids, versions, timestamps and
 * signatures. Construction also creates an AdIdClient. When the install check passes, it binds to
 * the advertising-id service, so the client's fields fill in asynchronously. Some lookups catch
 * failures and return null or an empty string.
 */
package com.tools.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.tools.ad.b.BytesEncoder;
import com.tools.ad.b.DeviceUtils;
import com.tools.ad.b.InstallerUtils;
import com.tools.ad.b.PackageUtils;

import java.util.Locale;

public class AdManager {
    private static volatile AdManager instance;

    private Context appContext = null;

    /**
     * Double-checked locking on the volatile field builds a single instance; the context from the
     * first call is kept, and later arguments are ignored.
     */
    public static AdManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(appContext);
                }
            }
        }
        return instance;
    }

    public final String getAndroidId() {
        String result = null;
        try {
            // Any exception, such as a null appContext, leaves the result null.
            result = Settings.Secure.getString(appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }

        return result;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public final String getDeviceId() {
        return DeviceUtils.getDeviceId(appContext);
    }

    public final String getSerialNumber() {
        return null;
    }

    public final String getPackageName() {
        return appContext.getPackageName();
    }

    public static String getMacAddress() {
        return null;
    }

    public static String getBluetoothAddress() {
        return null;
    }

    public final int getAppVersionCode() {
        return PackageUtils.getAppVersionCode(appContext, appContext.getPackageName());
    }

    public static String getLocale() {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    public final String getInstallerPackage(String packageName) {
        // PackageManager throws IllegalArgumentException for an unknown package, and it is not
        // caught here.
        return appContext.getPackageManager().getInstallerPackageName(packageName);
    }

    public final long getPackageInstallTime(String packageName) {
        return PackageUtils.getPackageInstallTime(appContext.getPackageManager(), packageName);
    }

    public final long getPackageUpdateTime(String packageName) {
        return PackageUtils.getPackageUpdateTime(appContext, packageName);
    }

    public final String getPackageSignature(String packageName) {
        byte[] signatureDigest = PackageUtils.getPackageSignature(appContext, packageName);
        // A null digest becomes an empty string rather than null.
        return signatureDigest == null ? "" : BytesEncoder.encode(signatureDigest);
    }

    public final String getPackageVersionName(String packageName) {
        String result = "";
        try {
            PackageInfo info = appContext
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            // An unknown package leaves the empty string, and a package with no versionName gives
            // null.
            result = info.versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return result;
    }

    private AdManager(Context appContext) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        // A null argument leaves appContext null, and later context calls throw.
        this.appContext = appContext == null ? null : appContext.getApplicationContext();
        adClient = new AdIdClient(appContext);
        AdIdClient client = this.adClient;
        // Bind to the Google Play services advertising id service when the Play Store is present
        if (InstallerUtils.isInstalledFrom(client.context, "com.android.vending")) {
            Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
            intent.setPackage("com.google.android.gms");
            try {
                // BIND_AUTO_CREATE starts the service if needed, and onServiceConnected releases
                // the binding. A failed bind is ignored and leaves the id fields at their
                // defaults.
                client.context.getApplicationContext().bindService(intent, client.serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Field initializers run before the constructor body, so the constructor overwrites this null
     * rather than this null clearing the client.
     */
    private AdIdClient adClient = null;
}
