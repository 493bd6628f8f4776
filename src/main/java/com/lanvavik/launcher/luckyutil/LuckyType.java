/*
 * Lists the placements of the lucky features, each with a Zurich code, group and flag, and answers
 * which images an ad needs and which placement ID to load.
 */
package com.lanvavik.launcher.luckyutil;

import android.content.Context;

import com.lanvavik.launcher.config.AdConfig;

public enum LuckyType {
    CLEAN_TOAST(13, 1, 0), LUCKY(-1, 1, 0), WIND_BELL(9, 1, 0);


    private String t;
    public int code = 0;
    public int group = 0;
    public int flag = 0;

    private LuckyType(int code, int group, int flag) {
        this.code = code;
        this.group = group;
        this.flag = flag;
    }

    /**
     * 是否需要加载广告图标
     */
    public boolean isInteractive() {
        switch (this) {
            case CLEAN_TOAST:
            case LUCKY:
                return true;
        }

        return false;
    }

    /**
     * 是否需要加载广告封面图
     */
    public boolean isRewarding() {
        switch (this) {
            case CLEAN_TOAST:
            case LUCKY:
                return true;
        }

        return false;
    }

    /**
     * 是否优先尝试展示 Zurich 推荐应用
     */
    public boolean isSpecial() {
        switch (this) {
        }

        return false;
    }

    /**
     * Stores the ID from AdConfig in a per-constant field; WIND_BELL has no case and its field is
     * never set, so it returns null and LuckyAdManager reports no ad.
     */
    public String getTitle(Context context) {
        AdConfig ac = AdConfig.getInstance(context);
        switch (this) {
            case CLEAN_TOAST:
                t = ac.getBoosterId();
                break;
            case LUCKY:
                t = ac.getLuckyId();
                break;
        }
        return t;
    }

}
