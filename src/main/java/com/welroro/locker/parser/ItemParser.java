/*
 * Turns a server feed response into feed item objects, and builds per-language category choices.
 * parseList stores the response's show flag, news center url and server times in NewsSettings. It
 * then sends each entry of its list through createItem, which picks a model class by the entry's
 * numeric type and stamps it with the server time. groupCategories works separately: it turns a
 * JSON array of groups into a map from language value to option items, carrying over earlier
 * choices and filling in defaults.
 */
package com.welroro.locker.parser;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.zendara.core.app.App;
import com.welroro.locker.settings.NewsSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser {

    /**
     * Returns an empty list for null or empty input. Any exception, such as a missing list key or
     * a non-object entry, ends parsing and keeps only the items already added.
     */
    public static List<FeedItem> parseList(String jsonStr) {
        final List<FeedItem> ret = new ArrayList<>();
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject json = new JSONObject(jsonStr);
                NewsSettings.setShowNews(App.getInstance(), json.optInt("show", 1));
                NewsSettings.setNewsCenterUrl(App.getInstance(), json.optString("news_center", null));
                // A missing key defaults to 1, which passes the non-zero checks below, so only an
                // explicit 0 leaves the stored time alone.
                final long serverTime = json.optLong("srvtime", 1);
                final long serverHostTime = json.optLong("hsttime", 1);
                if (serverTime != 0) {
                    NewsSettings.setServerTime(serverTime);
                }
                if (serverHostTime != 0) {
                    NewsSettings.setServerHostTime(serverHostTime);
                }
                final JSONArray arrays = json.getJSONArray("list");
                for (int i = 0; i < arrays.length(); i++) {
                    final JSONObject newsCardJson = (JSONObject) arrays.opt(i);
                    // Entries whose type createItem does not recognise come back null and are
                    // skipped.
                    final FeedItem newsCard = createItem(newsCardJson.getInt("type"), serverTime, newsCardJson.toString());
                    if (newsCard != null) {
                        ret.add(newsCard);
                    }
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns null for null jstr or an unlisted type. Malformed jstr throws JSONException to the
     * caller, which parseList catches.
     */
    public static final FeedItem createItem(int type, long srvTime, String jstr) throws JSONException {
        FeedItem ret = null;
        if (jstr != null) {
            final JSONObject json = new JSONObject(jstr);
            if (json != null) {
                // the item type sent by the server selects the model class
                switch (type) {
                    case 3:
                    case 9:
                    case 22:
                    case 23:
                        ret = new NewsInfo();
                        ret.parseJson(json);
                        ret.isValid();
                        break;
                    case 6:
                        ret = new ArticleInfo();
                        ret.parseJson(json);
                        ret.isValid();
                        break;
                    case 8:
                        ret = new AdInfo();
                        ret.parseJson(json);
                        ret.isValid();
                        break;
                    case 11:
                        ret = new AdInfo();
                        ret.parseJson(json);
                        ret.isValid();
                        break;
                    case 24:
                        ret = new BirthdayInfo();
                        ret.parseJson(json);
                        ret.isValid();
                        break;
                    default:
                        break;
                }
                if (ret != null) {
                    // The server time becomes the item's sequence, so every item from one response
                    // gets the same value.
                    ret.sequence = srvTime;
                }
            }
        }
        return ret;
    }

    /**
     * 解析获取数据中各个分组中各个点button以及会默认选择的内容
     *
     * @param old  上次分组选择的内容
     */
    public static ArrayMap<String, List<OptionItem>> groupCategories(final JSONArray jsonArray, ArrayMap<String, List<OptionItem>> old) {
        // Any exception, such as a group without a category array, stops the walk and returns the
        // groups already added.
        final ArrayMap<String, List<OptionItem>> ret = new ArrayMap<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final List<OptionItem> categoryList = new ArrayList<>();
                final JSONArray array = jsonArray.optJSONObject(i).optJSONArray("category");
                int countChoosed = 0;
                // lang is only assigned inside the item loop, so a group with an empty category
                // array keeps it null and is dropped below.
                String lang = null;
                for (int j = 0; j < array.length(); j++) {
                    final JSONObject category = array.optJSONObject(j);
                    final OptionItem categoryItem = (new OptionItem()).parseFields(category);
                    final JSONObject langJson = jsonArray.optJSONObject(i).optJSONObject("lang");
                    if (langJson != null) {
                        categoryItem.langTitle = langJson.optString("text");
                        lang = langJson.optString("value");
                        categoryItem.subtitle = lang;
                    }
                    // Items lacking text or value are skipped before any restored choice is
                    // counted.
                    if (TextUtils.isEmpty(categoryItem.text) || TextUtils.isEmpty(categoryItem.value)) {
                        continue;
                    }

                    if (old != null && old.get(lang) != null) {
                        // 判断上次是否选择该分组中的内容（根据分组里面的内容而不是根据分组）
                        for (final OptionItem choosedItem : old.get(lang)) {
                            if (!TextUtils.isEmpty(choosedItem.value) && choosedItem.chosen && choosedItem.value.equals(categoryItem.value)) {
                                categoryItem.chosen = true;
                                countChoosed++;
                                break;
                            }
                        }
                    }
                    categoryList.add(categoryItem);
                }
                if (!TextUtils.isEmpty(lang)) {
                    // （该分组中从未选择内容）  或者   （该分组中少于三个选择）
                    if (countChoosed < 3) {
                        for (int j = 0; j < Math.min(categoryList.size(), 3); j++) {
                            categoryList.get(j).chosen = true;
                        }
                    }
                    // A later group with the same language value replaces an earlier one.
                    ret.put(lang, categoryList);
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
