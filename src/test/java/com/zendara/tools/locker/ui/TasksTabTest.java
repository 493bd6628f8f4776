/*
 * Tests the tasks tab of LockerCoinsActivity and the InvitationCodeTexterActivity it opens,
 * against the local server that ImTestSupport points the SDK at. friendsCode asks that server for
 * the invite code of another client id, and enterCode opens the code screen, types a code and
 * presses its button. The first test waits for the rows and the upload tip, sends a friend's code
 * together with a waiting task record, then checks the credit and hands the code screen's result
 * back to the tab. The second test shows that an empty code fails at once and an unknown one fails
 * after the server answers, leaving the screen open.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import localserver.LocalServer;

import org.interlaken.common.util.CryptoKeys;
import org.interlaken.common.util.CryptoUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tasks tab and the invitation-code screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class TasksTabTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
    }

    @After
    public void tearDown() {
        // Code screens opened by enterCode also go through Screens, so this destroys them along
        // with the main screen.
        Screens.closeAll();
    }

    @Test
    public void taskRowsTipAndAnAcceptedInviteCode() throws Exception {
        // The code is fetched before the screen opens and for a different client id, so it belongs
        // to another install than the one under test.
        String friendsCode = friendsCode();
        // One saved record is the upload the tip waits on, and it is sent with the invite code
        // later.
        new TaskRecord.ShareRecord().save(app);
        final LockerCoinsActivity screen = Screens.coins(app);
        // The rows fill in once the cid and the task list have come.
        ImTestSupport.until(app, () -> text(screen, R.id.tv_install_coins).equals("+20 coins"));
        assertEquals("Enter a friend's invite code to get 5 coins", text(screen, R.id.tv_invite_friends_coins));
        assertEquals("+34 coins", text(screen, R.id.tv_invite_friend_install_coins));
        assertEquals("+1 coins", text(screen, R.id.tv_slide_view_coins));
        assertEquals(screen.getString(R.string.task_install_text), text(screen, R.id.tv_install_summary));
        // One record waits for upload: the tip shows until dismissed.
        ImTestSupport.until(app, () -> screen.findViewById(R.id.top_tip_container).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.i_know_link).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.top_tip_container).getVisibility());

        screen.findViewById(R.id.iv_invite_friends).performClick();
        // The tab starts the code screen for a result; the same intent opens the code screen and
        // later carries its result back.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        final InvitationCodeTexterActivity codeScreen = enterCode(open, friendsCode);
        // The code screen finishes itself only after the server accepts the code.
        ImTestSupport.until(app, codeScreen::isFinishing);
        // The code went up with the waiting record, a login that pays no install: 5 coins; the
        // task list is told.
        assertEquals(0, TaskRecord.countPending(app));
        // No records remain pending and the credit is exactly the 5 coins of the invite, so the
        // record sent with it paid no install coins.
        assertEquals(5, CreditUtil.getCredit(app));
        // Robolectric does not pass the finished screen's result to its caller, so it is handed
        // back here by hand, with no data.
        shadowOf(screen).receiveResult(open, shadowOf(codeScreen).getResultCode(), null);
        assertEquals(View.GONE, screen.findViewById(R.id.edittext_for_invitationcode).getVisibility());
    }

    @Test
    public void emptyOrUnknownCodeShowsTheError() throws Exception {
        Intent open = new Intent(app, InvitationCodeTexterActivity.class);
        final InvitationCodeTexterActivity codeScreen = enterCode(open, "");
        // An empty code shows the error without any wait and queues nothing for upload.
        assertEquals(View.VISIBLE, codeScreen.findViewById(R.id.ly_invite_error_info).getVisibility());
        assertEquals(0, TaskRecord.countPending(app));

        final InvitationCodeTexterActivity wrong = enterCode(open, "NOSUCHCODE");
        // The progress mask going away marks the server's answer as handled, after which the error
        // is shown.
        ImTestSupport.until(app, () -> wrong.findViewById(R.id.progress_mask).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.ly_invite_error_info).getVisibility());
        assertFalse(wrong.isFinishing());
        // The result stays cancelled, so the tab would not treat the invite as accepted.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
    }

    /**
     * The code screen's button shares its id with the invite button on the tab.
     */
    private static InvitationCodeTexterActivity enterCode(Intent open, String code) {
        InvitationCodeTexterActivity codeScreen = Screens.open(InvitationCodeTexterActivity.class, open).get();
        ((EditText) codeScreen.findViewById(R.id.et_invite_friends)).setText(code);
        codeScreen.findViewById(R.id.iv_invite_friends).performClick();
        return codeScreen;
    }

    /** Another install asks the credit host for its invite code. */
    private static String friendsCode() throws Exception {
        // The form is encrypted with the shared key, encoded to text by CryptoUtils and then
        // URL-encoded, in that order, for the request body.
        String body = URLEncoder.encode(CryptoUtils.encode(CryptoUtils.encrypt("client_id=friend-of-j9&", CryptoKeys.getKey())), "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("https://" + LocalServer.start().httpsHost() + "/v1/invite/get_code").openConnection();
        c.setDoOutput(true);
        // The stream is closed before the response is read, so the whole body is sent first.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // The code is read from data.code of the JSON answer; getInputStream throws if the server
        // answers with an error status.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data").getString("code");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
