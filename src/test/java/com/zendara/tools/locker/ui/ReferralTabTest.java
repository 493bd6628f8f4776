/*
 * Tests the referral tab of LockerCoinsActivity against the test server. The tests open the coins
 * screen through Screens and switch its ViewPager to page 2, which fetches an invitation code.
 * They then wait with a local until that also advances the main looper's clock. One test logs in
 * first and checks the share chooser's text and the redirect URL. The other starts logged out,
 * follows the login-first button, runs the login screen, feeds its result back and waits for the
 * account's code to replace the install code.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.renvaza.credit.sdk.InvitationCodeStore;
import com.renvaza.credit.sdk.request.UrlBuilder;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The referral tab. */
@RunWith(RobolectricTestRunner.class)
public class ReferralTabTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void inviteCodeIsFetchedShownAndShared() throws Exception {
        // Logs in before the screen opens, so the tab shows the plain invite button.
        Screens.login(app);
        final LockerCoinsActivity screen = openReferralTab();
        String code = InvitationCodeStore.getCode(app);
        assertEquals(8, code.length());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_invite_friends_login_first).getVisibility());

        screen.findViewById(R.id.btn_invite_friends).performClick();
        // The invite click starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(screen.getString(R.string.referral_friend_text, code, UrlBuilder.buildRedirectUrl(app, code)),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://" + localserver.LocalServer.start().httpsHost() + "/l?c=" + code + "&s=gp",
                UrlBuilder.buildRedirectUrl(app, code));
    }

    @Test
    public void loggedOutInviteAsksForACodeThenALogin() throws Exception {
        // The screen is opened without a login.
        LockerCoinsActivity screen = Screens.coins(app);
        View loginFirst = screen.findViewById(R.id.btn_invite_friends_login_first);
        assertEquals(View.VISIBLE, loginFirst.getVisibility());
        // No code yet: a toast, and nothing opens.
        loginFirst.performClick();
        // Before the tab has been shown there is no code, so the button only toasts.
        assertEquals(screen.getString(R.string.tap_to_get_code_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        openReferralTab(screen);
        // The code the tab fetched while logged out, kept to compare against the account's code.
        String installCode = InvitationCodeStore.getCode(app);
        loginFirst.performClick();
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        // The second click starts the login screen for a result with request code 2.
        assertEquals(2, login.requestCode);
        LockerLoginActivity loginScreen = Screens.login(app, login.intent);
        // Feeds the login screen's result intent back to the coins screen with RESULT_OK, as the
        // framework would.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(loginScreen).getResultIntent());

        // The login broadcast brings the account's own code and the plain invite button.
        until(() -> screen.findViewById(R.id.referral_code_text).getVisibility() == View.VISIBLE
                && !installCode.equals(((TextView) screen.findViewById(R.id.referral_code_text)).getText().toString()));
        // The text shown and the stored code now agree, and the stored code differs from the
        // install code.
        assertEquals(InvitationCodeStore.getCode(app), ((TextView) screen.findViewById(R.id.referral_code_text)).getText().toString());
        assertNotEquals(installCode, InvitationCodeStore.getCode(app));
        assertEquals(View.GONE, loginFirst.getVisibility());
    }

    private LockerCoinsActivity openReferralTab() throws Exception {
        return openReferralTab(Screens.coins(app));
    }

    /** Shows the tab, which fetches the code, and waits until it is shown. */
    private LockerCoinsActivity openReferralTab(final LockerCoinsActivity screen) throws Exception {
        ((ViewPager) screen.findViewById(R.id.app_plus__main_view_pager)).setCurrentItem(2);
        until(() -> screen.findViewById(R.id.referral_code_text).getVisibility() == View.VISIBLE);
        // The shown text must equal the code the store now holds.
        assertEquals(InvitationCodeStore.getCode(app), ((TextView) screen.findViewById(R.id.referral_code_text)).getText().toString());
        return screen;
    }

    /** Waits as ImTestSupport.until does, with the main looper's clock running (the spinner keeps 2 s). */
    private void until(final BooleanSupplier condition) throws Exception {
        // Advances the main looper 100 ms on each poll, so delayed posts such as the 2 s spinner
        // run before the condition is checked.
        ImTestSupport.until(app, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }
}
