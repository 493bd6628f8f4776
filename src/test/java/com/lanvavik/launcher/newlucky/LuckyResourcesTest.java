/*
 * Robolectric tests for the slot game's resource pack. The updater fetches LuckyRes.zip from a
 * local server, the pack is checked and unzipped into the LuckyRes folder, and the game then loads
 * images, the font and sounds from that folder. setUp clears the game's singletons so that no
 * earlier test's application or files carry over, then points the app at the local server. The
 * tests wait for background work by polling files or listener flags while the main looper runs.
 * They reach into SoundManager's private SoundPool so its shadow can report each sound as loaded.
 */
package com.lanvavik.launcher.newlucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;

import com.lanvavik.launcher.newlucky.check.LuckyResourceNames;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.check.ResourceCache;
import com.lanvavik.launcher.newlucky.check.ResourceExtractTask;
import com.lanvavik.launcher.newlucky.check.ResourceLoadTask;
import com.lanvavik.launcher.newlucky.slot.ResourceUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LuckyRes.zip downloaded from res_url, MD5-checked, unzipped and loaded. */
@RunWith(RobolectricTestRunner.class)
public class LuckyResourcesTest {
    /**
     * The seven sound files the game expects in the pack. The second test relies on add_score.mp3
     * being last, because it notifies every entry except the final one.
     */
    private static final String[] SOUNDS = {"small_win.mp3", "press_button.mp3", "roll.mp3",
            "big_win.mp3", "drag.mp3", "background.mp3", "add_score.mp3"};

    private Context context;
    private File zip;

    @Before
    public void setUp() throws Exception {
        LuckyTestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // This is where the download lands. The tests take version.txt present and this zip gone
        // as the sign that extraction is done.
        zip = new File(context.getFilesDir(), "LuckyRes.zip");
        LocalServer.start().pointApp(context.getFilesDir());
    }

    @Test
    public void updaterDownloadsUnzipsAndGameLoadsImagesFontAndSounds() throws Exception {
        ResourceUpdater.getInstance(context).startDownload();
        final File version = new File(context.getFilesDir(), "LuckyRes/version.txt");
        // Polled rather than joined, because the updater works on its own thread. Each poll pumps
        // the main looper so callbacks posted there can run.
        LuckyTestSupport.waitFor("LuckyRes unzipped", () -> version.exists() && !zip.exists());
        // The served pack's version.txt holds 2, and once that version is installed, needsUpdate
        // reports false.
        assertEquals(2, LuckyResources.getLocalVersion(context));
        assertFalse(LuckyResources.needsUpdate(context));

        // A one-element Boolean array so the lambda can write to it. Null means the listener has
        // not fired yet, which a primitive starting at false could not show.
        final Boolean[] loaded = new Boolean[1];
        ResourceLoadTask task = new ResourceLoadTask(context, false);
        task.setListener(success -> loaded[0] = success);
        // The result is delivered on the main thread, which waitFor pumps in 50 ms steps.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        LuckyTestSupport.waitFor("resources loaded", () -> loaded[0] != null);
        assertTrue(loaded[0]);
        // Every image name the game lists must now be cached as a drawable. The name is the
        // assertion message, so a failure shows which one is missing.
        for (String name : LuckyResourceNames.resourceFiles) {
            assertNotNull(name, ResourceCache.getInstance().getDrawable(name));
        }
        assertNotNull(ResourceCache.getInstance().getTypeface("scoreboard.ttf"));

        final boolean[] soundsReady = new boolean[1];
        // The callback fires once the pool reports the sounds as loaded. The shadow SoundPool does
        // not load files by itself, hence the manual notifications below.
        SoundManager.getInstance().init(context, () -> soundsReady[0] = true);
        // soundPool is private, so reflection fetches the instance whose shadow can fake load
        // events and record plays.
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(SoundManager.getInstance());
        for (String sound : SOUNDS) {
            // The path must match the one SoundManager loaded from, so it is built through the
            // same getFilePath call.
            shadowOf(pool).notifyPathLoaded(LuckyResources.getFilePath(context, sound), true);
        }
        assertTrue(soundsReady[0]);
        SoundManager.getInstance().playSound("background.mp3", -1);
        // wasPathPlayed matches by file path, so this shows that the sound SoundManager played
        // resolves back to background.mp3.
        assertTrue(shadowOf(pool).wasPathPlayed(LuckyResources.getFilePath(context, "background.mp3")));
    }

    @Test
    public void soundsLoadWhenTheLastSoundFileIsMissing() throws Exception {
        ResourceUpdater.getInstance(context).startDownload();
        final File version = new File(context.getFilesDir(), "LuckyRes/version.txt");
        LuckyTestSupport.waitFor("LuckyRes unzipped", () -> version.exists() && !zip.exists());
        // An extracted set without add_score.mp3: the other six sounds still load and play.
        assertTrue(new File(LuckyResources.getFilePath(context, "add_score.mp3")).delete());

        final boolean[] soundsReady = new boolean[1];
        SoundManager.getInstance().init(context, () -> soundsReady[0] = true);
        Field field = SoundManager.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        SoundPool pool = (SoundPool) field.get(SoundManager.getInstance());
        // The loop stops one entry short, so the deleted add_score.mp3 is never reported.
        // soundsReady must still turn true with six of the seven sounds.
        for (int i = 0; i < SOUNDS.length - 1; i++) {
            shadowOf(pool).notifyPathLoaded(LuckyResources.getFilePath(context, SOUNDS[i]), true);
        }
        assertTrue(soundsReady[0]);
        SoundManager.getInstance().playSound("roll.mp3", 0);
        assertTrue(shadowOf(pool).wasPathPlayed(LuckyResources.getFilePath(context, "roll.mp3")));
    }

    @Test
    public void zipWhoseMd5DoesNotMatchIsRefused() throws Exception {
        // The prop file in the files dir carries the expected res_md5. Swapping in a well-formed
        // 32-hex-digit value that does not match the served zip makes the check fail.
        File prop = new File(context.getFilesDir(), "slot_machine_pr.prop");
        String text = new String(java.nio.file.Files.readAllBytes(prop.toPath()), "UTF-8")
                .replaceAll("res_md5=\\w+", "res_md5=0123456789abcdef0123456789abcdef");
        try (FileOutputStream out = new FileOutputStream(prop)) {
            out.write(text.getBytes("UTF-8"));
        }

        final List<Boolean> heard = new ArrayList<>();
        ResourceExtractTask task = new ResourceExtractTask(context);
        task.setListener(success -> heard.add(success));
        // get blocks this thread for the background result, capped at 15 seconds. The listener is
        // posted to the main looper and is only heard after the idle below.
        Boolean ok = task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get(15, TimeUnit.SECONDS);
        assertFalse(ok);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one false means the listener is told once about the refusal.
        assertEquals(Arrays.asList(false), heard);
        // A refused zip leaves no resources installed, and the zip itself is deleted as well.
        assertFalse(LuckyResources.hasResources(context));
        assertFalse(zip.exists());
    }
}
