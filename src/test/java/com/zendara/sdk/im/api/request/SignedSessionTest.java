/*
 * Logs in against the local server and waits for a client id. It then sends a credit-task upload
 * signed with the session and waits until the stored credit reaches 34. Next it overwrites the
 * account row's stored identity with a value the server does not know and asks for messages. It
 * expects the active account's status to become 4, a connection-lost broadcast and no stored
 * messages.
 */
package com.zendara.sdk.im.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditInfo;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.task.BatchTaskUploadRequest;
import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.api.message.PendingMessageSender;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests signed with the account's session: accepted while it holds, refused once it is stale. */
@RunWith(RobolectricTestRunner.class)
public class SignedSessionTest {

    @Test
    public void signedRequestsCountForTheUserUntilTheSessionGoesStale() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        AccountInfo me = ImTestSupport.login(app, "facebook-token-s");
        CidManager.fetchCid(app, null);
        // fetchCid answers asynchronously. until keeps running the looper and any started
        // GatewayService commands until the id is stored.
        ImTestSupport.until(app, () -> CidManager.getCid(app) != null);

        // Logged in, the credit SDK signs its request and the reward goes to this user.
        new BatchTaskUploadRequest(app, new TaskRecord.ShareRecord()) {
            // Both callbacks are left empty because the result is read from the stored credit
            // instead.
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(ApiResponse<CreditInfo> response, Header[] headers) {
            }
        }.send();
        ImTestSupport.until(app, () -> CreditUtil.getCredit(app) == 34);

        // A session the server no longer knows: refused (40006), and the account awaits a new login.
        ContentValues stale = new ContentValues();
        stale.put("ac_identity", "stale-session");
        // rowId from the login picks the account's row, and only its ac_identity column is
        // replaced, so later requests sign with the unknown session.
        app.getContentResolver().update(DbProvider.ACCOUNT_URI, stale, "_id=" + me.rowId, null);
        new PendingMessageSender(app).fetchMessages(null, null);
        // Waiting on the account status rather than on the message call. The refused request
        // leaves the message table empty, which the final count checks.
        ImTestSupport.until(app, () -> AccountInfo.findActive(app).status == 4);
        assertTrue(ImTestSupport.sent(app, "com.zendara.msg.onconnlost"));
        try (Cursor c = app.getContentResolver().query(DbProvider.MESSAGE_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
    }
}
