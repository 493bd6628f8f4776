/*
 * Tracks a daily marker and a repeating lottery period in SharedPrefStore. checkNewDay and
 * markNewDay compare and store one timestamp. getLuckyTimes first moves the stored period start
 * forward when the period has run out, zeroing the counter, and incrementLuckyTimes adds one to
 * that counter. incrementLuckyTimes never checks expiry, so at the start of a new period
 * getLuckyTimes must run first or the increment adds to the old count.
 */
package com.zendara.tools.locker.ui;

import android.content.Context;
import android.text.format.DateUtils;

import com.zendara.tools.locker.share.SharedPrefStore;

import java.util.Calendar;

public class LuckyTimer {

    private static boolean isNewDay;

    /**
     * 刷新是否是新的一天，新的一天的分割点为今日零点整。
     * @param context the Context
     * @return true表示是新的一天
     */
    public static boolean checkNewDay(Context context) {
        long lastMarkTime =
                SharedPrefStore.getLong(context, "key_is_new_day_timestamp", 0L);
        // A stored 0, meaning never marked, is not today, so the first check returns true.
        isNewDay = !DateUtils.isToday(lastMarkTime);
        return isNewDay;
    }

    /**
     * 更新标志位，表明尚未过期。
     * @param context the Context
     */
    public static void markNewDay(Context context) {
        SharedPrefStore.putLong(context, "key_is_new_day_timestamp",
                System.currentTimeMillis());
        isNewDay = false;
    }

    /**
     * 新建一个周期，在新周期内摇奖次数会重新计数。
     * 新周期的开始时间：首次摇奖后，在今日零点与当前摇奖时间之前的时间点里取最近一个点为周期起始点。
     * @param context the Context
     * @param interval 设计周期，比如为24 * 3600 * 1000即表示24小时周期。
     */
    public static int getLuckyTimes(Context context, long interval) {
        int timesInCurrInterval = 0;

        // When a new period starts, the stored count is zeroed and 0 is returned without reading
        // the old value.
        if (resetIntervalIfExpired(context, interval)) {
            // 周期变更，重置计数
            SharedPrefStore
                    .putInteger(context, "key_lucky_times_in_curr_interval", Integer.valueOf(0));
        } else {
            timesInCurrInterval = SharedPrefStore.getInt(context,
                    "key_lucky_times_in_curr_interval", 0);
        }

        return timesInCurrInterval;
    }

    /**
     * 周期内摇奖次数加1
     * @param context the Context
     */
    public static void incrementLuckyTimes(Context context) {
        int times = SharedPrefStore.getInt(context,
                "key_lucky_times_in_curr_interval", 0);
        SharedPrefStore
                .putInteger(context, "key_lucky_times_in_curr_interval", Integer.valueOf(times + 1));
    }

    /**
     * 获取周期的起始时间端
     * @param context the Context
     * @return 周期起始时间戳
     */
    public static long getIntervalStart(Context context) {
        long start = SharedPrefStore.getLong(context,
                "key_lucky_interval_start_timestamp", 0L);
        // 0 means no period start has been stored yet, so today's midnight serves as the start.
        if (start == 0L) {
            start = getTodayStartMillis();
        }
        return start;
    }

    /**
     * 如果周期已过期，则新建周期。
     * @param context the Context
     * @param interval 设计周期，不能小于60000（一分钟）。比如为24 * 3600 * 1000即表示24小时周期。
     * @return true表示新周期已经开始。
     */
    private static boolean resetIntervalIfExpired(Context context, long interval) {
        // An interval under one minute throws, so callers must pass at least 60000 ms.
        if (interval < 60000L) {
            throw new RuntimeException("参数interval" + interval + "不能小于60000");
        }

        long intervalStart = getIntervalStart(context);
        boolean newIntervalStarted = false;
        // Example with a 6 h interval: a start of yesterday 18:00 expires at today 00:00, so at
        // 14:00 the period is over.
        if (intervalStart + interval < System.currentTimeMillis()) {
            // 周期过期，需要新建
            long startTime = getTodayStartMillis();
            // In the example, yesterday 18:00 is before midnight, so stepping begins at 00:00. A
            // stored start of today 01:00 would instead step from 07:00.
            if (intervalStart >= startTime) {
                // 起始点不早于今日零点时，从下一周期起算
                startTime = intervalStart + interval;
            }
            // Adds whole intervals until the next step would pass now. Starting at 00:00 at 14:00
            // gives 06:00 and then 12:00, so the new start is 12:00; starting at 07:00 gives
            // 13:00.
            while (startTime + interval < System.currentTimeMillis()) {
                startTime += interval;
            }
            SharedPrefStore.putLong(context, "key_lucky_interval_start_timestamp",
                    startTime);
            newIntervalStarted = true;
        }
        return newIntervalStarted;
    }

    /**
     * 获取今日零点的timestamp。
     * @return 今日零点的毫秒数
     */
    public static long getTodayStartMillis() {
        // Uses the default time zone, so the boundary is local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
