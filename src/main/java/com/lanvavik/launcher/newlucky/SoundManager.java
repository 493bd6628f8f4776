/*
 * Plays the slot machine's sounds from one process-wide SoundPool. init reads the mute preference
 * and queues each sound file that resolves to a path. When the last queued file completes loading,
 * the loaded listener fires and any file that failed is queued again. Sounds are keyed by file
 * name, and each entry keeps its sample id, its last stream id and whether it loaded, so play,
 * stop and volume act on that file's latest stream. release unloads samples, frees the pool on
 * another thread and clears the entries.
 */
package com.lanvavik.launcher.newlucky;

import android.animation.Animator;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lanvavik.launcher.anim.AnimatorEndListener;
import com.lanvavik.launcher.lucky.prefs.LuckyPrefs;
import com.lanvavik.launcher.newlucky.check.LuckyResources;

import java.util.HashMap;
import java.util.Map;

public class SoundManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile SoundManager instance;
    private SoundPool soundPool;

    private Map<String, SoundEntry> soundEntries = new HashMap<String, SoundEntry>();

    /**
     * Mirrors the key_isTurnOff preference; while true, both playSound methods, stopAll and
     * setVolume do nothing.
     */
    private boolean muted;

    /**
     * 声音资源
     */
    private String[] soundFiles = {
            "small_win.mp3",
            "press_button.mp3",
            "roll.mp3",
            "big_win.mp3",
            "drag.mp3",
            "background.mp3",
            "add_score.mp3" };

    private boolean loaded;

    private SoundManager() {
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new SoundManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context, final OnSoundLoadedListener listener) {
        if (soundFiles == null || soundFiles.length == 0) {
            return;
        }
        muted = LuckyPrefs.getBoolean(context, "key_isTurnOff", false);
        // Up to 10 streams can play at once on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        for (int i = 0; i < soundFiles.length; i++) {
            String path = LuckyResources.getFilePath(context, soundFiles[i]);
            // Files with no resolved path get no entry, so later calls by that name find nothing
            // and do nothing.
            if (path != null) {
                SoundEntry entry = new SoundEntry();
                int soundId = soundPool.load(path, 1);
                entry.setSoundId(soundId);
                soundEntries.put(soundFiles[i], entry);
            }
        }

        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Status 0 means the sample loaded; any other status marks it not loaded, so
                // loadPendingSounds tries it again.
                SoundEntry entry = findEntryById(sampleId);
                if (entry != null) {
                    entry.setLoaded(status == 0);
                    // 最后一个声音加载完成时回调
                    if (sampleId == getLastSoundId()) {
                        loaded = true;
                        if (listener != null) {
                            listener.onLoaded();
                        }
                        // This retry reloads each entry still marked not loaded, giving it a new
                        // sample id.
                        loadPendingSounds(context);
                    }
                }
            }
        });
    }

    /**
     * 加载初始化过程中未加载的声音
     */
    private void loadPendingSounds(Context context) {
        for (int i = 0; i < soundFiles.length; i++) {
            SoundEntry entry = soundEntries.get(soundFiles[i]);
            if (entry != null && !entry.isLoaded()) {
                loadSound(context, entry, soundFiles[i]);
            }
        }
    }

    private int getLastSoundId() {
        // Uses the last file in soundFiles that has an entry.
        for (int i = soundFiles.length - 1; i >= 0; i--) {
            SoundEntry entry = soundEntries.get(soundFiles[i]);
            if (entry != null) {
                return entry.getSoundId();
            }
        }
        // Returned when no file resolved to a path.
        return -1;
    }

    /**
     * 通过声音id查询出对应的条目
     */
    private SoundEntry findEntryById(int id) {
        // Linear search over at most seven entries, one per sound file.
        for (SoundEntry entry : soundEntries.values()) {
            if (entry != null && entry.getSoundId() == id) {
                return entry;
            }
        }
        return null;
    }

    public void playSound(String fileName, Animator animation, int loops) {
        if (soundPool == null || muted) {
            return;
        }
        // Stops the file's previous stream first, so each file has at most one stream started by
        // these methods at a time.
        stopSound(fileName);
        SoundEntry entry = soundEntries.get(fileName);
        if (entry != null && entry.isLoaded()) {
            // Full volume on both channels, priority 0 and normal rate; a loops value of 0 plays
            // once and -1 repeats until stopped.
            int streamId = soundPool.play(entry.getSoundId(), 1.0f, 1.0f, 0, loops, 1.0f);
            entry.setStreamId(streamId);
            if (animation != null) {
                animation.addListener(new StopSoundListener(fileName));
            }
        }
    }

    public void playSound(String fileName, int loops) {
        if (soundPool == null || muted) {
            return;
        }
        stopSound(fileName);
        SoundEntry entry = soundEntries.get(fileName);
        if (entry != null && entry.isLoaded()) {
            int streamId = soundPool.play(entry.getSoundId(), 1.0f, 1.0f, 0, loops, 1.0f);
            entry.setStreamId(streamId);
        }
    }

    /**
     * Reloading gives the same entry a new sample id, so findEntryById matches the reload's
     * completion rather than the first attempt.
     */
    private void loadSound(Context context, final SoundEntry conditon, String fileName) {
        String path = LuckyResources.getFilePath(context, fileName);
        if (path == null || conditon == null) {
            return;
        }
        conditon.setSoundId(soundPool.load(path, 1));
        soundEntries.put(fileName, conditon);
        // Replaces the pool's completion listener; the new one updates the loaded state of the
        // entry holding the completed sample id.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                SoundEntry entry = findEntryById(sampleId);
                if (entry != null) {
                    entry.setLoaded(status == 0);
                }
            }
        });
    }

    public void stopSound(String fileName) {
        if (soundPool == null) {
            return;
        }
        SoundEntry entry = soundEntries.get(fileName);
        if (entry != null) {
            // Only the last stream started for this file is stopped.
            soundPool.stop(entry.getStreamId());
        }
    }

    /**
     * Needs init first: before the pool exists, the setting is neither applied nor saved. Unmuting
     * restarts the looped background track.
     */
    public void setMuted(Context context, boolean isMuted) {
        if (soundPool == null) {
            return;
        }
        muted = isMuted;
        LuckyPrefs.putBoolean(context, "key_isTurnOff", isMuted);
        if (muted) {
            for (SoundEntry entry : soundEntries.values()) {
                if (entry != null) {
                    soundPool.stop(entry.getStreamId());
                }
            }
        } else {
            playSound("background.mp3", -1);
        }
    }

    /**
     * While muted, nothing is stopped here, since setMuted already stopped every stream when it
     * muted and no play can start afterwards.
     */
    public void stopAll() {
        if (soundPool == null || muted) {
            return;
        }
        for (SoundEntry entry : soundEntries.values()) {
            if (entry != null) {
                soundPool.stop(entry.getStreamId());
            }
        }
    }

    public void setVolume(String fileName, float volume, float balance) {
        if (soundPool == null || muted) {
            return;
        }
        SoundEntry entry = soundEntries.get(fileName);
        if (entry != null) {
            // The second value goes to SoundPool as the right channel volume and the first as the
            // left.
            soundPool.setVolume(entry.getStreamId(), volume, balance);
        }
    }

    public void release() {
        if (soundPool != null) {
            // The completion listener is cleared first, so loads still in progress report nothing
            // after the entries are cleared.
            soundPool.setOnLoadCompleteListener(null);
            for (int i = 0; i < soundFiles.length; i++) {
                SoundEntry entry = soundEntries.get(soundFiles[i]);
                // Only loaded samples are unloaded; releasing the pool frees the rest.
                if (entry != null && entry.isLoaded()) {
                    soundPool.unload(entry.soundId);
                }
            }
            // The pool is released on a new thread, so the caller does not block on it.
            Thread thread = new Thread(new SoundPoolReleaser(soundPool));
            thread.start();
        }
        soundEntries.clear();
        loaded = false;
    }

    /**
     * Attached by the animation overload of playSound to stop that file when the animation ends or
     * is cancelled.
     */
    private class StopSoundListener extends AnimatorEndListener {
        private String soundName;

        public StopSoundListener(String name) {
            soundName = name;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            stopSound(soundName);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            stopSound(soundName);
        }
    }

    /**
     * 声音池释放
     */
    class SoundPoolReleaser implements Runnable {
        private SoundPool pool;

        public SoundPoolReleaser(SoundPool pool) {
            this.pool = pool;
        }

        @Override
        public void run() {
            if (pool != null) {
                pool.release();
                pool = null;
            }
        }
    }

    /**
     * 声音所对应的id和playId
     */
    private class SoundEntry {

        /**
         * Sample id from SoundPool.load, replaced when loadSound retries the file.
         */
        private int soundId;
        /**
         * Stream id of the file's last play call; stop and setVolume act on it.
         */
        private int streamId;

        private boolean loaded;

        public int getSoundId() {
            return soundId;
        }

        public void setSoundId(int id) {
            soundId = id;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean ready) {
            loaded = ready;
        }

        public int getStreamId() {
            return streamId;
        }

        public void setStreamId(int id) {
            streamId = id;
        }
    }

    public interface OnSoundLoadedListener {
        public void onLoaded();
    }
}
