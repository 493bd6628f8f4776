package com.zendara.notification;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zendara.tools.locker.R;

/**
 * Shown over the system's notification-access screen: tells the user to switch the app on there.
 * A tap anywhere closes it.
 */
public class NotificationGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_guide);
        findViewById(R.id.notification_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
