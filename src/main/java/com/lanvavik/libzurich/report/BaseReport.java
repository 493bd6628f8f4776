/*
 * Builds a JSON report describing the app and device, to be sent by other code and judged by the
 * response. toJson() combines a timestamp, the stored file's content, and the output of the inner
 * SystemInfo and AppInfo classes. Both inner classes read the outer context. Subclasses extend
 * toJson(), isSuccess() and isThrottled() for their own report types.
 */
package com.lanvavik.libzurich.report;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import com.lanvavik.libzurich.utils.DeviceUtils;
import com.lanvavik.libzurich.utils.MemoryUtils;
import com.lanvavik.libzurich.report.store.ReportFile;

import java.util.Locale;

import org.interlaken.common.utils.ConfigUtils;
import org.interlaken.common.utils.CountryUtils;
import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.net.NetworkUtil;
import org.json.JSONObject;

public class BaseReport {

    public final AppInfo appInfo = new AppInfo();
    /**
     * File-backed store created from the path given to the constructor; its content is added to
     * the payload only when its file field is non-null.
     */
    public final ReportFile store;
    public final SystemInfo systemInfo;
    public final Context context;

    public BaseReport(Context context, final String file, final String channel,
            boolean enabled) {
        this.context = context;
        store = new ReportFile(file);
        systemInfo = new SystemInfo(channel, enabled);
    }

    /**
     * Success means the response has an integer "1" equal to 0; a null response, a missing key or
     * a non-integer value all give false.
     */
    public boolean isSuccess(JSONObject result) {
        try {
            return result.getInt("1") == 0;
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Top-level keys: "0" current time in ms, "1" stored content, "2" system info, "3" app info.
     * An exception stops filling, so the keys added so far are still returned.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("0", System.currentTimeMillis());
            if (store.file != null) {
                json.put("1", store.read());
            }
            json.put("2", systemInfo.toJson());
            json.put("3", appInfo.toJson());

        } catch (Exception e) {
            //DoNothing
        }
        return json;
    }

    /**
     * Never throttled by default; ThrottledReport overrides this.
     */
    public boolean isThrottled() {
        return false;
    }

    /**
     * Inner class, so it can only exist inside a BaseReport and uses that report's context.
     */
    public class AppInfo {

        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                final String pkg = context.getPackageName();
                json.put("1", pkg);

                // With org.json, putting a null value removes the key, so configuration values
                // that are absent simply leave out "2" or "3".
                json.put("2", ConfigUtils.getString(context, "m_s_p", null));

                json.put("3", ConfigUtils.getString(context, "gp_url", null));

                json.put("4", PackageUtils.getVersionCode(context));
                json.put("5", Locale.getDefault().toString());

                // The installer package name can be null, for example for sideloaded installs, in
                // which case "6" is omitted.
                String install = context.getPackageManager().getInstallerPackageName(pkg);
                json.put("6", install);

                json.put("7", DeviceUtils.getBuildTime());
                json.put("8", PackageUtils.getInstallTime(context, pkg));
                json.put("9", PackageUtils.getUpdateTime(context, pkg));
            } catch (Exception e) {
                //DoNothing
            }
            return json;
        }
    }

    public class SystemInfo {

        public final String channel;
        /**
         * Mutable and set by callers; left null, key "11" is not written.
         */
        public String extraInfo;
        public final boolean enabled;

        public SystemInfo(String channel, boolean enabled) {
            this.channel = channel;
            this.enabled = enabled;
        }

        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put("1", ConfigUtils.getString(context, "r_cl_i", null));
                json.put("2", channel);

                // Screen size goes out as width "x" height, e.g. "1080x1920"; if the window
                // service lookup throws, keys "3" to "15" are all missing.
                final WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                final Display display = wm.getDefaultDisplay();
                final Point size = new Point();
                display.getSize(size);
                json.put("3", size.x + "x" + size.y);
                json.put("4", Build.MANUFACTURER);
                json.put("5", Build.MODEL);
                json.put("6", Build.VERSION.SDK_INT);
                json.put("7", Build.VERSION.RELEASE);

                json.put("8", NetworkUtil.getNetworkType(context));

                json.put("9", CountryUtils.getCountryIso(context));
                // The boolean is sent as 1 or 0 rather than true or false.
                json.put("10", enabled ? 1 : 0);
                json.put("11", extraInfo);

                final long[] memory = MemoryUtils.getMemoryInfo();
                // Byte counts are divided by 1024 twice to give whole mebibytes, e.g. 3221225472
                // becomes 3072; index 1 goes under "12" and index 0 under "13".
                json.put("12", memory[1] / 1024 / 1024);
                json.put("13", memory[0] / 1024 / 1024);
                json.put("14", MemoryUtils.getInternalFreeBytes() / 1024 / 1024);
                json.put("15", MemoryUtils.getExternalFreeBytes() / 1024 / 1024);
            } catch (Exception e) {
                // DoNothing
            }

            return json;
        }
    }
}
