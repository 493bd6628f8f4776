/*
 * Supplies App's instance as a process-wide Context for the offer code.
 */
package com.zendara.offer;

import android.content.Context;

import com.zendara.core.app.App;

public class AppContextHolder {
    public static Context getContext() {
        return App.getInstance();
    }
}
