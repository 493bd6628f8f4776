/*
 * Downloads one URL to a local file and reports the outcome, returned from call() so it can run on
 * an executor. download() issues the GET and passes the response to saveResponse(), which streams
 * the body into a temporary file and renames it over the target. Whatever the outcome, the URL is
 * removed from the shared task map. The result code then goes either to the registered listeners
 * or out as a local broadcast, depending on the group.
 */
package com.lanvavik.libzurich.download;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteCallbackList;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvavik.libzurich.DownloadListener2;
import com.lanvavik.libzurich.utils.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.interlaken.common.utils.IOUtils;

public class DownloadTask implements Callable {

    final Context mContext;
    final HttpClient mClient;

    final String mUrl;
    final String mFile;

    /**
     * Picks how completion is reported: 0 calls the registered listeners, and any other value
     * sends a local broadcast instead.
     */
    final int mGroup;
    /**
     * Map keyed by URL, shared with the code that created this task; the entry for mUrl is removed
     * when download() finishes, whether it succeeded or failed.
     */
    final Map<String, DownloadTask> mTasks;
    final RemoteCallbackList<DownloadListener2> mListeners = new RemoteCallbackList<>();

    @Override
    public Object call() throws Exception {
        return download();
    }

    public DownloadTask(final Context context, final HttpClient client, final String url,
                        final String file, final int group, final Map<String, DownloadTask> tasks, final DownloadListener2 listener) {
        mContext = context;
        mClient = client;
        mUrl = url;
        mFile = file;
        mGroup = group;
        mTasks = tasks;

        if (listener != null) {
            mListeners.register(listener);
        }
    }

    /**
     * Registering has no effect once download() has killed the list at the end of a group-0
     * download.
     */
    public void addListener(final DownloadListener2 listener) {
        mListeners.register(listener);
    }

    /**
     * Returns 1 on success, -2 when the response is missing or not 2xx, and -1 when the request or
     * saving throws or the file cannot be written.
     */
    public Integer download() {
        int result = 0;
        final HttpGet httpget = new HttpGet(mUrl);
        httpget.addHeader("Accept", "*/*");
        try {
            result = saveResponse(mClient.execute(httpget));
        } catch (Exception e) {
            // The finally block still runs before this return, so listeners and the broadcast see
            // -1 too.
            result = -1;
            return result;
        } finally {
            // The entry is dropped before anyone is notified, so a listener that requests the same
            // URL again is not deduplicated against this finished task.
            mTasks.remove(mUrl);
            if (mGroup == 0) {
                int i = mListeners.beginBroadcast();
                if (i > 0) {
                    // Walks the broadcast indices from last to first; an exception from one
                    // listener is swallowed so the rest are still called.
                    while (i-- > 0) {
                        try {
                            mListeners.getBroadcastItem(i).onDownloadFinished(mUrl, mFile, result);
                        } catch (Exception e1) {
                            // DoNothing
                        }
                    }
                }
                mListeners.finishBroadcast();
                // Unregisters every listener, which makes the list unusable for this task after
                // one notification.
                mListeners.kill();
            } else {
                // Extras carry the URL, target path, group and result code under the keys "u",
                // "t", "g" and "r".
                final Intent intent = new Intent("apus.intent.action.F_D");
                intent.putExtra("u", mUrl);
                intent.putExtra("t", mFile);
                intent.putExtra("g", mGroup);
                intent.putExtra("r", result);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
        return result;
    }

    /**
     * @return : 1 : success 
     *          -1 : download exception
     *          -2 : http response exception
     */
    int saveResponse( final HttpResponse response) throws IOException {
        // Stays -2 unless the status is in [200, 300); for example, 404 or 304 yields -2 without
        // touching any file.
        int result = -2;

        if (response == null) {
            return result;
        }

        final HttpEntity responseEntity = response.getEntity();
        if (responseEntity == null) {
            return result;
        }

        final StatusLine line = response.getStatusLine();
        if (line != null) {
            final int errorCode = line.getStatusCode();
            if (errorCode >= 200 && errorCode < 300) {
                final InputStream in;
                // A gzip-encoded body is decompressed while copying, so the saved file holds the
                // plain content.
                if (HttpUtils.isGzipEncoded(response)) {
                    in = new GZIPInputStream(responseEntity.getContent());
                } else {
                    in = responseEntity.getContent();
                }
                // Writes to "<target>.tmp" first, so the target path is replaced only after a full
                // copy succeeds; a failed copy leaves the previous file in place.
                final String tmpFile = mFile + ".tmp";
                final File file = new File(tmpFile);
                final boolean ret = IOUtils.copyToFile(in, file);
                if (ret) {
                    final File dest = new File(mFile);
                    dest.delete();
                    if (file.renameTo(dest)) {
                        // Success also needs a non-empty file: a 200 response with an empty body
                        // ends as -1.
                        result = dest.exists() && dest.length() > 0 ? 1 : -1;
                    } else {
                        result = -1;
                    }
                } else {
                    file.delete();
                    result = -1;
                }
                in.close();
            }
        }

        if (responseEntity != null) {
            // Consumes the entity on every path that reaches here, including non-2xx responses, so
            // the connection's remaining content is read out.
            responseEntity.consumeContent();
        }
        return result;
    }
}
