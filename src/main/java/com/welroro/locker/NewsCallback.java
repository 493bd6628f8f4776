/*
 * Receives category data: a page count, plus option lists grouped under string keys when they are
 * first loaded or later updated.
 */
package com.welroro.locker;

import com.welroro.locker.parser.OptionItem;

import java.util.List;

public interface NewsCallback {
    void onPageCount(int pages);

    void onLoaded(android.support.v4.util.ArrayMap<String, List<OptionItem>> options);

    void onUpdated(android.support.v4.util.ArrayMap<String, List<OptionItem>> options);
}
