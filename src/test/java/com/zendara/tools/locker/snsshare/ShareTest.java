/*
 * Drives ShareHelper.share into SnsShareDialogActivity against a package manager seeded with fake
 * share targets. openShare checks that the helper starts the dialog activity and then builds that
 * activity from the same intent. install registers one app as a handler for ACTION_SEND of
 * text/plain. The result depends on how many installed apps are on the allowed list: at least two
 * give a grid, fewer give the plain system share.
 */
package com.zendara.tools.locker.snsshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.zendara.tools.locker.R;
import com.zendara.tools.util.ShareHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing offers a grid of the allowed apps installed; picking one sends the text. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Each test registers its own apps on this application's package manager before it opens the
     * dialog.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pickingAnAppFromTheGridSendsTheText() {
        install("com.twitter.android", "Twitter");
        install("com.google.android.gm", "Gmail");
        // Notes answers the same intent but must not reach the grid.
        install("com.example.notes", "Notes"); // not on the list

        SnsShareDialogActivity dialog = openShare();
        GridView grid = dialog.findViewById(R.id.gridView);
        // Two allowed apps plus a "More" cell give 3, with Gmail at position 0 ahead of Twitter.
        assertEquals(3, grid.getAdapter().getCount()); // Gmail, Twitter, More
        assertEquals("Share the app", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Tell your friends", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        // Clicking position 0 must send ACTION_SEND aimed at Gmail's package, with the message as
        // text and the title as subject, and then close the dialog.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.google.android.gm", sent.getPackage());
        assertEquals("Read news, earn coins", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share the app", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withUnderTwoAllowedAppsTheSystemShareIsSentDirectly() {
        install("com.twitter.android", "Twitter");
        // Only Twitter is allowed here, so the allowed count is 1 and no grid is built.
        install("com.example.notes", "Notes");

        SnsShareDialogActivity dialog = openShare();
        assertTrue(dialog.isFinishing());
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // With no package set, the system chooses the target.
        assertNull(sent.getPackage());
        assertEquals("text/plain", sent.getType());
        assertEquals("Read news, earn coins", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private SnsShareDialogActivity openShare() {
        // The arguments are the message, the dialog title and the dialog message; the last
        // argument is null.
        ShareHelper.share(app, "Read news, earn coins", "Share the app", "Tell your friends", null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The helper only starts the dialog activity; nothing is sent at this point.
        assertEquals(SnsShareDialogActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so the views exist or the
        // activity has already finished.
        return Robolectric.buildActivity(SnsShareDialogActivity.class, intent).setup().get();
    }

    /**
     * Builds a ResolveInfo by hand; nonLocalizedLabel gives the label without resources, and the
     * activity name is derived from the package.
     */
    private void install(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        // Tying the info to a text/plain ACTION_SEND intent makes it part of the answer to the
        // dialog's query for share targets.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }
}
