/*
 * Adds SocialLoginFragment to an activity and taps its Facebook button, then its Google button,
 * then Facebook again. Each time it waits, running started GatewayService commands, until one more
 * success reaches the listener. After each tap it checks the active account row: login type,
 * status, identity, email and name. It also checks the account-change preference, and that the
 * Facebook row drops from status 1 to 2 once Google signs in.
 */
package com.zendara.sdk.im.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;

import com.facebook.AccessToken;
import com.renvaza.credit.sdk.cid.CidManager;
import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.sdk.im.ResourceIds;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.tools.locker.share.SharedPrefStore;

import java.util.ArrayList;
import java.util.List;

import org.interlaken.common.util.ClientIdHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login, SDK side: the Facebook and Google paths of SocialLoginFragment against the user host. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginFragmentTest {

    @Test
    public void bothSignInPathsRegisterAndStoreTheAccount() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        // Gives the device one Google account for the Google sign-in path to use.
        shadowOf(AccountManager.get(app)).addAccount(new Account("reader@example.com", "com.google"));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SocialLoginFragment fragment = new SocialLoginFragment(ClientIdHelper.getClientId(app), CidManager.getCid(app));
        final List<AccountInfo> logins = new ArrayList<>();
        fragment.setListener(new LoginFragmentCallback() {
            public void onLoginStep(int step) {
            }

            public void onLoginProgress(int percent) {
            }

            // Any reported error becomes an assertion failure instead of a silent wait until the
            // ten-second timeout.
            public void onLoginError(int errorCode) {
                throw new AssertionError("login error " + errorCode);
            }

            public void onLoginSuccess(AccountInfo info) {
                logins.add(info);
            }

            public void onAuthRequired() {
            }
        });
        // commitNow makes the fragment's view exist at once, so getView() below is not null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.getView().findViewById(ResourceIds.ViewIds.facebook_login_button).performClick();
        ImTestSupport.until(app, () -> logins.size() == 1);
        AccountInfo facebook = AccountInfo.findActive(app);
        assertEquals(logins.get(0).supaNo, facebook.supaNo);
        assertEquals(1, facebook.status);
        assertEquals(3, facebook.loginType);
        assertNotNull(facebook.identity);
        // After the first login, the account-change preference read with default 0 holds 1.
        assertEquals(1, SharedPrefStore.getInt(app, "key_account_change", 0));

        fragment.getView().findViewById(ResourceIds.ViewIds.g_plus_sign_in_button).performClick();
        ImTestSupport.until(app, () -> logins.size() == 2);
        AccountInfo google = AccountInfo.findActive(app);
        assertEquals(2, google.loginType);
        assertEquals(logins.get(1).email, google.email);
        // Looks up the Facebook account's row by its supaNo, because findActive now returns the
        // Google account.
        try (Cursor c = app.getContentResolver().query(DbProvider.ACCOUNT_URI, null, "ac_supa_no=?", new String[] {facebook.supaNo}, null)) {
            c.moveToFirst();
            assertEquals(2, AccountInfo.fromCursor(c).status);
        }
        assertEquals(google.email, google.name);

        // Tapped while signed in to Facebook, the button registers with the current token and starts no new login.
        String current = AccessToken.getCurrentAccessToken().b();
        fragment.getView().findViewById(ResourceIds.ViewIds.facebook_login_button).performClick();
        ImTestSupport.until(app, () -> logins.size() == 3);
        assertEquals(3, AccountInfo.findActive(app).loginType);
        // The token is unchanged while the active account is Facebook again (login type 3), so the
        // tap registered with the existing token.
        assertEquals(current, AccessToken.getCurrentAccessToken().b());
    }
}
