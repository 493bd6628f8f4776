/*
 * Keeps the slot-machine score in a process-wide singleton backed by LuckyPrefs. applyScoreChange
 * spends 10 points per spin or adds reward points, writing each change at once. While the score is
 * under 100, recoverScore adds one point per full minute since a stored timestamp, which
 * markRecoveryTime and markRecoveryIfNeeded set to now.
 */
package com.lanvavik.launcher.lucky;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvavik.launcher.lucky.prefs.LuckyPrefs;
import com.lanvavik.launcher.luckyutil.LuckyEventReporter;

/**
 * 分数设置与恢复
 */
public class LuckyScoreManager {
    private static LuckyScoreManager instance;
    private Context context;
    private long score;

    /**
     * Loads the saved score once; a first run starts at 100, the level recovery stops at.
     */
    private LuckyScoreManager(Context context) {
        this.context = context;
        score = LuckyPrefs.getLong(this.context, "key_slot_machine_score", 100L);
    }

    /**
     * The context from the first call is kept for every later one.
     */
    public static synchronized LuckyScoreManager getInstance(Context context) {
        if (instance == null) {
            instance = new LuckyScoreManager(context);
        }
        return instance;
    }

    public void recoverScore() {
        long oldScore = score;
        if (oldScore >= 100) {
            return;
        }
        long oldTime = LuckyPrefs.getLong(context, "key_last_less_base_score_time", 0L);
        long newTime = System.currentTimeMillis();
        if (newTime > oldTime) {
            // Example: score 70 and 150,000 ms since the stored time give 2 minutes, so the score
            // becomes 72. With no stored time (0) the elapsed minutes are huge and the score caps
            // at 100.
            long minutes = (newTime - oldTime) / (1000 * 60);
            score = oldScore + minutes;
            score = Math.min(score, 100L);
            LuckyPrefs.putLong(context, "key_slot_machine_score", score);
            // The stored time advances only by the full minutes counted, so partial minutes carry over.
            LuckyPrefs.putLong(context, "key_last_less_base_score_time", oldTime + minutes * 1000 * 60);
            if (score >= 100) {
                LuckyEventReporter.reportEvent(context, 9009);
            }
        } else {
            // A stored time at or ahead of the clock is reset to now, so recovery restarts from
            // this moment.
            LuckyPrefs.putLong(context, "key_last_less_base_score_time", System.currentTimeMillis());
        }
    }

    public void markRecoveryTime(){
        LuckyPrefs.putLong(context, "key_last_less_base_score_time", System.currentTimeMillis());
    }

    public void markRecoveryIfNeeded(){
        if (score < 100 ) {
            markRecoveryTime();
        }
    }

    public long getScore() {
        return score;
    }

    public boolean isScoreLow() {
        return score < 10;
    }

    /**
     * Type 0 spends 10 points and fails below 10; type 2 adds 80 and type 3 adds 300 with no cap,
     * so the score can exceed 100, after which recoverScore does nothing. Other types return false
     * and change nothing.
     */
    public boolean applyScoreChange(int type) {
        switch (type) {
            case 0: {
                if (score >= 10) {
                    score -= 10;
                    score = Math.max(score, 0);
                    SharedPreferences.Editor editor = LuckyPrefs.edit(context);
                    editor.putLong("key_slot_machine_score", score);
                    editor.commit();
                    // Example: 15 drops to 5, which reports event 9007 because the next spin will
                    // be refused.
                    if (score < 10) {
                        LuckyEventReporter.reportEvent(context, 9007);
                    }
                } else {
                    return false;
                }
            }
            break;
            case 3: {
                SharedPreferences.Editor editor = LuckyPrefs.edit(context);
                score = score + 300;
                editor.putLong("key_slot_machine_score", score);
                editor.commit();
            }
            break;
            case 2: {
                SharedPreferences.Editor editor = LuckyPrefs.edit(context);
                score = score + 80;
                editor.putLong("key_slot_machine_score", score);
                editor.commit();
            }
            break;
            default:
                return false;
        }

        return true;
    }
}
