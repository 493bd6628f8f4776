/*
 * Runs the credit SDK against local hosts set up by ImTestSupport. It covers the daily sync, which
 * fetches a client id, credit tasks and an invitation code, and the upload of credit records. Each
 * test starts asynchronous requests and polls with ImTestSupport.until until stored state shows
 * the outcome, then reads preferences, the task list and the records content provider. The upload
 * test rewrites the hosts between steps so the credit host becomes unreachable and then reachable
 * again.
 */
package com.renvaza.credit.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.text.TextUtils;

import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.dao.persist.CreditProvider;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;
import com.renvaza.credit.sdk.task.SingleTaskUploadRequest;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.share.SharedPrefStore;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The credit SDK against the local rt and credit hosts. */
@RunWith(RobolectricTestRunner.class)
public class CreditSdkTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points every host at the local server. The upload test overrides this midway and calls
        // it again to restore it.
        ImTestSupport.pointAtServer(app);
    }

    @Test
    public void dailySyncFetchesCidCreditTasksAndInviteCode() throws Exception {
        UpdateScheduler.syncAll(app);
        // syncAll's three results arrive independently, so the wait covers all of them before
        // anything is checked.
        ImTestSupport.until(app, () -> !TextUtils.isEmpty(InvitationCodeStore.getCode(app))
                && SharedPrefStore.getLong(app, "last_credit_update_time", 0) > 0
                && !CreditTask.isNotLoaded(app));
        assertNotNull(CidManager.getCid(app));
        // Task type 8 is expected to have id 103 and possibility 0.2 from the served list. The
        // float is compared with a tolerance of 0.001.
        assertEquals("103", CreditTask.findByType(app, 8).taskId);
        assertEquals(0.2f, CreditTask.findByType(app, 8).possibility, 0.001f);
        assertEquals(8, InvitationCodeStore.getCode(app).length());
        assertTrue(ImTestSupport.sent(app, "action_creditchange"));
    }

    @Test
    public void recordsAreUploadedAndMarkedOrPutBackToPending() throws Exception {
        // The client id and task list are fetched first, each awaited before the next step,
        // matching what the daily sync would have done.
        CidManager.fetchCid(app, null);
        ImTestSupport.until(app, () -> CidManager.getCid(app) != null);
        UpdateScheduler.updateTaskList(app);
        ImTestSupport.until(app, () -> !CreditTask.isNotLoaded(app));

        // The credit host cannot be reached: the claimed record goes back to pending.
        ImTestSupport.writeHosts(app, "credit.host1=127.0.0.1:1\n");
        // Counts onFailure calls across both batch uploads. It must still be 1 after the
        // successful second upload.
        final AtomicInteger failures = new AtomicInteger();
        upload(new TaskRecord.BonusRecord(), failures);
        ImTestSupport.until(app, () -> failures.get() == 1);
        assertEquals(1, TaskRecord.countPending(app));

        // Reached again: the pending record is credited and marked done.
        ImTestSupport.pointAtServer(app);
        // Passing null adds no new record, so the batch sends only what is already pending.
        upload(null, failures);
        // The wait watches the credit total, because the success callback in upload does nothing.
        ImTestSupport.until(app, () -> CreditUtil.getCredit(app) == 17);
        assertEquals(0, TaskRecord.countPending(app));
        // _stat=1 selects records marked done, and exactly the one bonus record matches.
        assertEquals(1, count("_stat=1"));

        // The lucky draw: a single record, credited at once and not stored.
        final AtomicInteger lucky = new AtomicInteger(-1);
        // The single-record request reports through onLuckyCredit; its failure handler is left
        // empty.
        new SingleTaskUploadRequest(app, new TaskRecord.InviteRecord()) {
            @Override
            public void onLuckyCredit(int credit) {
                lucky.set(credit);
            }

            @Override
            public void onFailure(Exception e) {
            }
        }.send();
        // Starting at -1 tells "no callback yet" apart from a credit of 0.
        ImTestSupport.until(app, () -> lucky.get() >= 0);
        assertEquals(10, lucky.get());
        // 17 from the batch upload plus 10 from the draw gives 27.
        assertEquals(27, CreditUtil.getCredit(app));
        // A null selection counts every row, and it is still 1, so the draw's record was not
        // stored.
        assertEquals(1, count(null));
        assertEquals(1, failures.get());
    }

    /**
     * Sends a batch upload that counts failures and ignores successes. Callers observe success
     * through the credit total and the provider's rows instead.
     */
    private void upload(TaskRecord record, final AtomicInteger failures) {
        new BatchTaskUploadRequest(app, record) {
            @Override
            public void onFailure(Exception e) {
                failures.incrementAndGet();
            }

            @Override
            public void onSuccess(ApiResponse<CreditInfo> response, Header[] headers) {
            }
        }.send();
    }

    private int count(String selection) {
        // try-with-resources closes the cursor even if getCount throws.
        try (Cursor c = app.getContentResolver().query(CreditProvider.RECORD_URI, null, selection, null, null)) {
            return c.getCount();
        }
    }
}
