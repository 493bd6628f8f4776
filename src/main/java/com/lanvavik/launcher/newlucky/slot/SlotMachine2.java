/*
 * Holds the process-wide state of three slot reels and a cache of the nine icon drawables.
 * spinReels builds each reel from a fresh shuffle of the icons and records where slot_icon_3 sits
 * on it. getReel and getReelIndex expose those lists and positions, and reset empties them along
 * with the icon cache. preloadIcons has to run before getIcon, which returns null while the cache
 * is empty.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zendara.tools.locker.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SlotMachine2 {
    private static SlotMachine2 instance;

    private SlotMachine2() {
    }

    public static synchronized SlotMachine2 getInstance() {
        if (instance == null) {
            instance = new SlotMachine2();
        }
        return instance;
    }

    private List<Integer> leftReel = new ArrayList<>();
    private List<Integer> rightReel = new ArrayList<>();
    private List<Integer> middleReel = new ArrayList<>();
    /**
     * Position of slot_icon_3 on each reel; spinReels sets it and reset returns it to 0.
     */
    private int leftIndex;
    private int middleIndex;
    private int rightIndex;
    private final ConcurrentHashMap<Integer, Drawable> drawableCache =
            new ConcurrentHashMap<>();

    public void preloadIcons(Context context) {
        final int size = icons.size();
        int iconId;
        for (int i = 0; i < size; i++) {
            iconId = icons.get(i);
            Drawable icon = context.getResources().getDrawable(iconId);
            if (icon != null) {
                drawableCache.put(iconId, icon);
            }
        }
    }

    /**
     * An icon missing from a non-empty cache is loaded and added on demand.
     */
    public Drawable getIcon(Context context, int iconId) {
        Drawable icon = null;
        if (drawableCache != null && !drawableCache.isEmpty()) {
            icon = drawableCache.get(iconId);
            if (icon == null) {
                icon = context.getResources().getDrawable(iconId);
                if (icon != null) {
                    drawableCache.put(iconId, icon);
                }
            }
        }
        return icon;
    }

    public void reset() {
        leftReel.clear();
        leftIndex = 0;
        middleReel.clear();
        middleIndex = 0;
        rightReel.clear();
        rightIndex = 0;
        if (drawableCache != null) {
            drawableCache.clear();
        }
    }

    /**
     * Returns the field's own list rather than a copy, so a later spinReels or reset changes what
     * the caller holds.
     */
    public List<Integer> getReel(ReelSide reelSide) {
        List<Integer> reel = null;
        switch (reelSide) {
            case LEFT:
                reel = leftReel;
                break;
            case RIGHT:
                reel = rightReel;
                break;
            case MIDDLE:
                reel = middleReel;
                break;
        }
        return reel;
    }

    /**
     * Returns 0 for a reel that has not been spun.
     */
    public int getReelIndex(ReelSide reelSide) {
        int index = 0;
        switch (reelSide) {
            case LEFT:
                index = leftIndex;
                break;
            case RIGHT:
                index = rightIndex;
                break;
            case MIDDLE:
                index = middleIndex;
                break;
        }
        return index;
    }


    List<Integer> icons = Arrays.asList(R.drawable.slot_icon_1,
            R.drawable.slot_icon_2,
            R.drawable.slot_icon_3,
            R.drawable.slot_icon_4,
            R.drawable.slot_icon_5,
            R.drawable.slot_icon_6,
            R.drawable.slot_icon_7,
            R.drawable.slot_icon_8,
            R.drawable.slot_icon_9);

    /**
     * Each reel gets its own shuffle, so the three positions of slot_icon_3 are independent. Each
     * position lies between 0 and 8, inside the shuffled part of the reel.
     */
    public void spinReels() {

        List<Integer> leftList = createShuffledReel();
        leftReel.clear();
        leftReel.addAll(leftList);
        final int leftListSize = leftList.size();
        for (int i = 0; i < leftListSize; i++) {
            if (leftList.get(i) == R.drawable.slot_icon_3) {
                leftIndex = i;
                break;
            }
        }

        List<Integer> middleList = createShuffledReel();
        middleReel.clear();
        middleReel.addAll(middleList);
        for (int i = 0; i < leftListSize; i++) {
            if (middleList.get(i) == R.drawable.slot_icon_3) {
                middleIndex = i;
                break;
            }
        }

        List<Integer> rightList = createShuffledReel();
        rightReel.clear();
        rightReel.addAll(rightList);
        for (int i = 0; i < leftListSize; i++) {
            if (rightList.get(i).equals(R.drawable.slot_icon_3)) {
                rightIndex = i;
                break;
            }
        }
    }

    /**
     * After the nine icons are shuffled, the first five that are not slot_icon_3 are appended
     * again at the end. This gives 14 entries with slot_icon_3 appearing once. Example: a shuffle
     * starting 4, 3, 7, 1, 9, 2 appends 4, 7, 1, 9, 2. The loop bound stays at 9 while the list
     * grows.
     */
    private List<Integer> createShuffledReel() {
        List<Integer> reelList = new ArrayList<>();
        reelList.addAll(icons);
        Collections.shuffle(reelList);

        int start = 0;
        final int size = reelList.size();
        for (int i = 0; i < size; i++) {
            if (reelList.get(i) != R.drawable.slot_icon_3) {
                reelList.add(reelList.get(i));
                start++;
            }

            if (start >= 5) {
                break;
            }
        }
        return reelList;
    }

}
