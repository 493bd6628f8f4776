package com.welroro.locker.parser;

import com.zendara.offer.model.OfferItem;

/**
 * Adds only the offer a merged type 12 item stands for: parsing, validity and the static counters
 * are all AdInfo's.
 */
public class ExtendedAdInfo extends AdInfo {
    public OfferItem offer;
}
