package com.zendara.sdk.im.api.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.util.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: logout changes the account status, and GatewayService unbinds it and tells the app. */
@RunWith(RobolectricTestRunner.class)
public class ImLogoutTaskTest {

    @Test
    public void logoutEndsTheAccountAndUnbindsItsConnection() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        final AccountInfo account = ImTestSupport.login(app, "facebook-token-14");
        KeyValueStore.putValue(app, "gcm_registration_id", "registration-14");

        new ImLogoutTask(app).logout();
        assertNull(AccountInfo.findActive(app));
        assertEquals(2, status(app, account));
        // GatewayService (event 7) unbinds the logged-out session on the message host.
        ImTestSupport.until(app, () -> status(app, account) == 0);
        assertTrue(ImTestSupport.sent(app, "com.zendara.user.logout"));
    }

    private static int status(Application app, AccountInfo account) {
        try (Cursor c = app.getContentResolver().query(DbProvider.ACCOUNT_URI, null, "ac_supa_no=?", new String[] {account.supaNo}, null)) {
            c.moveToFirst();
            return AccountInfo.fromCursor(c).status;
        }
    }
}
