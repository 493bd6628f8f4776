package com.zendara.offer.model;

import android.text.TextUtils;

import com.lanvavik.libzurich.b_2;

public class OfferItem {
    public b_2 offer = null;
    public String label = null;
    public int type;
    public int scene;
    public int position;
    public boolean loaded = false;
    private int defaultCode = 10002;
    
    
    /**
     * Two items are equal only when both have an offer with the same non-empty j. An item without
     * one equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o != null && o instanceof OfferItem) {
            // 判断id标识是否相同
            if (offer == null || TextUtils.isEmpty(offer.j))
                return false;

            OfferItem other = (OfferItem) o;

            if (other.offer == null || !offer.j.equals(other.offer.j))
                return false;
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
