/*
 * Loads news for a feed from a local cache store and a remote loader, and hands it to one listener
 * on the thread that built this loader. Page requests go to the cache with resultListener; each
 * page that reaches onNewsPage is posted as message 4096. The handler records the page type from
 * that message and calls deliver, which merges or replaces the kept list, filters it and splits it
 * into news and ads for onNewsLoaded. Lists passed to onNews are written to the cache. Images
 * still to be fetched download on a pool, and each success is posted as message 4097.
 */
package com.welroro.locker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.android.volley.toolbox.ImageLoader;
import com.lanvavik.launcher.download.ResourceDownloader;
import com.zendara.tools.locker.core.SharedWorkThread;
import com.welroro.locker.news.NewsLoader.SizeCallback;
import com.welroro.locker.news.NewsCallbacks;
import com.welroro.locker.settings.NewsSettings;
import com.welroro.locker.task.ExecutorManager;
import com.welroro.locker.task.PoolTypes;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.request.ContentLoader;
import com.welroro.locker.request.RemoteContentLoader;
import com.welroro.locker.util.NewsUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NewsLoader {
    /**
     * Items of the last delivered page; a page of type 1 drops entries already held here.
     */
    private List<FeedItem> newsList = new ArrayList<FeedItem>();
    /**
     * Held only while onNewsPage posts its message; the handler and deliver take no lock.
     */
    private Object lock = new Object();
    /**
     * Cache store driven by the shared work thread's looper; it shares this class's simple name,
     * so the full name is needed.
     */
    private com.welroro.locker.news.NewsLoader cacheStore;
    private ContentLoader remoteStore;
    private Context context;
    private NewsLoader.Listener listener;
    /**
     * Type of the last page; -1 until one arrives, and 1 selects merging and time sorting in
     * deliver.
     */
    private int pageType = -1;
    /**
     * Set when a server load starts or a page of any type but 1 arrives; passed to onNewsLoaded as
     * refreshed, then cleared.
     */
    private boolean pending = false;
    /**
     * Blocks a new unforced load while true; volatile because callbacks as well as callers read
     * and write it.
     */
    private volatile boolean loading = false;
    private ResultListener resultListener = new ResultListener() {
        @Override
        public void onNewsPage(List<FeedItem> items, int page) {
            // Posting moves the page onto the handler's thread, so deliver and the listener never
            // run on the calling thread.
            synchronized (lock) {
                NewsLoader.LoadResult result = new NewsLoader.LoadResult(page, items);
                if (handler != null) {
                    Message msg = Message.obtain(handler);
                    msg.what = 4096;
                    msg.obj = result;
                    msg.sendToTarget();
                }
            }
        }

        @Override
        public void onNews(List<FeedItem> items) {
            // Any answer, even null or empty, ends the running load.
            loading = false;
            if (items != null && items.size() != 0) {
                // With news hidden the cache is emptied instead; otherwise expired rows are
                // removed before the new list is saved.
                if (!NewsSettings.isShowNews()) {
                    cacheStore.clearNews();
                } else if (NewsSettings.isShowNews()) {
                    // The cache receives a separate copy rather than the list it was handed.
                    List<FeedItem> news = new ArrayList<FeedItem>();
                    news.addAll(items);
                    cacheStore.deleteExpired(NewsSettings.getServerTime());
                    cacheStore.saveNewsList(news);
                }
            }
        }
    };
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            switch (message.what) {

                case 4096:
                    NewsLoader.LoadResult result = (NewsLoader.LoadResult) message.obj;
                    // pageType must be set before deliver, which reads it to choose between
                    // merging and replacing.
                    pageType = result.page;
                    List<FeedItem> items = result.items;
                    NewsLoader.this.deliver(items);
                    break;

                // Posted by downloadImages after an image download succeeds, and forwarded with no
                // extra.
                case 4097:
                    if (listener != null && message.obj instanceof NewsInfo) {
                        listener.onFeedLoaded((NewsInfo) message.obj, null);
                    }
                    break;

                default:
                    break;
            }

        }
    };


    public final void setListener(NewsLoader.Listener listener) {
        this.listener = listener;
    }

    public void deleteNews(String newsId) {
        this.cacheStore.deleteNews(newsId);
    }

    public NewsLoader(Context context) {
        // Only the application context is kept, so the loader never holds on to an activity.
        this.context = context.getApplicationContext();
        Looper looper = SharedWorkThread.getThread().getLooper();
        this.cacheStore = new com.welroro.locker.news.NewsLoader(this.context, looper);
        this.remoteStore = new RemoteContentLoader(this.context);
    }

    public void loadPage(int offset, SizeCallback callback) {
        // The size callback is passed on so the caller learns how many rows the cache holds.
        this.cacheStore.requestPageWithListener(-1, offset, this.resultListener, callback);
    }

    /**
     * Unforced calls are dropped while a load runs. A forced call reads the cache and goes to the
     * server only when it is empty. An unforced call reads the cache and, once a count arrives,
     * loads from the server whatever the count is.
     */
    public void loadPageInternal(int offset, boolean force, final SizeCallback callback) {
        if (!this.loading || force) {
            this.loading = true;

            if (force) {
                this.loadPage(offset, new SizeCallback() {

                    @Override
                    public void onSize(int size) {
                        // nothing cached: fetch from the server
                        if (size <= 0) {
                            NewsLoader.this.pending = true;
                            // The server call uses the host time here, and loading is left true
                            // for onNews to clear.
                            remoteStore.load(NewsSettings.getServerHostTime(), force, resultListener);
                            cacheStore.deleteExpired(NewsSettings.getServerTime());
                        } else {
                            // the cached rows answer the call: the load ends here
                            loading = false;
                            if (callback != null) {
                                callback.onSize(size);
                            }
                        }
                    }
                });
            } else {
                loadPage(offset);
                // Unlike the forced path, this callback clears loading at once, right after
                // starting the server load.
                this.cacheStore.setCountListener(new NewsCallbacks.CountCallback() {

                    @Override
                    public void onCount(int count) {
                        NewsLoader.this.pending = true;
                        remoteStore.load(NewsSettings.getServerTime(), force, resultListener);
                        cacheStore.deleteExpired(NewsSettings.getServerTime());
                        loading = false;
                    }
                });
            }

        }
    }

    /**
     * The same cache request as the sized overload, but without a size callback.
     */
    public void loadPage(int offset) {
        this.cacheStore.requestPage(-1, offset, this.resultListener);
    }

    public void refresh(int offset, boolean force) {
        // When force is false, this does nothing while another load is running.
        this.loadPageInternal(offset, force, null);
    }

    public void clearNews() {
        this.cacheStore.clearNews();
    }

    /** A change of language or categories begins: the news stored for the old choice goes. */
    public void beginUpdate() {
        clearNews();
    }

    /** The change is saved: news for the new choice is asked of the server. */
    public void finishUpdate() {
        this.refresh(0, true);
    }

    public void release() {
        // Each store is released only if present; an exception from either is swallowed.
        try {
            if (cacheStore != null) {
                this.cacheStore.release();
            }
            if (this.remoteStore != null) {
                this.remoteStore.reset();
            }
            this.listener = null;
        } catch (Exception e) {
            // release is best-effort
        }
    }

    public void loadMore() {
        // Asks the server with time 0, unforced, and hands it resultListener for the answer.
        this.remoteStore.load(0L, false, this.resultListener);
    }

    /**
     * While news is hidden, only onNewsCleared is called. A null or empty list delivers nothing.
     */
    private final void deliver(List<FeedItem> items) {
        if (this.listener != null) {
            if (!NewsSettings.isShowNews()) {
                this.listener.onNewsCleared();
            } else if (items != null && items.size() != 0) {
                List<FeedItem> merged;
                // Example: a page of type 0 sets pending, so onNewsLoaded gets refreshed true and
                // pending is false again for the next page; a type-1 page keeps pending as it was.
                if (this.pageType == 1) {
                    merged = NewsUtils.excludeExisting(this.newsList, items);
                } else {
                    this.pending = true;
                    merged = items;
                }

                // The kept list takes the whole incoming page, not the merged part, so the next
                // type-1 page is checked against this page only.
                this.newsList.clear();
                this.newsList.addAll(items);
                ArrayList<NewsInfo> newsItems = new ArrayList<NewsInfo>();
                ArrayList<AdInfo> adItems = new ArrayList<AdInfo>();
                if (this.pageType == 1) {
                    NewsUtils.sortByTime(merged);
                }

                // filterNews can drop items or hold them back, so the listener may receive fewer
                // news items than were merged.
                NewsUtils.distributeNews(this.filterNews(merged), newsItems, adItems);
                this.listener.onNewsLoaded(newsItems, adItems, this.pending, this.pageType);
                this.pending = false;
            }
        }
    }

    // Drops news without an image; news whose image is not loaded yet is queued for download instead.
    private List<FeedItem> filterNews(List<FeedItem> items) {
        ArrayList<FeedItem> result = new ArrayList<FeedItem>();
        LinkedList<ResourceDownloader.DownloadTask> tasks = new LinkedList<ResourceDownloader.DownloadTask>();
        Iterator<FeedItem> iterator = items.iterator();

        while (iterator.hasNext()) {
            FeedItem item = iterator.next();
            // Items that are not news pass through untouched.
            if (item != null && item.isNewsType()) {
                NewsInfo info = item.asNewsInfo();
                if (TextUtils.isEmpty(info.imageUrl)) {
                    // A news item with no image url is marked with status 2 in the cache and left
                    // out.
                    this.cacheStore.updateNewsStatus(info.uniqueId, 2);
                } else if (info.priority == 1 || !NewsUtils.shouldShowImages(this.context)) {
                    result.add(item);
                } else {
                    tasks.add(new ResourceDownloader.DownloadTask(info.imageUrl, info.uniqueId, info));
                }
            } else {
                result.add(item);
            }
        }

        if (NewsUtils.shouldShowImages(this.context) && tasks.size() > 0) {
            this.downloadImages(tasks);
        }

        return result;
    }


    /**
     * Runs on the LOW_IO pool. Success sets priority (image status) to 1, stores it and posts 4097.
     * Failure stores status -1.
     */
    public void downloadImages(final LinkedList<ResourceDownloader.DownloadTask> tasks) {
        ExecutorManager.getInstance().execute2(new Runnable() {

            public void run() {
                ResourceDownloader.downloadAll(tasks, new ResourceDownloader.DownloadListener2() {
                    @Override
                    public void onTaskComplete(ResourceDownloader.DownloadTask task) {
                        // The tag is the NewsInfo that filterNews attached when it queued the
                        // task.
                        NewsInfo info = (NewsInfo) task.tag;
                        if (task.isFlagSet()) {
                            // filterNews treats priority 1 as loaded, so this object is shown
                            // without a new download if it is filtered again.
                            info.priority = 1;
                            // 更新数据库
                            NewsLoader.this.cacheStore.updateNewsStatus(info.uniqueId, 1);

                            // 通知更新UI
                            if (NewsLoader.this.listener != null) {
                                // This is sent only if a listener exists at that moment; the
                                // handler checks the listener again before using it.
                                Message message = Message.obtain();
                                message.what = 4097;
                                message.obj = info;
                                // The download runs on a pool thread, so the UI update is handed
                                // to the handler's thread.
                                NewsLoader.this.handler.sendMessage(message);
                            }
                        } else {
                            NewsLoader.this.cacheStore.updateNewsStatus(info.uniqueId, 0 - 1);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }, 3000, 3000);
            }
        }, PoolTypes.PoolType.LOW_IO, null);
    }

    public void markRead(String newsId) {
        this.cacheStore.markRead(newsId);
    }

    public void saveNews(NewsInfo info) {
        if (info != null && context != null) {
            // position (the favorite's mode) records whether images were shown when it was read.
            info.position = NewsUtils.shouldShowImages(context) ? 1 : 0;
            this.cacheStore.addFavorite(info);
        }
    }

    public void removeFavorite(String newsId) {
        this.cacheStore.removeFavorite(newsId);
    }

    /**
     * Carries a page's type and items from onNewsPage to the handler.
     */
    private static class LoadResult {
        public int page;
        public List<FeedItem> items;

        public LoadResult(int page, List<FeedItem> items) {
            this.page = -1;
            this.page = page;
            this.items = items;
        }
    }

    /**
     * refreshed is the pending flag at delivery time; onFeedLoaded receives a news item whose
     * image has just downloaded, with a null container.
     */
    public interface Listener {
        void onNewsCleared();

        void onNewsLoaded(List<NewsInfo> items, List<AdInfo> adList, boolean refreshed, int page);

        void onFeedLoaded(FeedItem item, ImageLoader.ImageContainer extra);
    }
}
