/*
 * Fetches Zurich app items for one LuckyType's code, group and flag, either by a fresh request or
 * from the cached result. It returns a list in every case, empty when there is no data or a call
 * throws.
 */
package com.lanvavik.launcher.luckyutil;

import android.content.Context;

import com.lanvavik.libzurich.ZurichAppItem;
import com.lanvavik.libzurich.ZurichManager;
import com.lanvavik.libzurich.ZurichResult;

import java.util.ArrayList;
import java.util.List;

public class LuckyItemLoader {
    private int code;
    private int group;
    private int flag;
    private Context appContext;

    /**
     * With a null type, code, group and flag stay 0.
     */
    public LuckyItemLoader(Context context, LuckyType ua) {
        appContext = context.getApplicationContext();
        if (ua != null) {
            this.code = ua.code;
            this.group = ua.group;
            this.flag = ua.flag;
        }
    }

    public List<ZurichAppItem> loadItems(boolean cacheLastData, boolean enableNet) {
        List<ZurichAppItem> mLikelyList = new ArrayList<ZurichAppItem>();
        try {
            ZurichManager manager = ZurichManager.getInstance(appContext);
            ZurichResult result;

            if (enableNet) {
                result = manager.requestResult(code, group, flag);
            } else {
                result = manager.getCachedResult(code, group, flag);
            }

            if (result != null && result.items != null && result.items.size() > 0) {
                // When cacheLastData is set, a result marked as cached is ignored and the list
                // stays empty; only a result with at least one item is used.
                if (result.isCached() && cacheLastData) {
                } else {
                    mLikelyList = result.items;
                }
            }
        } catch (Exception e) {
            mLikelyList.clear();
        }
        return mLikelyList;
    }

}
