/*
 * Downloads a queue of URLs into a shared disk cache rather than into plain files. A static
 * DiskCache is opened when the class loads, in a bitmap folder chosen by getCacheFile. downloadAll
 * drains the task list and uses each task's path as the cache key, streaming each 2xx body into a
 * cache editor. It commits the entry when the task earned flag 0x01 and aborts it otherwise. The
 * listener hears onTaskComplete only for tasks that finished without an exception, then onComplete
 * once at the end.
 */
package com.lanvavik.launcher.download;

import android.content.Context;
import android.os.Environment;

import com.lanvavik.libzurich.utils.HttpUtils;
import com.zendara.core.app.App;
import com.zendara.tools.cache.DiskCache;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.interlaken.common.utils.FileUtils;
import org.interlaken.common.utils.IoUtils;
import org.interlaken.io.CountingInputStream;

public class ResourceDownloader {
    /**
     * Stays null when both opening attempts fail. downloadAll then fails on edit for every task,
     * and the final flush throws before onComplete.
     */
    private static DiskCache diskCache;

    static {
        // A cache folder that can't be made on external storage falls back to the app's cache
        // dir. Only if that fails too is diskCache left null, which getDiskCache() then returns.
        try {
            final File bmp_cache_dir = getCacheFile(App.getInstance(), "bitmap");
            diskCache = DiskCache.open(bmp_cache_dir, 2, 1,
                    100 * 1024 * 1024);
        } catch (Exception e) {
            try {
                diskCache = DiskCache.open(new File(App.getInstance().getCacheDir(), "bitmap"), 2, 1,
                        100 * 1024 * 1024);
            } catch (Exception ignored) {
            }
        }
    }

    public static DiskCache getDiskCache() {
        return diskCache;
    }

    /**
     * Uses a .newslocker folder on external storage when that storage is mounted or not removable,
     * and otherwise the app's internal cache dir. uniqueName is appended as a subfolder, so
     * "bitmap" ends in .newslocker/bitmap.
     */
    public static File getCacheFile(final Context context, final String uniqueName) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = Environment.getExternalStorageDirectory() + File.separator + ".newslocker";
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Shaped like FileDownloader's task, except that path serves as the disk cache key rather than
     * a file path.
     */
    public static class DownloadTask {
        public final String url;
        public final String path;
        public final Object tag;
        public long bytesCopied = 0;
        public int flags = 0;


        public DownloadTask(String url, String path, Object tag) {
            this.url = url;
            this.path = path;
            this.tag = tag;
        }

        public void addFlag(int flag) {
            flags |= flag;
        }

        public boolean isFlagSet() {
            return (flags & 0x01) != 0;
        }
    }

    public interface DownloadListener2 {
        public void onTaskComplete(final DownloadTask task);

        public void onComplete();
    }

    public static void downloadAll(final LinkedList<DownloadTask> tasks,
                                   final DownloadListener2 listener, int connTimeout, int soTimeout) {
        org.interlaken.common.net.CommonHttpClient httpClient = new org.interlaken.common.net.CommonHttpClient();
        httpClient.setTimeouts(connTimeout, soTimeout);
        try {
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory) httpClient
                    .getConnectionManager().getSchemeRegistry().getScheme("https")
                    .getSocketFactory();
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }

        DownloadTask task;
        while ((task = tasks.poll()) != null) {
            final String url = task.url;
            final String diskCacheKey = task.path;
            DiskCache.Editor diskCacheEntry = null;
            OutputStream saveStream = null;
            InputStream contentStream = null;
            try {
                diskCacheEntry = ResourceDownloader.getDiskCache().edit(diskCacheKey);
                // A null editor skips the task with no request and no listener call.
                if (diskCacheEntry != null) {
                    saveStream = diskCacheEntry.newOutputStream(0);
                    if (diskCacheEntry != null && saveStream != null) {
                        final HttpGet httpGet = new HttpGet(url);
                        httpClient.prepareRequest(httpGet);
                        long startTimestamp = System.currentTimeMillis();
                        HttpResponse response = httpClient.execute(httpGet);
                        StatusLine statusLine = response.getStatusLine();
                        if (statusLine != null) {
                            int sc = statusLine.getStatusCode();
                            if (sc >= 200 && sc < 300) {
                                HttpEntity temp = response.getEntity();
                                // The counter sits beneath any gzip layer, so getCount compares
                                // wire bytes against Content-Length.
                                CountingInputStream wrapper = new CountingInputStream(temp.getContent());
                                contentStream = wrapper;
                                InputStream realInputStream;
                                if (HttpUtils.isGzipEncoded(response)) {
                                    realInputStream = new GZIPInputStream(wrapper);
                                } else {
                                    realInputStream = wrapper;
                                }
                                // contentStream tracks the outermost stream so the catch block can
                                // close it if the copy throws.
                                contentStream = realInputStream;
                                long start = System.currentTimeMillis();
                                task.bytesCopied = FileUtils.copy(realInputStream, saveStream);
                                long elapsed = System.currentTimeMillis() - start;
                                elapsed = (elapsed == 0 ? 1 : elapsed);
                                realInputStream.close();

                                long duration = System.currentTimeMillis() - startTimestamp;
                                if (duration > 10 * 1000) {
                                }

                                long contentLen = temp.getContentLength();
                                if (contentLen > 0) {
                                    int speed = (int) (contentLen / (elapsed / 1e3));
                                    speed >>= 10; // in KB

                                    // More than 1 KB missing from the declared length marks the
                                    // body as truncated. For example, 5,000 declared and 3,500
                                    // read leaves 1,500 missing, which zeroes bytesCopied and
                                    // keeps the entry from being committed.
                                    long deviationSize = contentLen - wrapper.getCount();
                                    if (deviationSize > 1024) {
                                        task.bytesCopied = 0;
                                    }
                                }

                                if (task.bytesCopied > 0) {
                                    task.addFlag(0x01);
                                }
                            } else {
                                httpGet.abort();
                            }
                        }

                        // Only flagged tasks are committed under their key. Non-2xx, empty or
                        // truncated downloads are aborted, so their written bytes are not
                        // committed.
                        if (task.isFlagSet()) {
                            diskCacheEntry.commit();
                        } else {
                            diskCacheEntry.abort();
                        }

                        saveStream.flush();
                        saveStream.close();

                        // Reached only when nothing above threw. A network or IO failure goes to
                        // the catch block, and the listener never hears about that task.
                        listener.onTaskComplete(task);
                    }
                }
            } catch (Throwable e) {
                try {
                    // diskCacheEntry may still be null here, so abort can itself throw, and that
                    // error is swallowed.
                    diskCacheEntry.abort();
                } catch (Throwable th) {
                }
                IoUtils.closeQuietly(saveStream);
                IoUtils.closeQuietly(contentStream);
            }
        }

        // shutdown, flush and onComplete share one try, so if shutdown or the cache flush throws
        // (for instance with a null cache), onComplete is not called.
        try {
            httpClient.shutdown();
            getDiskCache().flush();
            listener.onComplete();
        } catch (Throwable ignored) {
        }
    }

}
