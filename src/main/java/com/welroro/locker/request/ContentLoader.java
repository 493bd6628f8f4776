/*
 * Contract for asynchronous news loads reported through a ResultListener.
 */
package com.welroro.locker.request;

import com.welroro.locker.ResultListener;

public interface ContentLoader {

    void load(long lastRequestTime, boolean isManual, ResultListener listener);

    void reset();
}
