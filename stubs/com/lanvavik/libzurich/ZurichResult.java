// Stand-in for the offer SDK (libzurich): the items of one request, with their fetch time and
// time to live.
package com.lanvavik.libzurich;

import java.util.ArrayList;
import java.util.List;

public class ZurichResult {
    public List<ZurichAppItem> items = new ArrayList<ZurichAppItem>();
    /** When the items were fetched (ms). */
    public long fetchTime;
    /** How long they stay fresh (ms). */
    public long ttl;
    boolean cached;

    /** Whether these items come from the cache instead of a request just made. */
    public boolean isCached() {
        return cached;
    }

    /** Whether the items are older than their time to live (or were never fetched). */
    public boolean isExpired() {
        return System.currentTimeMillis() - fetchTime >= ttl;
    }
}
