/*
 * Builds the locker settings screen from CarrierPreference rows whose checked states are read from
 * and written to SharedPrefStore keys, alongside shortcuts to the category screen, favorites,
 * notification listener settings and the system lock settings. initPrefs wires the rows on each
 * view creation. onStart decides whether the system lock and permission rows are visible and
 * removes one divider, and onResume counts favorites on a background task to update the favorites
 * title. Turning the screen lock off goes through a confirmation dialog that either stores false
 * and disables the keyguard or puts the switch back on.
 */
package com.zendara.tools.locker.ui;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.base.widget.CarrierPreference;
import com.zendara.core.app.App;
import com.zendara.notification.NotificationListenerHelper;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.LockerService;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.locker.track.StatCounter;
import com.zendara.tools.share.ShareStrings;
import com.zendara.tools.util.DensityUtils;
import com.zendara.tools.util.DialogUtils;
import com.zendara.tools.util.SystemUtils;
import com.zendara.tools.dialog.MessageDialog;
import com.welroro.locker.data.db.FavoriteDao;

/**
 * Fragment used for present the settings of locker system.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    private ViewGroup rootView;

    private CarrierPreference lockScreenPref;

    private CarrierPreference newsVibratePref;

    private CarrierPreference newsImagesPref;

    private CarrierPreference systemLockPref;

    private CarrierPreference permissionPref;

    private CarrierPreference languagePref;
    private CarrierPreference activeModePref;

    /**
     * Built on the first request to turn the screen lock off and reused; onDestroyView dismisses
     * it so it does not outlive the view.
     */
    private MessageDialog disableDialog;

    private CarrierPreference favoritePref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; initPrefs then binds every row of this new view.
        rootView = (ViewGroup) inflater.inflate(R.layout.locker_setting_fragment, null);

        initPrefs();

        return rootView;
    }

    /**
     * A new task runs on each call, and onResume calls it so the title reflects the current count
     * on each return.
     */
    private void loadFavoriteCount() {
        new FavoriteCountTask().execute();
    }

    @Override
    public void onDestroyView() {
        DialogUtils.dismiss(disableDialog);
        super.onDestroyView();
    }

    private void initPrefs() {
        TextView versionText = (TextView) rootView.findViewById(R.id.version_code);
        versionText.setText(ShareStrings.versionName);

        newsVibratePref = (CarrierPreference) rootView
                .findViewById(R.id.m_acty_carrierpref_news_vibrate);
        // Defaults to off; every change is stored and each switch-on is counted.
        newsVibratePref.setChecked(SharedPrefStore.getBoolean(getActivity(),
                "key_locker_news_vibrate", false));
        newsVibratePref.setOnClickListener(this);
        newsVibratePref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefStore.putBoolean(App.getContext(), "key_locker_news_vibrate",
                        isChecked);
                if (isChecked) {
                    LockerTracker.recordIncrement(getActivity(), 1073);
                }
            }
        });

        lockScreenPref = (CarrierPreference) rootView
                .findViewById(R.id.m_acty_carrierpref_enable_screen_lock);
        // The dot stays visible until the lock is first switched on, which also sets
        // "key_enable_screen_lock_setted".
        lockScreenPref.setDotVisibility(!SharedPrefStore.getBoolean(getActivity(),
                "key_enable_screen_lock_setted", false));
        lockScreenPref.setChecked(
                SharedPrefStore.getBoolean(getActivity(), "key_enable_screen_lock",
                        false));
        lockScreenPref.setOnClickListener(this);
        lockScreenPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on calls LockerService.startReenableKeyguard and stores true at once;
                // switching off stores nothing here and leaves the outcome to the confirmation
                // dialog.
                if (isChecked) {
                    LockerService.startReenableKeyguard(getActivity());

                    StatCounter.increment(getActivity(), 1008);

                    if (!SharedPrefStore.getBoolean(App.getContext(),
                            "key_enable_screen_lock_setted", false)) {
                        SharedPrefStore.putBoolean(App.getContext(),
                                "key_enable_screen_lock_setted", true);
                        lockScreenPref.setDotVisibility(false);
                    }

                    SharedPrefStore.putBoolean(App.getContext(), "key_enable_screen_lock",
                            isChecked);
                } else {
                    showDisableDialog();
                }
            }
        });

        activeModePref = (CarrierPreference) rootView.findViewById(R.id.m_acty_carrierpref_news_active_mode);
        // Defaults to on when never stored.
        activeModePref.setChecked(SharedPrefStore.getBoolean(App.getContext(), "key_locker_active_mode", true));
        activeModePref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefStore.putBoolean(App.getContext(), "key_locker_active_mode", isChecked);
            }
        });

        systemLockPref = (CarrierPreference) rootView
                .findViewById(R.id.m_acty_carrierpref_turn_off_system_screen_lock);
        systemLockPref.setOnClickListener(this);

        permissionPref = (CarrierPreference) rootView
                .findViewById(R.id.m_acty_carrierpref_get_sys_permission);
        permissionPref.setOnClickListener(this);

        favoritePref = (CarrierPreference) rootView.findViewById(R.id.m_favorite);
        favoritePref.setOnClickListener(this);

        languagePref = (CarrierPreference) rootView
                .findViewById(R.id.m_acty_carrierpref_get_sys_language);
        languagePref.setOnClickListener(this);

        newsImagesPref = (CarrierPreference) rootView
                .findViewById(R.id.m_acty_carrierpref_news_type);
        // When images are not supported, the preference is forced to false, the row is hidden and
        // the language row's divider is hidden with it.
        if (App.isNewsImagesSupported()) {
            newsImagesPref.setChecked(
                    SharedPrefStore.getBoolean(getActivity(), "key_locker_news_network_show_images", true));
            newsImagesPref.setOnClickListener(this);
            newsImagesPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPrefStore.putBoolean(App.getContext(), "key_locker_news_network_show_images", isChecked);
                    if (!isChecked) {
                        LockerTracker.recordIncrement(getActivity(), 1065);
                    }
                }
            });
        } else {
            SharedPrefStore.putBoolean(App.getContext(), "key_locker_news_network_show_images", false);

            newsImagesPref.setVisibility(View.GONE);

            View divider = languagePref.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both visibilities are recomputed on every start, before the divider choice below, which
        // depends on them.
        updateSystemLockVisibility();
        updatePermissionVisibility();

        // Only the first visible row in this order (permission, system lock, vibrate, screen lock)
        // loses its divider; no other divider is touched here.
        if (permissionPref.getVisibility() == View.VISIBLE) {
            View divider = permissionPref.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        } else if (systemLockPref.getVisibility() == View.VISIBLE) {
            View divider = systemLockPref.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        } else if (newsVibratePref.getVisibility() == View.VISIBLE) {
            View divider = newsVibratePref.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        } else if (lockScreenPref.getVisibility() == View.VISIBLE) {
            View divider = lockScreenPref.findViewById(R.id.divider);
            divider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadFavoriteCount();
    }

    private void updateSystemLockVisibility() {
        int systemScreenLockType = SystemUtils.getScreenLockType(getActivity());
        // Lock type 0 hides the row and is counted on each check; any other type shows it.
        boolean hidden = systemScreenLockType == 0;

        if (hidden) {
            // Count counter statistic.
            StatCounter.increment(getActivity(), 1011);
        }

        int visibility = (hidden ? View.GONE : View.VISIBLE);
        systemLockPref.setVisibility(visibility);
    }

    private void updatePermissionVisibility() {

        // The row is shown only when a notification listener is supported and not yet enabled; an
        // enabled listener hides it and is counted.
        if (NotificationListenerHelper.isListenerSupported(getActivity())) {
            boolean enabled = NotificationListenerHelper.isListenerEnabled(getActivity());
            if (enabled) {
                permissionPref.setVisibility(View.GONE);
                LockerTracker.recordIncrement(getActivity(), 1057);
            } else {
                permissionPref.setVisibility(View.VISIBLE);
            }

        } else {
            permissionPref.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m_acty_carrierpref_get_sys_language:
                LockerCategoryActivity.start(getActivity(), true);
                LockerTracker.recordIncrement(getActivity(), 1061);
                break;
            case R.id.m_acty_carrierpref_enable_screen_lock:
                // Tapping the row inverts the switch; the stored value is written only by the
                // change listener set in initPrefs.
                lockScreenPref.setChecked(!lockScreenPref.isChecked());
                break;
            case R.id.m_acty_carrierpref_news_vibrate: {
                newsVibratePref.setChecked(!newsVibratePref.isChecked());
                break;
            }

            case R.id.m_acty_carrierpref_get_sys_permission:
                if (NotificationListenerHelper.isListenerSupported(getActivity())) {
                    NotificationListenerHelper.openListenerSettings(getActivity());
                }
                LockerTracker.recordIncrement(getActivity(), 1056);
                break;

            case R.id.m_acty_carrierpref_news_type:
                newsImagesPref.setChecked(!newsImagesPref.isChecked());
                break;
            case R.id.m_favorite:
                NewsFavoriteActivity.start(getActivity());
                break;
            case R.id.m_acty_carrierpref_turn_off_system_screen_lock: {
                // Count statistic.
                StatCounter.increment(getActivity(), 1010);
                DensityUtils.showToast(getActivity(),
                        getString(R.string.turn_off_system_screen_lock_guide), Toast.LENGTH_LONG);

                // The system lock settings screen is tried first; if starting it throws for any
                // reason, the general settings screen opens instead.
                Intent intent = new Intent("/");
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.ChooseLockGeneric");
                intent.setComponent(cn);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                }

                break;
            }

            default:
                break;
        }
    }

    private void showDisableDialog() {
        // Listeners are attached only when the dialog is first built, so they always act on the
        // same dialog and switch fields.
        if (disableDialog == null) {
            disableDialog = new MessageDialog(getActivity());
            disableDialog.setTitle(R.string.disable_locker_dialog_title);
            disableDialog.setMessage(R.string.disable_locker_dialog_message);
            disableDialog.setRightButton(R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatCounter.increment(getActivity(), 1009);
                    // Confirming stores false and then disables the keyguard.
                    SharedPrefStore.putBoolean(getActivity(),
                            "key_enable_screen_lock", false);
                    LockerService.startDisableKeyguard(getActivity());
                    DialogUtils.dismiss(disableDialog);
                }
            });
            disableDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling by button or by back puts the switch on again, undoing the
                    // uncheck that opened the dialog.
                    lockScreenPref.setChecked(true);
                    DialogUtils.dismiss(disableDialog);
                }
            });
            disableDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    lockScreenPref.setChecked(true);
                    DialogUtils.dismiss(disableDialog);
                }
            });
        }
        DialogUtils.show(disableDialog);
    }

    /**
     * Counts favorites on a background thread and updates the favorites title on the main thread.
     */
    private class FavoriteCountTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return fetchFavoriteCount(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            showFavoriteCount(integer);
        }

        protected Integer fetchFavoriteCount(Void... params) {
            FavoriteDao dao = new FavoriteDao(
                    App.getContext());
            return dao.count();
        }

        protected void showFavoriteCount(Integer count) {
            // Skips the update when the activity is gone or finishing, because getString and the
            // title change need the fragment's activity.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // A positive count is appended in parentheses, so 3 gives the favorite title followed
            // by " (3)"; null or 0 restores the plain title.
            if (count != null && count > 0) {
                favoritePref.setTitle(getString(R.string.favorite) + " (" + count + ")");
            } else {
                favoritePref.setTitle(R.string.favorite);
            }
        }

    }


}
