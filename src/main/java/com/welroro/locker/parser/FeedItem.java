/*
 * Base type for feed entries built from JSON; each subclass fills the shared fields in parseJson
 * and decides validity in isValid.
 */
package com.welroro.locker.parser;

import org.json.JSONObject;

public abstract class FeedItem {
    public int resultCode;

    public String rawJson;

    public Object extraData;

    public int dataWeight = 0;

    public int type = -1;

    public long sequence = -1;

    public int sortOrder;

    public String uniqueId;

    public int priority = 0;

    public boolean isSticky = false;

    public int position = 0;

    public abstract FeedItem parseJson(JSONObject json);

    abstract boolean isValid();

    /**
     * Casts without an instanceof check, so an item whose type is a news type must be a NewsInfo
     * or the cast throws.
     */
    public NewsInfo asNewsInfo() {
        return isNewsType() ? (NewsInfo) this : null;
    }

    /**
     * Types 3, 9, 22, 23 and 24 count as news; the default type of -1 does not.
     */
    public boolean isNewsType() {
        return type == 3 || type == 9 ||
                type == 23 || type == 24 ||
                type == 22;
    }
}
