/*
 * Tests LockerCoinsActivity against the test server: the header with name, avatar and coins, the
 * dialogs, sharing, the overflow menu, login from the screen and logout from its menu. Screens
 * builds the activities and logs in, and Screens.until waits on background work. Each test points
 * the app at the server first, and Screens.closeAll closes every screen afterwards. menuItem opens
 * the overflow popup anew before each item is clicked, and status reads an account row back from
 * DbProvider.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvaza.credit.sdk.CreditUtil;
import com.welroro.locker.TestSupport;
import com.zendara.gcm.component.DbProvider;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.sdk.im.request.RegistrationIdStore;
import com.zendara.tools.dialog.RateDialog;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.LockerService;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.snsshare.SnsShareDialogActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, the login from it and the logout from its menu. */
@RunWith(RobolectricTestRunner.class)
public class CoinsScreenTest {
    /**
     * Set in setUp instead of at construction so every test uses the application of its own run.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points the app's hosts at the test server before any screen opens, so login, push and
        // credit calls reach it.
        ImTestSupport.pointAtServer(app);
    }

    @After
    public void tearDown() {
        // Closing every screen keeps one test's activities and their callbacks out of the next
        // test.
        Screens.closeAll();
    }

    @Test
    public void headerDialogsShareMenuAndTabs() throws Exception {
        // Logs in before the screen opens, so the header starts with the name and no login button.
        AccountInfo account = Screens.login(app);
        CreditUtil.setCredit(app, 42);
        PackageInfo store = new PackageInfo();
        // This package is installed before the screen opens, ahead of the rate item clicked below.
        store.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(store);
        LockerCoinsActivity screen = Screens.coins(app);

        assertEquals(account.nickname, text(screen, R.id.tv_user_name));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_login).getVisibility());
        assertEquals("42 coins", text(screen, R.id.iv_coins_cents_left));
        // The credit changes after the screen is already up: once the main looper runs, the header
        // shows 50 without reopening the screen.
        CreditUtil.setCredit(app, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50 coins", text(screen, R.id.iv_coins_cents_left));
        ViewPager pager = screen.findViewById(R.id.app_plus__main_view_pager);
        // The pager holds three pages, and the page at index 1 is titled "Tasks".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Tasks", pager.getAdapter().getPageTitle(1));

        screen.findViewById(R.id.btn_coins_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The help dialog closes through its own close button, so the latest dialog is no longer
        // showing.
        ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        screen.findViewById(R.id.m_acty_common_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.m_acty_common_share).performClick();
        // Sharing starts SnsShareDialogActivity from this screen, with the share_message string as
        // "extra_sns_message".
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(SnsShareDialogActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(screen.getString(R.string.share_message), share.getStringExtra("extra_sns_message"));

        menuItem(screen, R.id.update).performClick();
        List<Intent> services = shadowOf(app).getAllStartedServices();
        // Only the last started service is checked, because other services may have been started
        // earlier in the test.
        assertEquals("com.zendara.locker.action.CUGD", services.get(services.size() - 1).getAction());
        menuItem(screen, R.id.feedback_email).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals("mailto:", mail.getDataString());
        // The subject of the feedback mail carries the version name 1.5.0.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("1.5.0"));
    }

    @Test
    public void loginButtonSignsInAndTellsTheApp() throws Exception {
        // No login in this test, so the header starts signed out.
        LockerCoinsActivity screen = Screens.coins(app);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_user_name).getVisibility());
        assertAvatarShown(screen);
        screen.findViewById(R.id.btn_login).performClick();
        // The login page is started for a result, and that same intent builds the login screen.
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        LockerLoginActivity loginScreen = Screens.login(app, login);
        // The login screen sets RESULT_OK on its own once the sign-in succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());

        // Passing the result back makes the screen reread the now active account.
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, shadowOf(loginScreen).getResultIntent());
        assertEquals(AccountInfo.findActive(app).nickname, text(screen, R.id.tv_user_name));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_login).getVisibility());
        assertAvatarShown(screen);
        assertTrue(ImTestSupport.sent(app, "com.zendara.user.login.done"));
        // LoginReceiver heard it.
        assertEquals(1, SharedPrefStore.getInt(app, "key_account_change", 0));
    }

    @Test
    public void menuLogoutEndsTheAccountAndResetsTheCredit() throws Exception {
        // final so that the lambdas passed to Screens.until below can read it.
        final AccountInfo account = Screens.login(app);
        // The logout is handed on to this service, so it has to exist before the menu item is
        // clicked.
        Robolectric.buildService(LockerService.class).create();
        CreditUtil.setCredit(app, 42);
        final LockerCoinsActivity screen = Screens.coins(app);
        // The push registration id that the app asked for at its start has come.
        Screens.until(app, () -> RegistrationIdStore.getRegistrationId(app) != null);

        menuItem(screen, R.id.logout).performClick();
        assertNull(AccountInfo.findActive(app));
        // Right after logout the row has status 2; it reaches 0 only after the server answers.
        assertEquals(2, status(account));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_login).getVisibility());
        // GatewayService (event 7) unbinds the session on the message host with that id (the row
        // ends at status 0) and sends the logout on to the service, which sets the credit to 0 and
        // uploads a type-10 record as the install: the login task pays no install, and the
        // answer leaves the credit at 0.
        Screens.until(app, () -> status(account) == 0 && TestSupport.records(app, "task_type=10 and _stat=1") == 1);
        assertTrue(ImTestSupport.sent(app, "com.zendara.user.logout"));
        assertEquals(0, CreditUtil.getCredit(app));
        // The header follows the credit down to 0 without reopening the screen.
        assertEquals("0 coins", text(screen, R.id.iv_coins_cents_left));
    }

    @Test
    public void rechargeLaunchOpensTheLoginOnceAcrossRecreate() throws Exception {
        // No account here, so opening through the recharge intent starts the login page straight
        // away.
        ActivityController<LockerCoinsActivity> screen =
                Screens.open(LockerCoinsActivity.class, LockerCoinsActivity.createRechargeIntent(app));
        Intent login = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(LockerLoginActivity.class.getName(), login.getComponent().getClassName());
        // A rotation rebuilds the screen from its saved state: the login page is already open.
        screen.recreate();
        // Null means the restored screen did not start a second login page.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    /**
     * Looks the account up by supaNo in the DbProvider account table and returns the status field
     * of its row.
     */
    private int status(AccountInfo account) {
        try (Cursor c = app.getContentResolver().query(DbProvider.ACCOUNT_URI, null, "ac_supa_no=?", new String[] {account.supaNo}, null)) {
            // The account row must exist; the row is read only after moving to it.
            c.moveToFirst();
            return AccountInfo.fromCursor(c).status;
        }
    }

    private View menuItem(LockerCoinsActivity screen, int id) {
        // The overflow button has to be clicked each time, since items live in the popup it shows.
        screen.findViewById(R.id.m_acty_common_more).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(id);
    }

    /** The avatar drawable is the header's image after a layout pass. */
    private static void assertAvatarShown(LockerCoinsActivity screen) {
        ImageView icon = screen.findViewById(R.id.civ_user_icon);
        // The layout request and looper idle let the avatar load into the view before its drawable
        // is read.
        icon.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // The image is checked by the resource it was created from, R.drawable.avatar.
        assertEquals(R.drawable.avatar, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static String text(Activity screen, int id) {
        // Reads a TextView's text as a String for the assertions.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
