/*
 * Turns an AdData ad into a mutable AdInfo holder that also records where the ad sits and at what
 * size. AdInfo.create copies the ad's own fields through fillFrom and then sets the position,
 * placement id, width and height, so those four never come from the ad.
 */
package com.lanvavik.ad.request;

import android.content.Context;

import com.lanvavik.libzurich.AdData;
import com.lanvavik.libzurich.RichAdData;

public class AdUtils {
    private static String cachedKey = null;

    public static class AdInfo {
        public String fallbackKey = "-102030";
        public int position;
        public String placementId;
        public String sourceId;
        public int width;
        public int height;
        public int adType;
        public String imageUrl;
        public boolean isVideo = false;
        public String iconUrl;
        public String title;
        public String description;

        public static AdInfo create(AdData adInfo, int position, String placementId, int width, int height) {
            AdInfo ai = new AdInfo();
            ai.fillFrom(adInfo);
            ai.position = position;
            ai.placementId = placementId;
            ai.width = width;
            ai.height = height;
            return ai;
        }

        /**
         * A null ad changes nothing. Only a RichAdData also supplies sourceId, imageUrl and
         * isVideo; for plain AdData those keep their previous values, which are null and false on
         * a fresh AdInfo.
         */
        public void fillFrom(AdData adInfo) {
            if (adInfo != null) {
                iconUrl = adInfo.iconUrl;
                title = adInfo.title;
                description = adInfo.description;
                adType = adInfo.adType;

                if (adInfo instanceof RichAdData) {
                    RichAdData realiAdInfo = (RichAdData) adInfo;
                    sourceId = realiAdInfo.sourceId;
                    imageUrl = realiAdInfo.imageUrl;
                    isVideo = realiAdInfo.isVideo();
                }
            }
        }
    }

    public static void prepare(Context hostContext, AdInfo adInfo) {

    }

}
