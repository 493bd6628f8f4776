/*
 * Activates the Facebook app-events logger on each resume and deactivates it on each pause, for
 * every activity extending this class.
 */
package com.zendara.tools.locker.ui.base;

import android.app.Activity;

import com.facebook.appevents.AppEventsLogger;

public class BaseActivity extends Activity
{
    @Override
    protected void onResume()
    {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }
}
