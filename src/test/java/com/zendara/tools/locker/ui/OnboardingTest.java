/*
 * Runs the first-start language and category screen, LockerCategoryActivity, against the test
 * server on a fixed 360x800 dp screen. Tests open it from an intent, wait until the category grid
 * has cells, tap cells and language rows as a user would, and read the chosen set from which cells
 * show their tick. Pressing the setting button saves the language in SharedPrefStore and the
 * category values in CategoryDao. Each test checks one case around this: the first start, with its
 * news refetch and bonus screen; an unreachable category host that leaves the built-in list; and a
 * reopen from settings.
 */
package com.zendara.tools.locker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvaza.credit.sdk.UpdateScheduler;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.welroro.locker.TestSupport;
import com.welroro.locker.data.db.CategoryDao;
import com.welroro.locker.data.db.NewsDao;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.ItemParser;
import com.welroro.locker.settings.HostConfig;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.SharedWorkThread;
import com.zendara.tools.locker.share.SharedPrefStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Languages and categories on the first start, then the bonus for choosing them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshDatabase();
        ImTestSupport.pointAtServer(app);
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /**
     * Delegates to Screens.until with this test's application.
     */
    private void until(BooleanSupplier done) throws Exception {
        Screens.until(app, done);
    }

    private LockerCategoryActivity open(Intent intent) throws Exception {
        LockerCategoryActivity screen = Screens.open(LockerCategoryActivity.class, intent).get();
        GridView grid = screen.findViewById(R.id.gv_categories);
        // The grid fills only once the category list arrives, so the screen is returned only after
        // it has at least one cell.
        until(() -> grid.getAdapter().getCount() > 0);
        return screen;
    }

    /** Taps a grid cell or a language row, as the user does. */
    private static void tap(android.widget.AbsListView view, int position) {
        // Idling first lets layout and pending posts finish, so getChildAt finds the cell; the
        // position doubles as the item id. The second idle applies the tick change before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
        view.performItemClick(view.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The names of the grid cells that show their tick. */
    private static String ticked(LockerCategoryActivity screen) {
        // Only cells laid out as grid children are read, in grid order, so a cell that has not
        // been laid out would not count.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = screen.findViewById(R.id.gv_categories);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell.findViewById(R.id.iv_choose).getVisibility() == View.VISIBLE) {
                // Joins names with commas and no spaces; two ticked cells give "Top
                // stories,Sports".
                names.append(names.length() > 0 ? "," : "").append(((TextView) cell.findViewById(R.id.tv_name)).getText());
            }
        }
        return names.toString();
    }

    /** The stored news, without the feed's ad placements stored among them. */
    private List<FeedItem> news() {
        List<FeedItem> rows = new NewsDao(app).loadPage(-1, 0);
        // Removes every row that is not of news type, so sizes and prefixes count news only.
        rows.removeIf(item -> !item.isNewsType());
        return rows;
    }

    private void storeNews(String id) throws Exception {
        // Saves one parsed item with the given unique id and the title "Old" through NewsLoader on
        // the shared work thread.
        new com.welroro.locker.news.NewsLoader(app, SharedWorkThread.getThread().getLooper()).saveNewsList(
                Collections.singletonList(ItemParser.createItem(3, 1, "{\"type\":3,\"unqid\":\"" + id + "\",\"title\":\"Old\"}")));
        // Idles that thread's looper so the row is written before the test goes on.
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
    }

    @Test
    public void firstStartSavesTheChoiceAndShowsTheBonus() throws Exception {
        Robolectric.buildActivity(StartActy.class).setup();
        // On a first start, StartActy starts the category screen; its intent is taken here and
        // opened below.
        Intent next = shadowOf(app).getNextStartedActivity();
        // LockerService syncs the credit SDK once the network is up: the cid and the task list.
        UpdateScheduler.syncAll(app);
        // Waits until the synced task list holds a task of type 11 before the choice is saved.
        until(() -> CreditTask.findByType(app, 11) != null);
        // An old row that the new choice should remove.
        storeNews("old1");

        LockerCategoryActivity screen = open(next);
        GridView grid = screen.findViewById(R.id.gv_categories);
        ListView languages = screen.findViewById(R.id.lv_lang);
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("Top stories,Sports,Entertainment", ticked(screen));
        // Row 1 switches the language, and the ticked defaults change with it to the Spanish set.
        tap(languages, 1);
        assertEquals("Portada,Deportes,Tecnología", ticked(screen));
        // Cell 3 adds Mundo, giving four ticked categories.
        tap(grid, 3);
        assertEquals("Portada,Deportes,Tecnología,Mundo", ticked(screen));

        screen.findViewById(R.id.ll_setting_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals("es", SharedPrefStore.getString(app, "key_locker_choose_language", ""));
        // The stored values of those four cells, in stored order.
        assertEquals("1,4,6,15", new CategoryDao(app).getChosenCategoryValues());
        // The news kept for the old choice goes; that of the new choice is fetched.
        until(() -> !news().isEmpty() && news().get(0).uniqueId.startsWith("es"));
        // Once the first row carries the new prefix, every stored row must carry it, so "old1" is
        // gone.
        for (FeedItem item : news()) {
            assertTrue(item.uniqueId, item.uniqueId.startsWith("es"));
        }

        // Saving the choice also starts the bonus screen, whose text fills in asynchronously.
        Intent cents = shadowOf(app).getNextStartedActivity();
        assertEquals(LockerCentsActivity.class.getName(), cents.getComponent().getClassName());
        TextView text = Robolectric.buildActivity(LockerCentsActivity.class, cents).setup().get().findViewById(R.id.tv_cents);
        until(() -> text.getText().toString().contains("earned 17 coins"));
    }

    @Test
    public void withTheCategoryHostDownTheBuiltInListKeepsThreeChosen() throws Exception {
        File prop = new File(app.getFilesDir(), "lglobal.prop");
        String config = new String(Files.readAllBytes(prop.toPath()), StandardCharsets.UTF_8);
        // Points the category host at port 1 on loopback, where the request cannot connect;
        // HostConfig.reset makes the app read the changed file.
        Files.write(prop.toPath(), config.replaceAll("category.host1=.*", "category.host1=http://127.0.0.1:1/category/list")
                .getBytes(StandardCharsets.UTF_8));
        HostConfig.reset(app);

        LockerCategoryActivity screen = open(new Intent().putExtra("isFromSetting", false));
        GridView grid = screen.findViewById(R.id.gv_categories);
        // The built-in list has seven cells, five of them ticked.
        assertEquals(7, grid.getAdapter().getCount());
        assertEquals("Top stories,Sports,Technology,Business,World", ticked(screen));
        // Unticking cells 1 and 3 leaves three ticked.
        tap(grid, 1);
        tap(grid, 3);
        assertEquals("Top stories,Business,World", ticked(screen));
        // Unticking a fourth would leave two, so a toast with the minimum-size message appears and
        // the tick stays.
        tap(grid, 5);
        assertEquals(app.getString(R.string.locker_category_min_size), ShadowToast.getTextOfLatestToast());
        // Clears the toast record so the count below covers only the next tap.
        ShadowToast.reset();
        // Tapping cell 0 neither shows a toast nor changes the ticks.
        tap(grid, 0);
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("Top stories,Business,World", ticked(screen));

        screen.findViewById(R.id.ll_setting_button).performClick();
        // The three remaining categories are saved as their values.
        assertEquals("1,14,15", new CategoryDao(app).getChosenCategoryValues());
    }

    @Test
    public void reopenedFromSettingsTheSavedLanguageStays() throws Exception {
        SharedPrefStore.putString(app, "key_locker_choose_language", "es");
        // Presets the Spanish language and one Spanish news row, as a previous choice would have
        // left them.
        storeNews("es01");
        LockerCategoryActivity screen = open(new Intent().putExtra("isFromSetting", true));
        assertEquals("Portada,Deportes,Tecnología", ticked(screen));
        assertEquals("es", SharedPrefStore.getString(app, "key_locker_choose_language", ""));

        // Tapping the language already chosen and closing changes nothing: the news stays.
        tap((ListView) screen.findViewById(R.id.lv_lang), 1);
        screen.findViewById(R.id.ll_setting_button).performClick();
        assertTrue(screen.isFinishing());
        // Idles the work thread so any news deletion queued by closing would have run; the single
        // row is still there.
        shadowOf(SharedWorkThread.getThread().getLooper()).idle();
        assertEquals(1, news().size());
        // Nothing was started, so no bonus screen appears on a reopen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
