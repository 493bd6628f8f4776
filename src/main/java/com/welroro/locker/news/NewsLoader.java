/*
 * Queues news and favorite database work as messages on a handler bound to the given looper. Every
 * DAO call except deleteNews therefore runs on that looper's thread, in the order the requests
 * were made. Public methods only post messages. WorkHandler reads each payload together with the
 * shared listener, mark, sizeListener and countListener fields, calls NewsDao or FavoriteDao, and
 * reports pages or counts through the callbacks on that same thread.
 */
package com.welroro.locker.news;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welroro.locker.ResultListener;
import com.welroro.locker.data.db.FavoriteDao;
import com.welroro.locker.data.db.NewsDao;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NewsInfo;

import java.util.List;

public class NewsLoader implements NewsCallbacks {
	private NewsDao newsDao;
	private FavoriteDao favoriteDao;
	private ResultListener listener;
	private CountCallback countListener;
	private SizeCallback sizeListener;
	/**
	 * Message codes; each one selects a case in WorkHandler.dispatchMessage.
	 */
	private static final int LOAD_PAGE = 0x1000;
	private static final int SAVE_NEWS = 0x1001;
	private static final int CLEAR_NEWS = 0x1002;
	private static final int MARK_READ = 0x1003;
	private static final int DELETE_EXPIRED = 0x1004;
	private static final int LOAD_COUNT = 0x1005;
	private static final int ADD_FAVORITE = 0x1006;
	private static final int SET_IMAGE_LOADED = 0x1007;
	private static final int REMOVE_FAVORITE = 0x1008;

	private WorkHandler handler;
	/**
	 * Read when LOAD_PAGE is handled, not when it is sent, so a second requestPage before the
	 * first runs makes both load with the newer mark.
	 */
	private int mark;

	public interface SizeCallback {
		void onSize(int size);
	}

	public NewsLoader(Context context, Looper looper) {
		this.newsDao = new NewsDao(context);
		this.favoriteDao = new FavoriteDao(context);
		this.handler = new WorkHandler(looper);
	}

	/**
	 * Only offset travels in the message. The listener and mark are shared fields that later
	 * calls overwrite.
	 */
	public void requestPage(int mark, int offset, ResultListener listener) {
		this.listener = listener;
		this.mark = mark;
		if (handler != null) {
			Message msg = Message.obtain();
			msg.what = LOAD_PAGE;
			msg.arg1 = offset;
			handler.sendMessage(msg);
		}
	}
	/**
	 * requestPage never clears the size listener, so once set it keeps receiving sizes for later
	 * plain requestPage calls too.
	 */
	public void requestPageWithListener(int mark, int offset, ResultListener listener, SizeCallback l) {
		this.sizeListener = l;
		requestPage(mark, offset, listener);
	}

	/**
	 * This is queued in order with the other requests, so a page requested after this save sees
	 * the saved items.
	 */
	public void saveNewsList(List<FeedItem> contents) {
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = SAVE_NEWS;
			msg.obj = contents;
			msg.sendToTarget();
		}
	}
	public void addFavorite(NewsInfo news) {
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = ADD_FAVORITE;
			msg.obj = news;
			msg.sendToTarget();
		}
	}
	public void removeFavorite(String newsId) {
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = REMOVE_FAVORITE;
			msg.obj = newsId;
			msg.sendToTarget();
		}
	}
	public void clearNews() {
		if (handler != null) {
			handler.sendEmptyMessage(CLEAR_NEWS);
		}
	}
	public void markRead(String newsId) {
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = MARK_READ;
			msg.obj = newsId;
			msg.sendToTarget();
		}
	}

	/**
	 * Removes every queued message kind and the page listener. The size and count listeners stay
	 * set, and a message already being handled still runs.
	 */
	public void release() {
		if (handler != null) {
			handler.removeMessages(LOAD_PAGE);
			handler.removeMessages(SAVE_NEWS);
			handler.removeMessages(CLEAR_NEWS);
			handler.removeMessages(MARK_READ);
			handler.removeMessages(DELETE_EXPIRED);
			handler.removeMessages(LOAD_COUNT);
			handler.removeMessages(ADD_FAVORITE);
			handler.removeMessages(SET_IMAGE_LOADED);
			handler.removeMessages(REMOVE_FAVORITE);
		}
		listener = null;
	}
	/**
	 * Non-positive times are ignored. The long is boxed into msg.obj and unboxed by the handler.
	 */
	public void deleteExpired(long reqTime) {
		if (handler != null && reqTime > 0) {
			Message msg = Message.obtain(handler);
			msg.what = DELETE_EXPIRED;
			msg.obj = reqTime;
			msg.sendToTarget();
		}
	}
	/**
	 * Registering also queues one count load, so the new listener receives a count right away.
	 */
	public void setCountListener(CountCallback listener) {
		this.countListener = listener;
		if (handler != null) {
			handler.sendEmptyMessage(LOAD_COUNT);
		}
	}

	public void updateNewsStatus(String id, int imageLoaded) {
		if (handler != null) {
			Message msg = Message.obtain(handler);
			msg.what = SET_IMAGE_LOADED;
			msg.obj = id;
			msg.arg1 = imageLoaded;
			msg.sendToTarget();
		}
	}

	/**
	 * Runs on the calling thread, not through the handler.
	 */
	public void deleteNews(String newsId) {
		// db
		newsDao.deleteById(newsId);
	}

	private class WorkHandler extends Handler {
		public WorkHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void dispatchMessage(Message msg) {
			if (newsDao == null) {
				return;
			}
			switch (msg.what) {
			case SAVE_NEWS:
				// db
				List<FeedItem> contents = (List<FeedItem>) msg.obj;
				newsDao.insertAll(contents);
				break;
			case LOAD_PAGE:
				// db
				List<FeedItem> result = newsDao.loadPage(mark, msg.arg1);
				if (listener != null) {
					listener.onNewsPage(result, 0);
				}
				if (sizeListener != null) {
					// result is dereferenced here, so loadPage must return a list, possibly an
					// empty one.
					sizeListener.onSize(result.size());
				}
				break;
			case CLEAR_NEWS:
				// db
				newsDao.deleteAll();
				break;
			case MARK_READ:
				// db
				String readId = (String) msg.obj;
				newsDao.markRead(readId);
				break;
			case DELETE_EXPIRED:
				long reqTime = (Long) msg.obj;
				newsDao.deleteExpired(reqTime);
				break;
			case LOAD_COUNT:
				int count = newsDao.countUnread();
				if (countListener != null) {
					countListener.onCount(count);
				}
				break;
			case ADD_FAVORITE:
				// Only news-type items become favorites. The item is stored in the favorite table
				// in its NewsInfo form and flagged on its news row by uniqueId.
				FeedItem news = (FeedItem) msg.obj;
				if (news != null && news.isNewsType()) {
					// db
					favoriteDao.addFavorite(news.asNewsInfo());
					newsDao.setFavorite(news.uniqueId, 1);
				}
				break;
			case REMOVE_FAVORITE:
				// Mirrors ADD_FAVORITE: removes the favorite row and clears the flag on the news
				// row.
				favoriteDao.deleteById((String) msg.obj);
				newsDao.setFavorite((String) msg.obj, 0);
				break;
			case SET_IMAGE_LOADED:
				// db
				String newsId = (String) msg.obj;
				if (newsId != null) {
					newsDao.setImageLoaded(newsId, msg.arg1);
				}
				break;
			}
		}
	}
}
