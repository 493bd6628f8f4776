/*
 * Report that carries a list of timestamped key/value events on top of the base payload.
 * addEvent() queues events in memory. toJson() puts these together with events saved in the cache
 * file "EVT" under key "5" and writes the merged array back to that file. A successful response
 * deletes the file.
 */
package com.lanvavik.libzurich.report;

import android.content.Context;
import android.text.TextUtils;

import com.lanvavik.libzurich.CacheDirs;
import com.lanvavik.libzurich.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventReport extends BaseReport {

    /**
     * Not cleared by any method here, so the same events appear in every later toJson() call.
     */
    public final ArrayList<Event> events = new ArrayList<>();

    public EventReport(Context context, String file, String channel,
            boolean enabled) {
        super(context, file, channel, enabled);
    }

    public class Event {
        public long time;
        public String key;
        public Object value;

        public JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put("1", time);
                json.put("2", key);
                // A null value removes key "3", so the event is sent with only its time and key.
                json.put("3", value);
            } catch (Exception e) {
            }

            return json;
        }
    }

    public void addEvent(final long time, final String key, final Object value) {
        final Event ev = new Event();
        ev.time = time;
        ev.key = key;
        ev.value = value;
        events.add(ev);
    }

    @Override
    public JSONObject toJson() {
        final JSONObject json = super.toJson();
        try {
            final JSONArray events = new JSONArray();
            for (final Event event : this.events) {
                events.put(event.toJson());
            }
            // Merge with the stored events and persist them
            mergeStoredEvents(events);
            // New events come first, followed by up to 99 stored ones; for example, 3 new and 150
            // stored give 102 entries.
            json.put("5", events);
        } catch (Exception e) {
            //DoNothing
        }

        return json;
    }

    @Override
    public boolean isSuccess(JSONObject result) {
        if (super.isSuccess(result)) {
            // Deleting the cache file stops the same events from being merged into the next
            // report.
            new File(CacheDirs.getCacheDir(context), "EVT").delete();
            return true;
        }
        return false;
    }

    /**
     * Appends stored events to array, then overwrites the cache file with the combined array, even
     * when the file was missing, empty or unreadable.
     */
    private void mergeStoredEvents(JSONArray array) {
        final File cacheFile = new File(CacheDirs.getCacheDir(context), "EVT");
        if (cacheFile.canRead() && cacheFile.length() > 0) {
            final String content = FileUtils.readString(cacheFile);
            if (!TextUtils.isEmpty(content)) {
                try {
                    final JSONArray stored = new JSONArray(content);
                    int count = stored.length();
                    // Only the first 99 stored entries are carried over; the rest are dropped when
                    // the file is rewritten.
                    if (count > 99) {
                        count = 99;
                    }
                    // A parse error or a non-object entry stops the merge at that point, but the
                    // entries added before it are kept.
                    for (int i = 0; i < count; ++i) {
                        array.put(stored.getJSONObject(i));
                    }
                } catch (Exception e) {
                    // DoNothing
                }
            }
        }
        FileUtils.writeString(cacheFile, array.toString(), 0L);
    }
}
