/*
 * Fetches the category list with one POST through the shared Volley request queue. The reply is
 * grouped together with the categories already stored, then saved, then handed to the callback.
 * The request body is the query string from buildRequestUrl, encrypted, encoded and then
 * URL-encoded. A network error only reports a page count of 1 to the callback.
 */
package com.welroro.locker.request;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zendara.sdk.im.RequestQueueHolder;
import com.zendara.core.app.App;
import com.zendara.tools.util.DisplayHelper;
import com.welroro.locker.NewsCallback;
import com.welroro.locker.data.db.CategoryDao;
import com.welroro.locker.settings.HostConfig;
import com.welroro.locker.parser.ItemParser;
import com.welroro.locker.parser.OptionItem;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.interlaken.common.utils.DeviceInfo;
import org.interlaken.common.utils.KeyProvider;
import org.interlaken.common.utils.PackageUtils;
import org.interlaken.common.utils.ReferrerPrefs;
import org.interlaken.common.utils.TextCodec;
import org.json.JSONArray;
import org.json.JSONObject;

public class ListFetcher {

    /**
     * Both fields use the application instance, so fetch needs no Context from its caller.
     */
    private final Context context = App.getInstance();

    private final CategoryDao database = new CategoryDao(App.getInstance());

    public void fetch(final NewsCallback callback) {
        RequestQueue queue = RequestQueueHolder.getRequestQueue(context);

        String url = HostConfig.getInstance(context).getCategoryHost();
        // The body is built once, before the request, and getBody() returns it as bytes in the
        // platform default charset.
        final String params = buildRequestUrl(context, 0);

        // The JSON body argument is null because the getBody override below supplies the encoded
        // string instead.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing code reads as 0 and counts as success. A nonzero code
                            // skips the callback entirely, with neither onLoaded nor onPageCount.
                            if (response != null && response.optInt("code", 0) == 0) {
                                JSONArray categoryArray = response.getJSONArray("list");
                                android.support.v4.util.ArrayMap<String, List<OptionItem>> optionsMap = ItemParser
                                        .groupCategories(categoryArray, database.loadCategories());
                                // A null map is not saved, but it is still passed to onLoaded
                                // below.
                                if (optionsMap != null) {
                                    database.saveCategories(optionsMap);
                                }
                                if (callback != null) {
                                    callback.onLoaded(optionsMap);
                                }
                            }
                        } catch (Exception e) {
                            // Parse or storage failures are only printed; onPageCount is not called
                            // on this path.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    // On any network failure, onPageCount(1) is the only callback and onLoaded is
                    // never called.
                    callback.onPageCount(1);
                }
            }
        }) {

            @Override
            public byte[] getBody() {
                return params.getBytes();
            }
        };

        queue.add(request);
    }

    /**
     * Builds the request body. It returns an empty string if any step throws, and fetch then posts
     * that empty body. fetch always passes 0 here, so the body always begins lastreq=0.
     */
    private String buildRequestUrl(Context context, long lastRequest) {
        String url = "";
        try {
            String channelId = ReferrerPrefs.getChannelId(context, "");

            Locale defaultLocale = Locale.getDefault();
            String lang = defaultLocale.getLanguage();
            String country = defaultLocale.getCountry();
            // An empty country falls back to the language alone: en with US gives en_US, and en
            // with no country gives en.
            String localeString = !TextUtils.isEmpty(country) ? lang + "_" + country : lang;
            String model = DeviceInfo.getModel(context);
            int versionCode = PackageUtils.getVersionCode(context,
                    context.getPackageName());

            Point sz = DisplayHelper.getInstance().getScreenSize();

            // Width comes before height, for example 1080x1920.
            String resolution = sz.x + "x" + sz.y;

            // Locale.US keeps the number formatting plain whatever the device locale is. pv is
            // fixed at 2 and f at lk. Values are inserted raw, with no per-field URL encoding.
            String content = String.format(Locale.US,
                    "lastreq=%s&pv=%s&f=%s&cid=%s&cv=%s&ov=%s&m=%s&l=%s&cnid=%s&reso=%s",
                    lastRequest, String.valueOf(2), "lk", channelId,
                    String.valueOf(versionCode), Build.VERSION.SDK_INT,
                    model, localeString, ReferrerPrefs.getCnid(context), resolution);

            // Encrypt with the key, encode the result, then URL-encode it as the request body
            url = TextCodec.encrypt(content, KeyProvider.getKey());
            content = TextCodec.encode(url);
            // The outer UTF-8 URL encoding is what lets the encoded text travel as a form-style
            // body.
            url = URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
        }
        // An empty result means a step above threw and the remaining steps were skipped.
        return url;
    }
}
