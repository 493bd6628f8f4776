/*
 * Helpers for the lock-screen news feed. They order feed items by weight, split a mixed feed into
 * news and ad lists, and drop fresh items whose uniqueId already appears in the current list. They
 * also decide from settings and network state whether images show and whether data is saved.
 */
package com.welroro.locker.util;

import android.content.Context;

import com.zendara.core.app.App;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.ui.NewsBrowserActivity;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.ExtendedAdInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.settings.HostConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.interlaken.common.net.d;

public class NewsUtils {

    /**
     * 按权重对一条或者多条新闻进行排序，权重大的排在前面。 <p>
     * 此排序为稳定排序，对于权重相同的几条新闻，排前面的依然排在前面。
     *
     * @param newsInfos 待排序的新闻
     */
    public static void sortByTime(List<FeedItem> newsInfos) {
        if (newsInfos != null) {
            Collections.sort(newsInfos, new Comparator<FeedItem>() {
                @Override
                public int compare(FeedItem lhs, FeedItem rhs) {
                    int result = 0;
                    if (lhs != null && rhs != null) {
                        // compareInts reverses natural order, so weights 7 and 3 sort as 7 then 3;
                        // a pair with a null item compares as equal.
                        result = compareInts(lhs.dataWeight, rhs.dataWeight);
                    }

                    return result;
                }
            });
        }
    }

    public static void distributeNews(List<FeedItem> sourceList, List<NewsInfo> newsList, List<AdInfo> adList) {
        // If any list is null, nothing changes; the output lists are appended to and never
        // cleared.
        if (sourceList == null || newsList == null || adList == null) {
            return;
        }
        List<ExtendedAdInfo> extendedAdInfos = new ArrayList<ExtendedAdInfo>();
        for (FeedItem feedItem : sourceList) {
            // Type 8 goes straight to adList, type 12 is appended after all type 8 items, type 0
            // is dropped, and other types are kept only if they are NewsInfo. A source of extended
            // ad, ad and news yields adList ad, extended ad. A cast throws ClassCastException if
            // the type code does not match the item's class.
            switch (feedItem.type) {
                case 8:
                    // 广告
                    adList.add((AdInfo) feedItem);
                    break;
                case 12:
                    // 扩展广告，最后追加到广告列表
                    extendedAdInfos.add((ExtendedAdInfo) feedItem);
                    break;
                case 0:
                    // 跳过
                    break;
                default:
                    // 默认
                    if (feedItem instanceof NewsInfo) {
                        newsList.add((NewsInfo) feedItem);
                    }
                    break;
            }
        }
        adList.addAll(extendedAdInfos);
    }

    /**
     * Returns -1 when the left value is larger, so sorts that use it put larger values first.
     */
    public static int compareInts(int intLhs, int intRhs) {
        return intLhs > intRhs ? -1 : intLhs == intRhs ? 0 : 1;
    }

    public static List<FeedItem> excludeExisting(List<FeedItem> currentList, List<FeedItem> freshList) {
        List<FeedItem> result = new ArrayList<FeedItem>();
        // Both lists must be non-null. Items with a null uniqueId are always kept, and duplicates
        // inside freshList are not removed.
        for (FeedItem feedItem : freshList) {
            if (!containsUrl(currentList, feedItem)) {
                result.add(feedItem);
            }
        }

        return result;
    }

    public static boolean containsUrl(List<FeedItem> currentList, FeedItem newsInfo) {
        for (FeedItem feedItem : currentList) {
            if (newsInfo.uniqueId != null && newsInfo.uniqueId.equals(feedItem.uniqueId)) {
                return true;
            }
        }

        return false;
    }

    public static boolean containsNews(List<NewsInfo> currentList, NewsInfo newsInfo) {
        if (currentList != null) {
            for (NewsInfo news : currentList) {
                if (newsInfo.uniqueId != null && newsInfo.uniqueId.equals(news.uniqueId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否应该显示图片：锁屏新闻模式开启，并且打开了显示图片的选项或者不需要省流量时显示。
     *
     * @param context context
     * @return true为显示图片,false为不显示图片
     */
    public static boolean shouldShowImages(Context context) {
        // The preference is read through the application instance, not the context argument. With
        // the preference off and data saving on, images are hidden.
        return App.isLockerModeEnabled()
                && (SharedPrefStore.getBoolean(App.getInstance(), "key_locker_news_network_show_images", true)
                || !shouldSaveData(context));
    }

    public static void openNewsPage(Context context, final NewsInfo info) {
        NewsBrowserActivity.start(context, info);
    }

    /**
     * 是否应该省流量
     *
     * @param ctx context
     * @return true for 省流量, false for 不省流量
     */
    public static boolean shouldSaveData(Context ctx) {
        // && binds before ||, so this is true when HostConfig reports mobile net enabled, or else
        // when d.b returns false and d.a returns true.
        return HostConfig.getInstance(ctx).isMobileNetEnabled() || !d.b(ctx) && d.a(ctx);
    }
}
