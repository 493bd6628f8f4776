/*
 * Runs the app's launcher entry under Robolectric against the local server, then follows each
 * activity it starts until none is left. start() launches twice, waits between the runs until a
 * client id is stored, and closes the first run's screens. launch() builds each screen, idles the
 * main looper, prints and renders it through show() and collectTexts(), and hands any started
 * services to startServices() before taking the next started activity. The shadow application's
 * queues of started activities and services carry control from one step to the next, and `opened`
 * holds every controller across both runs.
 */
package com.zendara.tools.locker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendara.sdk.im.ImTestSupport;

import org.interlaken.common.utils.ReferrerPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README, "Start the app"); not part of the default test run:
 * {@code mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 * Starts the local server, points the app at it and launches the manifest's launcher activity as
 * Android would, twice (first run, later run); follows the activities and services it starts,
 * prints each screen's name and visible texts and writes target/start/<run>-<n>-<Screen>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Grows across both runs and is never cleared, so after the second launch it also holds the
     * first run's destroyed controllers.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Done before the first launch, so the first run's requests already reach the local
        // server.
        ImTestSupport.pointAtServer(app);
        launch("first-run");
        // Blocks until the activation report's answer has stored a client id, so the later run
        // starts with one.
        ImTestSupport.until(app, () -> ReferrerPrefs.getClientId(app, null) != null);
        System.out.println("activation report answered by the rt host, cid " + ReferrerPrefs.getClientId(app, null));
        // Lifecycle order pause, stop, destroy, so the later run does not find the first run's
        // screens still open.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        launch("later-run");
    }

    private void launch(String run) throws Exception {
        System.out.println("== " + run);
        // The same MAIN/LAUNCHER intent a home screen sends, limited to this package; with no
        // launcher entry, launcher is null and the next line throws.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Intent intent = new Intent(main).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // n numbers the screens from 1; for example, a launcher screen that starts one other
        // screen gives first-run-1 and first-run-2, then the loop stops on null.
        for (int n = 1; intent != null; n++) {
            ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
            Class<? extends Activity> cls = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            // setup() drives create, start, postCreate, resume and visible, as a real launch
            // would.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            opened.add(controller);
            // Runs work the screen posted while starting, so the texts and picture show its
            // settled state.
            shadowOf(Looper.getMainLooper()).idle();
            show(controller.get(), run + "-" + n);
            // Services go first, so activities they start are also in the queue read next.
            startServices();
            // Takes one recorded start; further starts stay queued for the following iterations.
            intent = shadowOf(app).getNextStartedActivity();
        }
    }

    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("service started: " + cls.getSimpleName());
                // Each service is built fresh, so start id 1 is its first command.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Runs what the services posted before the next activity is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, String name) throws Exception {
        String screen = activity.getClass().getSimpleName();
        if (activity.isFinishing()) {
            System.out.println("screen " + screen + ": finished (no UI)");
            return;
        }
        List<String> texts = new ArrayList<>();
        View decor = activity.getWindow().getDecorView();
        collectTexts(decor, texts);
        System.out.println("screen " + screen + ": " + String.join(" | ", texts));
        // The decor's size comes from the w360dp-h640dp qualifiers, and NATIVE graphics mode makes
        // draw() write real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // For example run "later-run", n 2 and screen HomeActivity give
        // target/start/later-run-2-HomeActivity.png.
        File png = new File("target/start/" + name + "-" + screen + ".png");
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png);
    }

    /**
     * Depth-first, parent before children, so texts print in layout order; a hidden parent cuts
     * off its whole subtree.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or outside the window (e.g. a pager's other pages)
        }
        // Empty texts are skipped, and newlines are flattened so each screen stays on one printed
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
