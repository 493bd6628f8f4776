/*
 * Launch entry that shows no screen of its own. It sets stored defaults and opens the category
 * screen on the first run or the coins screen afterwards. It then starts LockerService, sends an
 * activation report when no referrer is stored, and finishes.
 */
package com.zendara.tools.locker.ui;

import android.app.Activity;
import android.os.Bundle;

import com.zendara.core.app.App;
import com.zendara.tools.locker.core.LockerService;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.welroro.locker.settings.HostConfig;
import org.interlaken.common.prefs.ReferrerPrefs;
import org.stats.report.ActiveRequest;
import org.stats.report.ReportParams;

public class StartActy extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScreenLockSetting();
        // The first-run flag defaults to true and is written false right after the category screen
        // is started, so only the first launch goes there.
        if (SharedPrefStore.getBoolean(App.getInstance(), "key_locker_is_frist_init", true)) {
            LockerCategoryActivity.start(this, false);
            SharedPrefStore.putBoolean(App.getInstance(), "key_locker_is_frist_init", false);
        } else {
            LockerCoinsActivity.launch(this);
        }
        LockerService.start(this);
        // Runs only while ReferrerPrefs.get returns null; the report goes to the rt URL from
        // HostConfig.
        if (ReferrerPrefs.get(this, null) == null) {
            ReferrerPrefs.init(this);
            ActiveRequest activeRequest = new ActiveRequest(App.getInstance(), HostConfig.getInstance(this).getRtUrl(), new ReportParams(this, 210));
            activeRequest.send();
        }
        finish();
    }

    private void initScreenLockSetting() {
        // Enables the screen lock the first time this runs. The marker key stops later launches
        // from overwriting a value the user has since changed.
        boolean hasSettedScreenLockSetting =
                SharedPrefStore.getBoolean(App.getInstance(),
                        "key_enable_screen_lock_setted", false);
        if (!hasSettedScreenLockSetting) {
            SharedPrefStore.putBoolean(App.getInstance(),
                    "key_enable_screen_lock_setted", true);
            SharedPrefStore.putBoolean(App.getInstance(),
                    "key_enable_screen_lock", true);
        }
    }
}
