// Stand-in for the maker's common library (org.interlaken): the transport shared by the report
// libraries (org.report.active, org.stats.report, org.analytics.active).
//
// Wire format: POST to the URL the caller gives, Content-Type
// "application/x-www-form-urlencoded; charset=UTF-8", body = UTF-8 URL-encoded key=value pairs:
//   type   report type given by the caller (org.report.active / org.stats.report; e.g. 210)
//   extra  the caller's extra text (org.analytics.active; left out when null)
//   pkg, vc, vn   package name, version code, version name
//   lid    this install's own id (util.ClientIdHelper)
//   cid    client id from an earlier answer (left out before one came)
//   ref, src      install referrer and its source (left out when none)
//   model, os, locale, mcc (left out when unknown), net (ConnectivityManager type, -1 none), ts (ms)
// Answer: HTTP 200 with a JSON object; "resultCode" (int) is handed to the caller, and a
// non-empty "cid" (string) is kept as the client id (utils.ReferrerPrefs.getClientId). Any other
// outcome (no URL, I/O error, other status, no JSON) counts as resultCode -1.
package org.interlaken.common.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Future;

import org.interlaken.common.thread.TaskExecutor;
import org.interlaken.common.util.ClientIdHelper;
import org.interlaken.common.utils.IoUtils;
import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.utils.ReferrerPrefs;
import org.interlaken.common.utils.TelephonyUtils;
import org.json.JSONObject;

public class ReportPoster {
    public static final int FAILED = -1;

    public interface Callback {
        void onAnswer(int resultCode);
    }

    /** The fields every report carries (see the file comment). */
    public static Map<String, String> baseParams(Context context) {
        Map<String, String> p = new LinkedHashMap<>();
        String pkg = context.getPackageName();
        p.put("pkg", pkg);
        p.put("vc", String.valueOf(PackageUtils.getVersionCode(context, pkg)));
        put(p, "vn", PackageUtils.getVersionName(context, pkg));
        p.put("lid", ClientIdHelper.getClientId(context));
        put(p, "cid", ReferrerPrefs.getClientId(context, null));
        put(p, "ref", ReferrerPrefs.getString(context, ReferrerPrefs.KEY_REFERRER, null));
        put(p, "src", ReferrerPrefs.getString(context, ReferrerPrefs.KEY_SOURCE, null));
        put(p, "model", Build.MODEL);
        p.put("os", String.valueOf(Build.VERSION.SDK_INT));
        p.put("locale", Locale.getDefault().toString());
        put(p, "mcc", TelephonyUtils.getMcc(context));
        p.put("net", String.valueOf(NetworkUtil.getNetworkType(context)));
        p.put("ts", String.valueOf(System.currentTimeMillis()));
        return p;
    }

    public static void put(Map<String, String> params, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.put(key, value);
        }
    }

    /** Posts on the shared background executor; callback (may be null) runs there, always once. */
    public static Future<?> send(Context context, final String url, final Map<String, String> params,
            final Callback callback) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return TaskExecutor.getInstance().submit(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = post(url, params);
                int resultCode = answer == null ? FAILED : answer.optInt("resultCode", FAILED);
                String cid = answer == null ? null : answer.optString("cid", null);
                if (!TextUtils.isEmpty(cid)) {
                    ReferrerPrefs.saveClientId(app, cid);
                }
                if (callback != null) {
                    callback.onAnswer(resultCode);
                }
            }
        });
    }

    /** The answer's JSON object, or null on any failure. */
    public static JSONObject post(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            byte[] data = body.toString().getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("User-Agent", UserAgentUtils.getUserAgent());
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                org.interlaken.common.utils.FileUtils.copy(in, buffer);
            } finally {
                IoUtils.closeQuietly(in);
            }
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
