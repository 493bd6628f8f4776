/*
 * Does the same app-events activate and deactivate calls as BaseActivity, but for support-library
 * FragmentActivity subclasses that host fragments.
 */
package com.zendara.tools.locker.ui.base;

import android.support.v4.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;

public class BaseFragmentActivity extends FragmentActivity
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
