/*
 * Downloads a queue of URLs to local files one after another over a single HTTP client, all on the
 * calling thread. downloadFiles drains the caller's list with poll and streams each 2xx body into
 * the task's path, decompressing it when gzip-encoded. A task gets flag 0x01 when bytes were
 * copied and no more than 1 KB of the declared length is missing. The listener hears
 * onTaskComplete for each task whose file could be opened, then onComplete once after the client
 * is shut down.
 */
package com.lanvavik.launcher.download;

import com.lanvavik.libzurich.utils.HttpUtils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.interlaken.common.utils.FileUtils;
import org.interlaken.io.CountingInputStream;

public class FileDownloader {
    /**
     * Describes one download. downloadFiles writes bytesCopied and flags, and isFlagSet reports
     * the 0x01 success bit.
     */
    public static class FileTask {
        public final String url;
        public final String path;
        public final Object tag;
        public long bytesCopied = 0;
        public int flags = 0;

        public FileTask(String url, String path, Object tag) {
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

    public interface FileTaskListener {
        public void onTaskComplete(final FileTask task);

        public void onComplete();
    }

    public static void downloadFiles(final LinkedList<FileTask> tasks,
            final FileTaskListener listener, int connTimeout, int soTimeout) {
        org.interlaken.common.net.CommonHttpClient httpClient = new org.interlaken.common.net.CommonHttpClient();
        httpClient.setTimeouts(connTimeout, soTimeout);
        try {
            // Sets the browser-compatible hostname verifier on the https socket factory. If the
            // lookup or cast throws, the error is dropped and the client's default stays.
            SSLSocketFactory sslSocketFactory = (SSLSocketFactory) httpClient
                    .getConnectionManager().getSchemeRegistry().getScheme("https")
                    .getSocketFactory();
            sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } catch (Exception e) {
        }

        FileTask task;
        while ((task = tasks.poll()) != null) {
            final String url = task.url;
            final String filePath = task.path;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(filePath);
            } catch (Exception ex) {
                fos = null;
            }

            // A path that can't be opened skips the task: no request is sent and the listener is
            // not told.
            if (fos != null) {
                final HttpGet httpGet = new HttpGet(url);
                httpClient.prepareRequest(httpGet);
                try {
                    long startTimestamp = System.currentTimeMillis();
                    HttpResponse response = httpClient.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine != null) {
                        int sc = statusLine.getStatusCode();
                        if (sc >= 200 && sc < 300) {
                            HttpEntity temp = response.getEntity();

                            // The counter wraps the raw entity stream beneath any gzip layer, so
                            // getCount measures bytes received on the wire, which is what
                            // Content-Length describes.
                            CountingInputStream wrapper = new CountingInputStream(temp.getContent());
                            InputStream realInputStream;
                            if (HttpUtils.isGzipEncoded(response)) {
                                realInputStream = new GZIPInputStream(wrapper);
                            } else {
                                realInputStream = wrapper;
                            }
                            long start = System.currentTimeMillis();
                            task.bytesCopied = FileUtils.copy(realInputStream, fos);
                            long elapsed = System.currentTimeMillis() - start;
                            // The clamp to 1 ms keeps the speed division below finite when the
                            // copy finishes within the same millisecond.
                            elapsed = (elapsed == 0 ? 1 : elapsed);
                            realInputStream.close();

                            long duration = System.currentTimeMillis() - startTimestamp;
                            if (duration > 10 * 1000) {
                            }

                            long contentLen = temp.getContentLength();
                            if (contentLen > 0) {
                                // For example, 2,048,000 bytes in 500 ms gives 4,096,000 bytes per
                                // second, which the shift by 10 turns into 4000 KB/s.
                                int speed = (int) (contentLen / (elapsed / 1e3));
                                speed >>= 10; // in KB

                                // A body more than 1 KB short of Content-Length counts as
                                // truncated and resets bytesCopied to 0, so it gets no flag. For
                                // example, 10,000 declared and 8,000 read leaves 2,000 missing.
                                // With no Content-Length (-1) the check is skipped.
                                long deviationSize = contentLen - wrapper.getCount();
                                if (deviationSize > 1024) {
                                    task.bytesCopied = 0;
                                }
                            }

                            if (task.bytesCopied > 0) {
                                task.addFlag(0x01);
                            }
                        } else {
                            // A non-2xx response aborts the request and leaves the task without
                            // the 0x01 flag, though it is still reported.
                            httpGet.abort();
                        }
                    }
                } catch (Exception e) {
                    httpGet.abort();
                }

                // The file is closed whatever the outcome, so a failed download leaves an empty or
                // partial file at the path.
                try {
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                }

                listener.onTaskComplete(task);
            }
        }
        // This runs only after poll has emptied the list; an exception thrown by the listener
        // would escape before it.
        httpClient.shutdown();
        listener.onComplete();
    }
}
