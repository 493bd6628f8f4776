/*
 * Builds Apache HTTP clients and request helpers, and separately reads the advertising id and
 * limit-tracking flag from a Google Play services binder. A caller binds serviceConnection.
 * onServiceConnected stores the binder, fills advertisingId and limitAdTracking through raw Parcel
 * transactions, and then unbinds at once. Both fields stay null and false until that callback
 * runs. binder is volatile so a write made in the callback is visible to other threads.
 */
package com.tools.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.tools.ad.a.UserAgentUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class AdIdClient {
    Context context;

    public static DefaultHttpClient createHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        // 2000 ms is the wait for a free pooled connection, with at most 8 connections in total.
        ConnManagerParams.setTimeout(params, 2000);
        ConnManagerParams.setMaxTotalConnections(params, 8);
        // Connecting may take 10 s, and each read waits up to 20 s for data.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        // Set the default socket timeout (SO_TIMEOUT)
        // in milliseconds which is the timeout for waiting for data.
        HttpConnectionParams.setSoTimeout(params, 20000);
        // Stale checking tests a pooled connection before reuse, at the cost of a short read per
        // request.
        HttpConnectionParams.setStaleCheckingEnabled(params, true);
        params.setIntParameter(
                ClientPNames.MAX_REDIRECTS, 15);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();

        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

        HttpProtocolParams.setUserAgent(params, UserAgentUtils.getUserAgent());
        HttpProtocolParams.setUseExpectContinue(params, false);

        // The thread-safe manager lets one client be shared by several threads.
        ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
        return httpClient;
    }

    /**
     * This also asks for gzip bodies, so callers must check isGzipResponse and decompress the
     * entity themselves.
     */
    public static void setNoCacheHeaders(HttpUriRequest req) {
        req.setHeader("Cache-Control", "no-cache");
        req.setHeader("Pragma", "no-cache");
        req.setHeader("Accept-Encoding", "gzip");
        req.setHeader("Accept-Charset", "utf-8");
        req.setHeader("Accept", "*/*");
    }

    /**
     * Any exception, including a timeout, is logged and yields null, so callers must check for
     * null.
     */
    public static HttpResponse executeRequest(HttpClient client, HttpUriRequest req) {
        HttpResponse res = null;
        try {
            res = client.execute(req);
        } catch (Exception ex) {
            Log.e("", "", ex);
        }
        return res;
    }

    /**
     * Only the last Content-Encoding header is checked, and the comparison ignores case.
     */
    public static boolean isGzipResponse(HttpResponse res) {
        Header header = res.getLastHeader("Content-Encoding");
        return header != null && "gzip".equalsIgnoreCase(header.getValue());
    }

    volatile IBinder binder;
    public AdIdClient(Context context) {
        this.context = context;
    }


    public String advertisingId = null;
    public boolean limitAdTracking = false;
    /**
     * Transaction code 1 returns the id string. With no binder yet, or on any failure, the result
     * is null.
     */
    final String fetchAdvertisingId() {
        if (binder == null)
        {
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            binder.transact(1, data, reply, 0);
            // readException rethrows an exception written by the service, and the catch turns it
            // into null.
            reply.readException();
            return reply.readString();
        } catch (Exception ex) {
            return null;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    final boolean fetchLimitAdTracking() {
        if (binder == null)
        {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Transaction 2 with argument 1 returns a non-zero int when tracking is limited; any
        // failure sets false.
        boolean result = true;
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            data.writeInt(1);
            binder.transact(2, data, reply, 0);
            reply.readException();
            result = reply.readInt() != 0;
        } catch (Exception ex) {
            result = false;
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }

    /**
     * Unbinding right after both reads means the fields hold a single snapshot. If context is
     * null, the unbind throws and the exception is swallowed.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            AdIdClient.this.binder = binder;
            AdIdClient.this.advertisingId = fetchAdvertisingId();
            AdIdClient.this.limitAdTracking = fetchLimitAdTracking();
            try {
                context.getApplicationContext().unbindService(serviceConnection);
            }catch (Exception e){

            }
        }
        @Override
        public final void onServiceDisconnected(ComponentName className) {
            AdIdClient.this.binder = null;
        }
    };

    /**
     * This constructor leaves context null, so later use of context fails.
     */
    public AdIdClient() {
    }
}
