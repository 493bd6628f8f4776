/*
 * Joins a list fetcher with a category store built on the application instance. Setting a callback
 * first hands the callback to the fetcher, then at once reports the stored categories to it
 * through onUpdated. Saving passes the categories straight to the store.
 */
package com.welroro.locker;

import com.zendara.core.app.App;
import com.welroro.locker.data.db.CategoryDao;
import com.welroro.locker.parser.OptionItem;
import com.welroro.locker.request.ListFetcher;

import java.util.List;

public class NewsCoordinator {
    private final ListFetcher prefs;
    private final CategoryDao store;

    public NewsCoordinator() {
        prefs = new ListFetcher();
        store = new CategoryDao(App.getInstance());
    }

    public void setCallback(final NewsCallback callback) {
        prefs.fetch(callback);
        android.support.v4.util.ArrayMap<String, List<OptionItem>> categories = store.loadCategories();
        callback.onUpdated(categories);
    }

    public void saveCategories(android.support.v4.util.ArrayMap<String, List<OptionItem>> categories) {
        store.saveCategories(categories);
    }
}
