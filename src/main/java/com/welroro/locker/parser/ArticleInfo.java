/*
 * Feed item model for an article. It copies fields out of a server JSON object and keeps the whole
 * object as text. It counts as valid only when it has a url, a title and an image. parseJson hands
 * the work to fillFromJson, which fills this instance in place and returns it, so a caller can
 * construct, parse and check in sequence.
 */
package com.welroro.locker.parser;

import android.text.TextUtils;

import org.json.JSONObject;

public class ArticleInfo extends FeedItem {

    private static final String TAG = ArticleInfo.class.getSimpleName();

    public String url = "";

    public String title = "";

    public String image = "";
    public int displayStyle = 0;
    public String source = "";

    public long pubTime = 0;
    @Override
    public FeedItem parseJson(JSONObject json) {
        return fillFromJson(json);
    }

    @Override
    public boolean isValid() {
        return (!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(image));
    }

    public int priority2 = 0;

    public int readCount = 0;

    public String timeText;

    public long createTime = 0;

    /**
     * Missing keys leave numbers at 0 and strings empty. A null json throws on the first read, the
     * exception is caught, and this is returned unchanged.
     */
    public ArticleInfo fillFromJson(JSONObject json) {
        try {
            type = json.optInt("type");
            uniqueId = json.optString("unqid");
            dataWeight = json.optInt("data_weight");
            url = json.optString("url", "");
            image = json.optString("image", "");
            title = json.optString("title", "");
            timeText = json.optString("time", "");
            author = json.optString("auth", "");
            source = json.optString("source", "");
            pubTime = json.optLong("pubtime");
            category = json.optString("category");
            readCount = json.optInt("readcount");
            createTime = json.optLong("ct");
            summary = json.optString("summary");
            rawJson = json.toString();
        } catch (Exception | Error e) {

        }
        return this;
    }

    public String author = "";

    public String category = "";
    @Deprecated
    public String summary = "";         //摘要
}
