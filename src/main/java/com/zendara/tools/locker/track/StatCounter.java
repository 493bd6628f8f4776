/*
 * Keeps integer counters per id in the "stat_pref" shared preferences. Every write is queued as a
 * message to a single Handler on the shared work thread's looper, which runs messages one at a
 * time. Message 16 adds, 17 overwrites and 18 clears, and the public write methods only post a
 * message and return at once. collectStats reads the stored pairs back as string arrays, and
 * joinStats packs them into one string.
 */
package com.zendara.tools.locker.track;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zendara.core.app.App;
import com.zendara.tools.locker.core.SharedWorkThread;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class StatCounter {
	/**
	 * All writes go through this one handler, so the read-modify-write in case 16 cannot
	 * interleave with another StatCounter write.
	 */
	private static Handler handler = new StatHandler(SharedWorkThread.getThread().getLooper());

	public static void increment(Context context, int statId) {
		addCount(context, statId, 1);
	}

	public static void addCount(Context context, int statId, int count) {
		// The id rides in arg1 and the count in arg2. The context parameter is unused, because the
		// handler writes through the App instance.
		handler.sendMessage(handler.obtainMessage(16, statId, count));
	}

	public static void setCount(Context context, int statId, int count) {
		handler.sendMessage(handler.obtainMessage(17, statId, count));
	}

	/**
	 * Reads the preferences directly rather than through the handler, so writes still queued are
	 * not yet included. Each entry becomes {key, String.valueOf(value)}.
	 */
	public static void collectStats(Context context, List<String[]> result) {
		Map<String, ?> all = context.getSharedPreferences("stat_pref", Context.MODE_PRIVATE).getAll();
		Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
		entries.size();
		for (Map.Entry<String, ?> entry : entries) {
			result.add(new String[] { entry.getKey(), String.valueOf(entry.getValue()) });
		}
	}

	/**
	 * Joins pairs as "key,value" separated by "|": [["3","5"],["9","1"]] gives "3,5|9,1", and an
	 * empty list gives "". Each array needs at least two elements.
	 */
	public static String joinStats(List<String[]> stats) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < stats.size(); i++) {
			if (i > 0) {
				sb.append("|");
			}
			String[] tmp = stats.get(i);
			sb.append(tmp[0]).append(",").append(tmp[1]);
		}
		return sb.toString();
	}

	public static void clearStats(Context context) {
		handler.sendEmptyMessage(18);
	}

	private static class StatHandler extends Handler {

		public StatHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 16:
					int statId = msg.arg1;
					// Counts below 1 are raised to 1, so an add never lowers a counter.
					int count = Math.max(1, msg.arg2);
					// If the App instance is missing, the update is dropped and not retried.
					if (App.getInstance() == null) {
						break;
					}
					try {
						SharedPreferences preferences = App.getInstance().getSharedPreferences("stat_pref",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						// A missing key starts at 0, so with stored 4 and count 2 the value
						// becomes 6.
						edit.putInt(String.valueOf(statId), preferences.getInt(String.valueOf(statId), 0) + count);
						edit.commit();
					} catch (Throwable t) {
					}
					break;
				case 17:
					int statId2 = msg.arg1;
					// Unlike case 16, the count is stored unclamped, so zero or a negative value
					// is written as given.
					int count2 = msg.arg2;

					if (App.getInstance() == null) {
						break;
					}
					try {
						SharedPreferences preferences = App.getInstance().getSharedPreferences("stat_pref",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						edit.putInt(String.valueOf(statId2), count2);
						edit.commit();
					} catch (Throwable t) {
					}
					break;
				case 18:
					if (App.getInstance() == null) {
						break;
					}
					try {
						SharedPreferences preferences = App.getInstance().getSharedPreferences("stat_pref",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = preferences.edit();
						// Removes every counter in "stat_pref".
						edit.clear();
						edit.commit();
					} catch (Throwable t) {
					}
					break;
			}
		}
	}
}
