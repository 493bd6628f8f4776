/*
 * Prepares slot data in the background. It fills the reels and preloads the icon drawables through
 * SlotMachine2. Unless the task was built with init set, it then decodes every listed asset and
 * the scoreboard font into ResourceCache under the LuckyLock file. The boolean result goes to the
 * listener on the UI thread unless the task was cancelled.
 */
package com.lanvavik.launcher.newlucky.check;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvavik.launcher.newlucky.slot.SlotMachine2;

public class ResourceLoadTask extends AsyncTask<Void, Object, Boolean> {
    private Context context;
    private boolean extract;
    private LoadListener listener;

    /**
     * Storing the application context keeps the task from referencing the passed-in context after
     * construction.
     */
    public ResourceLoadTask(Context context, boolean init) {
        this.context = context.getApplicationContext();
        this.extract = init;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onResult(aBoolean);
    }

    /**
     * Returns false when decoding is required but the LuckyRes folder is missing or empty, or when
     * anything throws. With init set, it returns true once the reels and icons are ready.
     */
    protected Boolean loadInBackground(Void... params) {
        boolean result = true;
        try {
            SlotMachine2.getInstance().spinReels();
            SlotMachine2.getInstance().preloadIcons(context);

            if(!extract) {
                if (LuckyResources.hasResources(context)) {
                    extractResources();
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    protected void onResult(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // Either cancelling the task or calling clearListener stops the callback.
        if (listener != null && !isCancelled()) {
            listener.onResult(aBoolean);
        }
    }

    /**
     * Each loadDrawable call stores its result in ResourceCache, so later calls on the UI thread
     * are only lookups. Files that fail to decode are skipped without any signal to the caller.
     */
    private void extractResources() {
        FileLocker fileLocker = new FileLocker();
        try {
            fileLocker.tryLock(LuckyResources.createLockFile(context));
            final int length = LuckyResourceNames.resourceFiles.length;
            String resourceName;
            for (int i = 0; i < length; i++) {
                resourceName = LuckyResourceNames.resourceFiles[i];
                LuckyResources.loadDrawable(context, resourceName);
            }
            LuckyResources.loadTypeface(context, "scoreboard.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileLocker != null) {
                fileLocker.unlock();
            }
        }
    }

    public interface LoadListener {
        void onResult(boolean success);
    }

}
