/*
 * Holds one loaded ad with its icon and cover bitmaps, a NativeAd handle and a card type that
 * defaults to 10002. Two items are equal when both carry AdData with the same non-empty title.
 */
package com.lanvavik.launcher.ad;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanvavik.libzurich.AdData;
import com.zendara.fw.util.BitFlags;
import com.facebook.ads.NativeAd;

public class AdItem {
    public AdData adInfo;
    public Bitmap iconBitmap;
    public Bitmap coverBitmap;
    public int adType;
    public boolean loaded = false;

    private int cardType = 10002;

    /**
     * An item whose own title is null or empty equals only itself, even when another item has the
     * same empty title.
     */
    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (obj == this) {
            eq = true;
        } else if (obj != null && obj instanceof AdItem) {
            if (adInfo != null && !TextUtils.isEmpty(adInfo.title)) {
                AdItem another = (AdItem) obj;
                if (another.adInfo != null && adInfo.title.equals(another.adInfo.title)) {
                    eq = true;
                }
            }
        }
        return eq;
    }

    public NativeAd nativeAd;

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getCardType() {
        return cardType;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Drops the icon reference only when BitFlags.hasFlag finds no flag 4 in adType and the bitmap
     * is not yet recycled. The bitmap is not recycled here; it is only released for garbage
     * collection.
     */
    public void recycleIcon() {
        if (!BitFlags.hasFlag(adType, 4) && iconBitmap != null
                && !iconBitmap.isRecycled()) {
            iconBitmap = null;
        }
    }
}
