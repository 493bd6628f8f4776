/*
 * Drives NewsCoordinator twice against the local category host. load() resets both result lists,
 * registers a callback that collects stored options from onUpdated and fetched options from
 * onLoaded, then runs until a fetch arrives. chosen() reduces a list to its chosen values joined
 * by commas, for compact assertions. The test checks the first fetch on an empty database, saves a
 * changed choice, then loads again to see the choice kept in both the stored and the fetched
 * lists.
 */
package com.welroro.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.welroro.locker.data.db.CategoryDao;
import com.welroro.locker.parser.OptionItem;
import com.zendara.sdk.im.ImTestSupport;
import com.zendara.tools.locker.share.SharedPrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Languages and categories, data side: from the category host through NewsCoordinator and
 * ListFetcher, stored by CategoryDao, handed to the screen's callback; a saved choice is kept
 * when the list is fetched again.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ArrayMap<String, List<OptionItem>>> stored = new ArrayList<>();
    private final List<ArrayMap<String, List<OptionItem>>> fetched = new ArrayList<>();

    /**
     * Both lists are cleared so that index 0 always holds this load's results.
     */
    private void load() throws Exception {
        stored.clear();
        fetched.clear();
        new NewsCoordinator().setCallback(new NewsCallback() {
            @Override
            public void onPageCount(int pages) {
            }

            @Override
            public void onLoaded(ArrayMap<String, List<OptionItem>> options) {
                fetched.add(options);
            }

            @Override
            public void onUpdated(ArrayMap<String, List<OptionItem>> options) {
                stored.add(options);
            }
        });
        // Only the fetch is awaited. Callers still read stored.get(0) afterward, so the stored
        // callback must have come first.
        TestSupport.runUntil(() -> !fetched.isEmpty());
    }

    private static String chosen(List<OptionItem> items) {
        StringBuilder sb = new StringBuilder();
        for (OptionItem item : items) {
            if (item.chosen) {
                // A comma goes before every value except the first, so chosen values 1, 4 and 5
                // give "1,4,5". No chosen items give an empty string.
                sb.append(sb.length() > 0 ? "," : "").append(item.value);
            }
        }
        return sb.toString();
    }

    @Test
    public void categoriesAreFetchedStoredAndTheChoiceKept() throws Exception {
        TestSupport.freshDatabase();
        ImTestSupport.pointAtServer(context);

        load();
        // On a fresh database, the stored callback receives an empty map.
        assertTrue(stored.get(0).isEmpty());
        ArrayMap<String, List<OptionItem>> options = fetched.get(0);
        assertEquals(2, options.size());
        assertEquals(7, options.get("en").size());
        assertEquals("English", options.get("en").get(0).langTitle);
        // With nothing chosen before, the first three of each language are picked.
        assertEquals("1,4,5", chosen(options.get("en")));
        assertEquals("1,4,6", chosen(options.get("es")));

        // The screen saves the user's choice: Spanish with three other categories.
        for (OptionItem item : options.get("es")) {
            // Every item except 4 becomes chosen. The assertion below shows es holds the values 1,
            // 4, 6 and 15, so the choice becomes 1,6,15.
            item.chosen = !item.value.equals("4");
        }
        new NewsCoordinator().saveCategories(options);
        // The chosen language is a separate preference from the saved categories.
        SharedPrefStore.putString(context, "key_locker_choose_language", "es");
        assertEquals("1,6,15", new CategoryDao(context).getChosenCategoryValues());

        load();
        // Both the stored and the fetched lists of the second load carry the saved choice rather
        // than the default first three.
        assertEquals("1,6,15", chosen(stored.get(0).get("es")));
        assertEquals("1,6,15", chosen(fetched.get(0).get("es")));
    }
}
