/*
 * Implements ContentLoader. It posts a device, locale and time zone query to the news host,
 * records timing and outcome counters, stores the server's mode and ad counts, and parses the
 * feed. Volley delivers responses, while the offer merging runs through handler. The no-argument
 * Handler binds to the constructing thread's Looper, so the loader must be created on a thread
 * that has one. pendingRequests and loading are read and written only inside handleMessage.
 */
package com.welroro.locker.request;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.zendara.sdk.im.RequestQueueHolder;
import com.zendara.core.app.App;
import com.zendara.offer.loader.OfferPoolLoader;
import com.zendara.offer.model.OfferCallback;
import com.zendara.offer.model.OfferItem;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.util.DisplayHelper;
import com.welroro.locker.ResultListener;
import com.welroro.locker.data.db.CategoryDao;
import com.welroro.locker.settings.HostConfig;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.ExtendedAdInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.ItemParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.interlaken.common.utils.DeviceInfo;
import org.interlaken.common.utils.KeyProvider;
import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.utils.ReferrerPrefs;
import org.interlaken.common.utils.TextCodec;
import org.json.JSONObject;

/**
 * Posts the news request; a feed with ad placements is queued on the handler until the offer SDK
 * answers, and the loaded offers are merged into it.
 */
public class RemoteContentLoader implements ContentLoader {

    /**
     * The application context is stored instead of the passed one, so the loader does not keep the
     * caller's Context alive.
     */
    private Context context;

    /**
     * One offer loader is built in the constructor and restarted for every batch of waiting feeds.
     */
    OfferPoolLoader offerLoader = null;

    OfferCallback offerCallback = null;

    private final CategoryDao database;

    /**
     * Feeds waiting for offers, at most one per listener instance. Message 100 fills it and
     * message 101 empties it.
     */
    private ArrayList<PendingRequest> pendingRequests = new ArrayList<PendingRequest>();

    /**
     * Stays true from offerLoader.start() until offers arrive, so feeds that overlap share a
     * single offer load.
     */
    private boolean loading = false;

    /**
     * Pairs a parsed feed with the listener that should receive it once offers are merged in.
     */
    static class PendingRequest {
        List<FeedItem> items;
        ResultListener callback;
    }

    public RemoteContentLoader(Context context) {
        this.context = context.getApplicationContext();
        database = new CategoryDao(this.context);

        offerCallback = new OfferCallback() {
            @Override
            public void onOffersLoaded(int type, List<OfferItem> offers, long cacheMiss) {
                // Forwards the offers to handler as message 101, so merging runs on the handler's
                // thread whatever thread the offer SDK calls back on.
                handler.obtainMessage(101, offers).sendToTarget();
            }
        };
        offerLoader = new OfferPoolLoader(9, 1, 0, offerCallback);
    }

    @Override
    public void load(long lastRequestTime, boolean isManual, final ResultListener listener) {
        RequestQueue queue = RequestQueueHolder.getRequestQueue(context);
        String url = HostConfig.getInstance(context).getNewsHost();
        final String params = buildRequestUrl(context, lastRequestTime, isManual);
        // The start time is captured before queuing, so the measured duration includes any
        // retries.
        final long currentTimeMillis = System.currentTimeMillis();

        JsonRequest<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        LockerTracker.recordIncrement(context, 1023);
                        long currTime = System.currentTimeMillis();
                        // The check skips durations when the clock went backwards. The division
                        // truncates to whole seconds: 2500 ms gives 2, and anything under 1000 ms
                        // gives 0 and records nothing.
                        if (currTime > currentTimeMillis) {
                            int duration = (int) ((currTime - currentTimeMillis) / 1000);
                            if (duration > 0) {
                                LockerTracker.recordCount(context, 1022, duration);
                            }
                        }
                        // A null body or a nonzero code is tracked as a failure and reaches the
                        // listener as onNews(null), as a network error does.
                        if (response == null) {
                            LockerTracker.recordIncrement(context, 601);
                            if (listener != null) {
                                listener.onNews(null);
                            }
                            return;
                        }
                        if (response.optInt("code", 0) != 0) {
                            LockerTracker.recordIncrement(context, 601);
                            if (listener != null) {
                                listener.onNews(null);
                            }
                            return;
                        }
                        // A missing mode defaults to 1 and larger values are capped at 1. Values
                        // below 1 pass through, so 0 stays 0.
                        int mode = response.optInt("mode", 1);
                        if (mode > 1) {
                            mode = 1;
                        }
                        SharedPrefStore.putInteger(App.getInstance(), "key_news_locker_mode", mode);

                        // These static counts are overwritten on every successful response, and
                        // missing keys reset them to 0.
                        AdInfo.sLoadCount = response.optInt("nd_count", 0);
                        AdInfo.sShowCount = response.optInt("ad_count", 0);

                        // The response is serialised back to text because the parser takes a
                        // string.
                        List<FeedItem> items = ItemParser.parseList(response
                                .toString());
                        int adCount = 0;
                        if (items != null) {
                            for (FeedItem info : items) {
                                // Only items of type 8 send the feed down the path that waits for
                                // offers.
                                if (info.type == 8) {
                                    adCount++;
                                }
                            }
                        }
                        // A feed with ad placements waits for the offer SDK: message 100 queues
                        // it, and message 101 hands it on with the offers appended. Otherwise the
                        // listener gets the same list twice, onNews first, then onNewsPage with
                        // page 1.
                        if (listener != null && adCount > 0) {
                            PendingRequest pending = new PendingRequest();
                            pending.items = items;
                            pending.callback = listener;
                            // The list is passed by reference, and message 101 later appends
                            // offers to this same list.
                            handler.obtainMessage(100, pending).sendToTarget();
                        } else if (listener != null) {
                            // items may be null here, and it is passed on unchanged to both calls.
                            listener.onNews(items);
                            listener.onNewsPage(items, 1);
                        }
                        // This counter is recorded for every accepted response, including feeds
                        // still waiting on offers and null lists.
                        LockerTracker.recordIncrement(context, 1020);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onNews(null);
                }
                // Network errors, after all retries, use a different counter from the bad-response
                // path. Those failures also reach the listener as onNews(null).
                LockerTracker.recordIncrement(context, 1021);
            }
        }) {

            @Override
            public byte[] getBody() {
                // Without a charset argument, getBytes encodes with the platform default charset.
                return params.getBytes();
            }
        };

        // Volley grows the timeout by timeout times 2 on each retry, so the attempts wait 2500,
        // 7500, 22500 ms and so on. There are up to five retries after the first try.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 5, 2f));

        queue.add(request);
    }

    @Override
    public void reset() {

    }

    /**
     * Returns an empty string if any step throws, and load then posts that empty body.
     */
    private String buildRequestUrl(Context context, long lastRequest,
                                   boolean manual) {
        String url = "";
        try {
            String channelId = ReferrerPrefs.getChannelId(context, "");
            Locale defaultLocale = Locale.getDefault();
            String lang = defaultLocale.getLanguage();
            String country = defaultLocale.getCountry();
            String localeString = TextUtils.isEmpty(country) ? lang : lang
                    + "_" + country;
            // Outside locker mode both stay null, and String.format writes them as the text null
            // for ct and cl.
            String locker_categories = null, locker_language = null;
            if (App.isLockerModeEnabled()) {
                locker_categories = database.getChosenCategoryValues();
                locker_language = SharedPrefStore.getString(context, "key_locker_choose_language", "");
            }
            // Fourteen digits, year down to second, in the device's default time zone.
            String localTime = new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date());
            // The raw offset in minutes ignores daylight saving: UTC+05:30 gives 330 all year
            // round.
            int localZone = TimeZone.getDefault().getRawOffset() / 1000 / 60;
            String localCity = TimeZone.getDefault().getID();
            String model = DeviceInfo.getModel(context);
            // ldt is 2 for a manual load and 1 otherwise.
            int loadByType = manual ? 2 : 1;
            int versionCode = PackageUtils.getVersionCode(context,
                    context.getPackageName());

            Point sz = DisplayHelper.getInstance().getScreenSize();

            String resolution = sz.x + "x" + sz.y;
            // Carries the same fields as the category request, plus ct, cl, ldt, localtime,
            // localzone and zonecity.
            String content = String
                    .format(Locale.US,
                            "lastreq=%s&pv=%s&f=%s&cid=%s&cv=%s&ov=%s&m=%s&l=%s&cnid=%s&reso=%s&ct=%s&cl=%s&ldt=%s&localtime=%s&localzone=%s&zonecity=%s",
                            lastRequest, String.valueOf(2), "lk", channelId,
                            String.valueOf(versionCode), Build.VERSION.SDK_INT,
                            model, localeString, ReferrerPrefs.getCnid(context),
                            resolution, locker_categories, locker_language, loadByType, localTime, localZone, localCity);
            // Encrypt with the key, encode the result, then URL-encode it as the request body
            url = TextCodec.encrypt(content, KeyProvider.getKey());

            content = TextCodec.encode(url);
            // The outer UTF-8 URL encoding is applied after TextCodec's encoding, as in the
            // category request.
            url = URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Serialises queueing (message 100) and offer delivery (message 101) on one thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    PendingRequest request = (PendingRequest) msg.obj;
                    boolean found = false;
                    // Matching is by listener identity. A listener already waiting keeps its first
                    // feed, and the newer list is dropped without being delivered.
                    for (PendingRequest r : pendingRequests) {
                        if (r.callback == request.callback) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        pendingRequests.add(request);
                    }
                    // A feed queued while a load is running just waits for that load's result.
                    if (!loading) {
                        loading = true;
                        offerLoader.start();
                    }
                    break;
                case 101:
                    // A null offer list leaves this empty, so waiting feeds are still delivered,
                    // only without offers.
                    List offerItems = new ArrayList<>();
                    if (msg.obj != null) {
                        for (OfferItem o : ((List<OfferItem>) msg.obj)) {
                            ExtendedAdInfo newss = new ExtendedAdInfo();
                            newss.type = 12;
                            newss.offer = o;
                            offerItems.add(newss);
                        }
                    }
                    for (PendingRequest r : pendingRequests) {
                        if (r.callback != null) {
                            // The same wrapper objects are appended to every waiting list, so the
                            // lists share them.
                            r.items.addAll(offerItems);
                            // Here onNewsPage comes before onNews, the reverse of the order used
                            // when no offers are needed.
                            r.callback.onNewsPage(r.items, 1);
                            r.callback.onNews(r.items);
                        }
                    }
                    // Clearing the list and resetting loading lets the next feed with ad
                    // placements start a new offer load.
                    pendingRequests.clear();
                    loading = false;
                    break;
            }
        }
    };
}
