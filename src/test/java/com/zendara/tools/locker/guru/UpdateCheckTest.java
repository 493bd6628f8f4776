/*
 * Registers the update dialog handler and a collecting listener, initialises GuruManager, and
 * advances the main looper a day so the automatic check runs. It then waits for the listener,
 * checks the dialog's title and message, and presses the right button. It waits for the install
 * activity, checks the downloaded file, and compares the recorded counters in the order the steps
 * happened.
 */
package com.zendara.tools.locker.guru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.welroro.locker.TestSupport;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.dialog.UpdateDialog;
import com.zendara.tools.locker.R;

import org.guru.b.b.a.c;
import org.guru.core.d;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Update info from the upgrade host is shown in the update dialog, which starts the download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void anUpdateFromTheUpgradeHostIsShownAndDownloaded() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ImTestSupport.pointAtServer(app);
        // The download writes to external storage, so it must read as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        UpdateDialogHandler handler = new UpdateDialogHandler(app);
        // Written by the listener's one-argument callback, read by the polling below.
        final List<c> told = new ArrayList<>();
        GuruManager.addListener(handler); // as LockerService.onCreate does
        // Registered second, so a non-empty told means the handler has already had its turn.
        GuruManager.addListener(new d() { // told after the handler
            @Override
            public void a(c info) {
                told.add(info);
            }

            @Override
            public void a(c info, boolean showNow) {
            }
        });
        // As App.onCreate does; the automatic check comes a day after the operator's registration.
        GuruManager.init(app);
        // Moves Robolectric's clock a day ahead so the delayed check comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        // Polls, because the answer arrives from another thread.
        TestSupport.runUntil(() -> !told.isEmpty());

        // The automatic check kept the dialog for the next screen-on.
        assertTrue(handler.hasUpdateToShow());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("News Locker 1.5.1", ((TextView) dialog.findViewById(R.id.update_dialog_title_tv)).getText().toString());
        assertEquals("Faster news loading and a new clock.",
                ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());

        dialog.findViewById(R.id.btn_right).performClick();
        final File apk = new File(Environment.getExternalStorageDirectory(), "newslocker/cache/com.zendara.tools.locker_151.apk");
        TestSupport.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(!dialog.isShowing() && apk.length() > 0);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent must point at the very file just downloaded.
        assertEquals(apk.getPath(), install.getData().getPath());

        // check started, update found, dialog shown, download asked, started, finished
        assertEquals("10047,1|10048,1|10050,1|10051,1|601,1|602,1", TestSupport.stats(app));
    }
}
