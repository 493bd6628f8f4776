/*
 * Exercises the offer SDK's DownloadTask against a local HTTP server, then the JSON payloads of
 * its event reports. The download half calls each task synchronously on the test thread. It checks
 * the saved file, the shared task map, and both ways a result is reported: a direct listener, and
 * a local broadcast for a task in a group. The report half builds EventReport and ThrottledReport
 * bodies, which use numeric string keys, and checks how a server answer decides success, the
 * keeping of unsent events, and throttling.
 */
package com.lanvavik.libzurich;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvavik.libzurich.download.DownloadTask;
import com.lanvavik.libzurich.report.EventReport;
import com.lanvavik.libzurich.report.ThrottledReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import localserver.LocalServer;

import org.interlaken.common.net.CommonHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offer SDK's download task and its report payloads. */
@RunWith(RobolectricTestRunner.class)
public class OfferSdkDownloadAndReportTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadTaskSavesFileAndTellsListeners() throws Exception {
        LocalServer server = LocalServer.start();
        // Any file the local server serves would do. LuckyRes.zip is used because it can be opened
        // and inspected afterwards.
        String url = "http://" + server.httpHost() + "/lucky/LuckyRes.zip";
        File file = new File(context.getFilesDir(), "offer.zip");
        Map<String, DownloadTask> tasks = new HashMap<>();
        final List<String> heard = new ArrayList<>();
        // This task passes 0 in the position where the later task passes 3. Per the comment
        // further down, a task in a group reports by local broadcast.
        DownloadTask task = new DownloadTask(context, new CommonHttpClient(), url, file.getPath(), 0,
                tasks, new DownloadListener2.Stub() {
                    @Override
                    public void onDownloadFinished(String u, String f, int result) {
                        heard.add(u + " " + f + " " + result);
                    }
                });
        // The task is stored under its URL before call, so the emptiness check below shows that
        // the task removes its own entry when it finishes.
        tasks.put(url, task);

        // call runs synchronously on this thread. 1 is the success result, the same value the
        // listener receives as its third argument.
        assertEquals(1, task.call());
        assertTrue(tasks.isEmpty());
        assertEquals(1, heard.size());
        assertEquals(url + " " + file.getPath() + " 1", heard.get(0));
        // Opening the file as a zip and finding a known entry shows the bytes arrived intact
        // enough to read the archive.
        try (ZipFile zip = new ZipFile(file)) {
            assertTrue(zip.getEntry("LuckyRes/version.txt") != null);
        }

        // A task of a group tells its outcome by local broadcast; a missing file is -2.
        final List<Integer> results = new ArrayList<>();
        // Registered before the failing task runs, because local broadcasts are handed to
        // receivers on the main looper, which the idle below runs.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // The default of 0 means a broadcast without the extra would fail the -2 check
                // instead of passing it.
                results.add(intent.getIntExtra("r", 0));
            }
        }, new IntentFilter("apus.intent.action.F_D"));
        String missing = "http://" + server.httpHost() + "/lucky/none.png";
        // With no listener passed, the broadcast is the only outcome the test observes for this
        // grouped task.
        assertEquals(-2, new DownloadTask(context, new CommonHttpClient(), missing,
                new File(context.getFilesDir(), "none.png").getPath(), 3, tasks, null).call());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertEquals(-2, (int) results.get(0));
    }

    @Test
    public void reportsBuildPayloadsKeepUnsentEventsAndThrottle() throws Exception {
        // The third constructor argument appears under section 2, key 2. The package name appears
        // under section 3, key 1, and the events form array 5.
        EventReport report = new EventReport(context, null, "store", true);
        report.addEvent(1000L, "spin", 5);
        JSONObject json = report.toJson();
        assertEquals("store", json.getJSONObject("2").getString("2"));
        assertEquals(context.getPackageName(), json.getJSONObject("3").getString("1"));
        assertEquals("spin", json.getJSONArray("5").getJSONObject(0).getString("2"));

        // Events not yet accepted by the server ride along with the next report.
        EventReport next = new EventReport(context, null, "store", true);
        // The spin event from the first report was never acknowledged, so this report carries it
        // plus win, two events in all.
        next.addEvent(2000L, "win", null);
        assertEquals(2, next.toJson().getJSONArray("5").length());
        // Key 1 of the server answer is the result code: 1 counts as failure and 0 as success.
        assertFalse(next.isSuccess(new JSONObject("{\"1\":1}")));
        assertTrue(next.isSuccess(new JSONObject("{\"1\":0}")));
        // After the success answer, a fresh report has an empty event array, so acceptance cleared
        // the kept events.
        assertEquals(0, new EventReport(context, null, "store", true).toJson().getJSONArray("5").length());

        ThrottledReport throttled = new ThrottledReport(context, null, "store", true, 1, 2, 3);
        // The three trailing integers fill section 4, with the last of them, 3, stored at key 3.
        assertEquals(3, throttled.toJson().getJSONObject("4").getInt("3"));
        assertFalse(throttled.isThrottled());
        // A successful answer whose key 4 is 60 sets throttling. isThrottled is false before the
        // answer and true a few milliseconds after it.
        assertTrue(throttled.isSuccess(new JSONObject("{\"1\":0,\"4\":60}")));
        Thread.sleep(5);
        assertTrue(throttled.isThrottled());
    }
}
