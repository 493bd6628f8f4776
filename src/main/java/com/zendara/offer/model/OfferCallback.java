package com.zendara.offer.model;

import java.util.List;

/**
 * Called once per load. On failure, offers is empty and timeout is 0.
 */
public interface OfferCallback {
    /**
     * @param code 0: 成功; 2: 失败
     */
    public void onOffersLoaded(int code, List<OfferItem> offers, long timeout);
}
