/*
 * News entry of the feed that can be parsed from JSON and passed between components as a
 * Parcelable. parseFields fills the article fields from the server's keys. writeToParcel flattens
 * the base and article fields into a Parcel, and the Parcel constructor restores them in the same
 * order; subclasses append their own fields after these. An entry is valid only when both url and
 * title are present.
 */
package com.welroro.locker.parser;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class NewsInfo extends FeedItem implements Parcelable {
    private static final String TAG = NewsInfo.class.getSimpleName();

    public String url = "";
    public String title = "";
    public String source = "";
    public long pubTime = 0;
    public int readCount = 0;
    public long createTime = 0;
    public String imageUrl = "";
    public int imageWidth = 0;
    public int imageHeight = 0;
    public String author = "";
    public String tag = "";
    public String summary = "";
    public String gpUrl = "";

    public NewsInfo() {
    }

    @Override
    public FeedItem parseJson(JSONObject json) {
        return parseFields(json);
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(title);
    }

    /**
     * Missing keys yield empty strings and zero numbers. An exception or Error partway through is
     * caught, and the partly filled object is returned.
     */
    public NewsInfo parseFields(JSONObject json) {
        try {
            dataWeight = json.optInt("data_weight");
            url = json.optString("url", "");
            title = json.optString("title", "");
            author = json.optString("auth", "");
            source = json.optString("source", "");
            pubTime = json.optLong("pubtime");
            tag = json.optString("tag");
            readCount = json.optInt("readcount");
            createTime = json.optLong("ct");
            type = json.optInt("type");
            summary = json.optString("summary");
            gpUrl = json.optString("gpurl");
            rawJson = json.toString();
            // Unlike LinkInfo, there is no fallback here: a missing unqid leaves uniqueId empty.
            uniqueId = json.optString("unqid");
            // The image block is read only when the key exists and is not JSON null. The url comes
            // from the nested object, while width and height come from the top-level keys.
            if (!json.isNull("image")) {
                JSONObject obj = json.optJSONObject("image");
                if (obj != null) {
                    imageUrl = obj.optString("url", "");
                }
                imageWidth = json.optInt("width");
                imageHeight = json.optInt("height");
            }
        } catch (Exception | Error e) {
        }
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor field for field, or
     * every later value is misread. extraData is not written, and isSticky is written as an int of
     * 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeInt(this.dataWeight);
        dest.writeInt(this.type);
        dest.writeString(this.rawJson);
        dest.writeLong(this.sequence);
        dest.writeInt(this.sortOrder);
        dest.writeString(this.uniqueId);
        dest.writeInt(this.priority);
        dest.writeInt(this.position);
        dest.writeInt(this.isSticky ? 1 : 0);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.source);
        dest.writeLong(this.pubTime);
        dest.writeInt(this.readCount);
        dest.writeLong(this.createTime);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.imageWidth);
        dest.writeInt(this.imageHeight);
        dest.writeString(this.author);
        dest.writeString(this.tag);
        dest.writeString(this.summary);
        dest.writeString(this.gpUrl);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Subclasses call this first and then read
     * their own fields.
     */
    protected NewsInfo(Parcel in) {
        this.resultCode = in.readInt();
        this.dataWeight = in.readInt();
        this.type = in.readInt();
        this.rawJson = in.readString();
        this.sequence = in.readLong();
        this.sortOrder = in.readInt();
        this.uniqueId = in.readString();
        this.priority = in.readInt();
        this.position = in.readInt();
        this.isSticky = in.readInt() != 0;
        this.url = in.readString();
        this.title = in.readString();
        this.source = in.readString();
        this.pubTime = in.readLong();
        this.readCount = in.readInt();
        this.createTime = in.readLong();
        this.imageUrl = in.readString();
        this.imageWidth = in.readInt();
        this.imageHeight = in.readInt();
        this.author = in.readString();
        this.tag = in.readString();
        this.summary = in.readString();
        this.gpUrl = in.readString();
    }

    /**
     * Always builds a plain NewsInfo, so a subclass with extra parcelled fields needs its own
     * creator.
     */
    public static final Parcelable.Creator<NewsInfo> CREATOR =
            new Parcelable.Creator<NewsInfo>() {

                @Override
                public NewsInfo createFromParcel(Parcel source) {
                    return new NewsInfo(source);
                }

                @Override
                public NewsInfo[] newArray(int size) {
                    return new NewsInfo[size];
                }
            };
}
