/*
 * Holds the callback through which an unread-news count is delivered.
 */
package com.welroro.locker.news;

public interface NewsCallbacks {
	public interface CountCallback {
		public void onCount(int count);
	}
}
