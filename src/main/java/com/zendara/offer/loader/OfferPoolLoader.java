/*
 * Runs one OfferFetchThread per start() and delivers its offers to an OfferCallback on the main
 * thread. start() resets state, posts a five-minute timeout and launches the fetcher, whose
 * callback posts MSG_RESULT to a main-looper handler. Whichever of result or timeout the handler
 * processes first calls notifyResult, which reports code 0 or 2 and tears down through
 * stopLoading. items, lastTimestamp and loadDone are shared across these steps and cleared by
 * resetState.
 */
package com.zendara.offer.loader;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zendara.offer.AppContextHolder;
import com.zendara.offer.model.OfferCallback;
import com.zendara.offer.model.OfferItem;

import java.util.LinkedList;
import java.util.List;

public class OfferPoolLoader {
    /**
     * RESULT_OK and MSG_RESULT are both 0 but live apart: one is a callback code, the other a
     * Message.what.
     */
    private static final int RESULT_OK = 0;
    private static final int MSG_RESULT = 0;
    private static final int MSG_TIMEOUT = 3;
    
    private Context context;
    private long lastTimestamp = 0;
    private int scene;
    private int pageSize;
    private int maxAge;
    /**
     * Guarded by its own lock, taken by mergeResult, resetState and notifyResult.
     */
    private List<OfferItem> items = new LinkedList<OfferItem>();
    private OfferFetchThread fetcher;
    private OfferCallback callback;
    private ResultHandler resultHandler;
    private boolean loadDone;
    
    
    /**
     * Built on the main looper in startWorker, so merging and delivery run in order on the main
     * thread.
     */
    class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        } 
        
        class LoadResult {
            List<OfferItem> offers;
            long timestamp;
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESULT:
                    if (msg.obj != null) {
                        final LoadResult result = (LoadResult) msg.obj;
                        mergeResult(result);
                        if (result != null) {
                            // lastTimestamp takes the fetcher's delayMillis, the time left on the
                            // result, which may be zero or negative.
                            lastTimestamp = result.timestamp;
                        }
                    }
                    loadDone = true;
                    deliverResult();
                    break;
                case MSG_TIMEOUT:
                    // Delivers whatever has been merged so far, then falls through to default's
                    // break.
                    deliverResult();
                  
                default:
                    break;
            }
        }

        
        public void dispatchResult(List<OfferItem> offers, long timestamp) {
            sendResult(offers, timestamp, MSG_RESULT);
        }
        
        public void sendResult(List<OfferItem> offers, long timestamp, int action) {
            LoadResult result = new LoadResult();
            result.timestamp = timestamp;
            result.offers = offers;
            this.sendMessage(this.obtainMessage(action, result));
        }
        
        private void mergeResult(LoadResult result) {
            if (result != null && result.offers != null) {
                synchronized (items) {
                    items.addAll(result.offers);
                }
            }
        }
    }
    
    public OfferPoolLoader(int scene, int pageSize, int maxAge, OfferCallback callback) {
        this.scene = scene;
        this.pageSize = pageSize;
        this.maxAge = maxAge;
        this.callback = callback;
        this.context = AppContextHolder.getContext();
    }
    
    /**
     * Drops any earlier handler and its queued messages first, so a result or timeout from a
     * previous start() cannot reach this run.
     */
    private void startWorker() {
        releaseHandler();
        resultHandler = new ResultHandler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("offer.pool.g3.DataLoader");
        thread.start();
        thread.quit();
    }

    public void start() {
        startWorker();
        resetState();
        if (fetcher != null) {
            // cancel() also clears the old fetcher's callback, so it posts nothing.
            fetcher.cancel();
            fetcher = null;
        }
        fetcher = new OfferFetchThread(scene, pageSize, maxAge);
        resultHandler.removeMessages(MSG_TIMEOUT);
        // 5 * 60 * 1000 = 300,000 ms until the timeout delivers whatever is there.
        resultHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 5 * 60 * 1000);
        fetcher.setCallback(new OfferFetchThread.FetchCallback() {
            @Override
            public void onFetched(List<OfferItem> offers, long timestamp) {
                // Runs on the fetcher thread; the handler field is read once because stopLoading
                // may null it on the main thread.
                ResultHandler handler = resultHandler;
                if (handler != null) {
                    handler.dispatchResult(offers, timestamp);
                }
            }
        });
        fetcher.start();
    }
    

    private void deliverResult() {
        if (fetcher != null) {
            // Detached first, so a fetch that finishes after a timeout delivery posts nothing.
            fetcher.setCallback(null);
        }
        notifyResult();
    }
    
    private void resetState() {
        loadDone = false;
        synchronized (items) {
            items.clear();
        }
        lastTimestamp = 0;
    }

    private void releaseHandler() {
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
            resultHandler = null;
        }
    }

    private void stopLoading() {
        releaseHandler();
        resetState();
        if (fetcher != null) {
            fetcher.cancel();
            fetcher = null;
        }
    }

    /**
     * Copies the non-null items and picks a code: 0 when any offer exists or lastTimestamp is
     * positive, otherwise 2. E.g. no offers with lastTimestamp 40,000 gives code 0 and an empty
     * list; no offers with lastTimestamp 0 or negative gives code 2 and a timestamp of 0.
     */
    private void notifyResult() {
        List<OfferItem> cached = new LinkedList<OfferItem>();
        synchronized (items) {
            for (int i = 0, size = items.size(); i < size; i++) {
                OfferItem item = items.get(i);
                if (item != null) {
                    cached.add(item);
                }
            }
        }
        int code = RESULT_OK;
        if (cached.size() > 0 || (cached.size() == 0 && lastTimestamp > 0)) {
            code = RESULT_OK;
        } else {
            code = 2;
        }
        if (callback != null) {
            if (code == RESULT_OK) {
                callback.onOffersLoaded(code, cached, lastTimestamp);
            } else
            {callback.onOffersLoaded(code, cached, 0); }
            
            // Teardown runs only when a callback is set; with none, the handler, fetcher and items
            // stay as they are.
            stopLoading();
        }
    }
    
    
}
