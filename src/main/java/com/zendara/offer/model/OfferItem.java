package com.zendara.offer.model;

import android.text.TextUtils;

import com.lanvavik.libzurich.ZurichAppItem;

public class OfferItem {
    public ZurichAppItem offer = null;
    public String label = null;
    public int type;
    public int scene;
    public int position;
    public boolean loaded = false;
    private int defaultCode = 10002;
    
    
    /**
     * Two items are equal only when both have an offer with the same non-empty id. An item without
     * one equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (o != null && o instanceof OfferItem) {
            // 判断id标识是否相同
            if (offer == null || TextUtils.isEmpty(offer.id))
                return false;

            OfferItem other = (OfferItem) o;

            if (other.offer == null || !offer.id.equals(other.offer.id))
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
