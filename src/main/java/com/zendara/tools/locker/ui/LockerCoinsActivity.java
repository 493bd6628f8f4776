/*
 * Hosts a three-tab pager (settings, home, referral) below a header that shows the active account
 * and its credit balance, with toolbar buttons for rating, sharing, an overflow menu and
 * recharging. The header is refreshed by refreshUserHeader and refreshCents on create, on resume,
 * after login results and whenever the "action_creditchange" broadcast arrives. The static launch
 * helpers build intents whose extras handleIntent reads, either to open the recharge page or to
 * jump to tab 1. Recharging needs an active account; without one it routes through
 * LockerLoginActivity, and onActivityResult uses the request code to pick the follow-up. The
 * overflow menu is a pair of PopupWindows, a full-screen dim layer and the menu itself, which are
 * built, shown and torn down together.
 */
package com.zendara.tools.locker.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.zendara.core.app.App;
import com.zendara.core.app.ImageLoaderManager;
import com.zendara.fw.view.FragmentStateFixAdapter;
import com.zendara.fw.view.ViewPagerCompact;
import com.zendara.locker.widget.CircleImageView;
import com.zendara.plus.widget.PagerSlidingTabStrip;
import com.zendara.sdk.im.api.account.ImLogoutTask;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.core.LockerIntentService;
import com.zendara.tools.locker.core.LockerService;
import com.zendara.tools.locker.process.ProcessBaseActivity;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.locker.track.StatCounter;
import com.zendara.tools.share.ShareStrings;
import com.zendara.tools.dialog.RateDialog;
import com.zendara.tools.util.CoinsNotifier;
import com.zendara.tools.util.DensityUtils;
import com.zendara.tools.util.DialogUtils;
import com.zendara.tools.util.ShareHelper;
import com.renvaza.credit.sdk.CreditUtil;
import com.renvaza.credit.sdk.request.UrlBuilder;

import org.interlaken.common.util.PackageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements HomeFragment.TaskClickListener because CoinsPagerAdapter hands this activity to the
 * home tab as its listener, which lets that tab move the pager through onTaskListClick.
 */
public class LockerCoinsActivity extends ProcessBaseActivity implements View.OnClickListener, HomeFragment.TaskClickListener {

	/**
	 * createIntent always writes this extra, so handleIntent reads an explicit true or false and
	 * never relies on the default.
	 */
	private final static String toRechargeExtraKey = App.qualifyWithPackage("extra.TO_RECHARGE");

	public static void launch(Context context) {
		Intent intent = createIntent(context, false);
		startIntent(context, intent);
	}

	public static void launchRecharge(Context context) {
		Intent intent = createIntent(context, true);
		startIntent(context, intent);
	}

    /**
     * Launch home activity then show tasks tab
     * @param context The context
     */
    public static void launchToTask(Context context) {
        Intent intent = createIntent(context, false);
        // Unlike toRechargeExtraKey, this key is a plain string. handleIntent and onCreate look
        // for exactly "EXTRA_TO_TASK", so all three places must change together.
        intent.putExtra("EXTRA_TO_TASK", true);
        startIntent(context, intent);
    }

	public static Intent createRechargeIntent(Context context) {
		return createIntent(context, true);
	}

	private static Intent createIntent(Context context, boolean toRecharge) {
		Intent intent = new Intent(context, LockerCoinsActivity.class);
		intent.putExtra(toRechargeExtraKey, toRecharge);
        // With REORDER_TO_FRONT an existing instance is brought forward instead of a new one being
        // created, and the new extras then arrive through onNewIntent rather than onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}

	private CircleImageView userIcon;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * activity, so the delayed hide-keyboard messages run on the UI thread.
	 */
	private Handler keyboardHandler = new KeyboardHideHandler();
	private TextView userNameView;
	private TextView coinsCentsView;
	private ImageView moreButton;
	private PopupWindow overflowMenu;
	private PopupWindow dimLayer;
    /**
     * Both popups are dismissed first, so the menu is closed before the chosen action runs. After
     * logout the header is read again at once, so the login button can reappear.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View v) {
			dismissPopups();
			switch (v.getId()) {
			case R.id.update:
				StatCounter.increment(LockerCoinsActivity.this, 1004);
				LockerService.startCugd(LockerCoinsActivity.this);
				break;
                case R.id.feedback_email:
				StatCounter.increment(LockerCoinsActivity.this, 1005);
				ShareHelper.sendFeedback(LockerCoinsActivity.this);
                    break;
			case R.id.logout:
				new ImLogoutTask(getApplicationContext()).logout();
				refreshUserHeader();
                LockerTracker.recordIncrement(LockerCoinsActivity.this, 1055);
				break;

			default:
				break;
			}
		}
	};
	private Button rechargeButton;
	private ImageView rateButton;
	private ImageView shareButton;
	private ViewPagerCompact viewPager;
	private int currentPage;
    /**
     * The filter registers only this one action, yet the action is still compared before the
     * balance text is refreshed.
     */
    private BroadcastReceiver creditChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_creditchange".equals(intent.getAction())) {
                refreshCents();
            }
        }
    };
	private Button loginButton;
    /**
     * Guards unregisterCreditReceiver. Calling unregisterReceiver for a receiver that is not
     * registered throws IllegalArgumentException, so the flag makes a second call or a call with
     * no prior registration a no-op.
     */
    private boolean receiverRegistered = false;

    private void registerCreditReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_creditchange");
        registerReceiver(creditChangeReceiver, filter);
        receiverRegistered = true;
    }

    private void unregisterCreditReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(creditChangeReceiver);
            receiverRegistered = false;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags are added before super.onCreate and setContentView, so they are already set
		// when the content view is attached.
		applyWindowFlags();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.locker_coins_activity);

		if (Build.VERSION.SDK_INT > 20) {
        }
		
		LockerIntentService.start(this);

		// Must run before refreshUserHeader and refreshCents, which dereference the views
		// bindViews assigns; in the other order they would throw NullPointerException.
		bindViews();

		refreshUserHeader();
		refreshCents();

		viewPager = (ViewPagerCompact) findViewById(R.id.app_plus__main_view_pager);
		PagerSlidingTabStrip pagerTabStrip = (PagerSlidingTabStrip) findViewById(R.id.wallpaper_tab_strip);
		CoinsPagerAdapter adapter = new CoinsPagerAdapter(this, getSupportFragmentManager());

		viewPager.setAdapter(adapter);
		// There are only three tabs, so a limit of 3 keeps every created fragment alive and
		// switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
        viewPager.setNestingEnabled(true);
		pagerTabStrip.setViewPager(viewPager);
		pagerTabStrip.setOnPageChangeListener(new EmptyPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				// Sends message 0 to KeyboardHideHandler with a 100 ms delay, so the soft keyboard
				// is hidden shortly after a tab change if some view still holds focus.
				keyboardHandler.sendEmptyMessageDelayed(0, 100);
			}
		});

        CoinsNotifier.cancelAllNotifications(App.getInstance());

        registerCreditReceiver();
        // A fresh start processes the launch intent in full. When the activity is recreated from
        // saved state, only the task extra is honoured, so the recharge page is not opened a
        // second time.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else if (getIntent().getBooleanExtra("EXTRA_TO_TASK", false)) {
            viewPager.setCurrentItem(1);
        }
        LockerTracker.recordIncrement(this, 1033);
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * The two extras are checked independently. An intent carrying both opens the recharge page
     * and also selects tab 1.
     */
    private void handleIntent(Intent intent) {
        boolean shouldRecharge = intent.getBooleanExtra(toRechargeExtraKey, false);
        if (shouldRecharge) {
            openRechargePage(LockerCoinsActivity.this, UrlBuilder.buildGiftListUrl(getApplicationContext()));
        }
        boolean isToTask = intent.getBooleanExtra("EXTRA_TO_TASK", false);
        if (isToTask) {
            viewPager.setCurrentItem(1);
        }
    }

	// Window layout flags; from KitKat on the status bar is translucent as well
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@SuppressWarnings("deprecation")
	private void applyWindowFlags() {
		int flags;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags = 67178240;
		} else {
            flags = 69376;
		}
		getWindow().addFlags(flags);
	}

	/**
	 * With an active account, the avatar loads from pictureUrl through the shared Volley
	 * ImageLoader, falls back to the avatar drawable while loading or on error, and is made
	 * unclickable. With no account, the login button is shown and a tap on the avatar also reaches
	 * onClick, which starts login.
	 */
	public void refreshUserHeader() {
		AccountInfo accountInfo = AccountInfo.findActive(getApplication());
		if (accountInfo != null) {
			loginButton.setVisibility(View.GONE);
			userNameView.setVisibility(View.VISIBLE);
			userNameView.setText(accountInfo.nickname);
			ImageLoader iThumbnailLoader = ImageLoaderManager.getInstance().getImageLoader();
			userIcon.setImageUrl(accountInfo.pictureUrl, iThumbnailLoader);
			userIcon.setDefaultImageResId(R.drawable.avatar);
			userIcon.setErrorImageResId(R.drawable.avatar);
			userIcon.setClickable(false);
			userIcon.setOnClickListener(null);
		} else {
			loginButton.setVisibility(View.VISIBLE);
			userNameView.setVisibility(View.GONE);
			userIcon.setImageResource(R.drawable.avatar);
            userIcon.setOnClickListener(this);
            userIcon.setClickable(true);
        }
	}

	/**
	 * The balance comes from CreditUtil.getCredit and is formatted into the
	 * header_user_cents_gained string.
	 */
	private void refreshCents() {
		coinsCentsView.setText(getString(R.string.header_user_cents_gained,
                CreditUtil.getCredit(getApplicationContext())));
	}

	private void bindViews() {
		userNameView = (TextView) findViewById(R.id.tv_user_name);
		userIcon = (CircleImageView) findViewById(R.id.civ_user_icon);
		loginButton = (Button) findViewById(R.id.btn_login);
		
		rateButton = (ImageView) findViewById(R.id.m_acty_common_rate);
        // The rate button is shown and wired only when the Play Store package is installed;
        // otherwise it stays hidden and gets no listener.
        if (PackageUtil.isInstalled(this, "com.android.vending")) {
            rateButton.setVisibility(View.VISIBLE);
            rateButton.setOnClickListener(this);
        } else {
            rateButton.setVisibility(View.GONE);
        }

		shareButton = (ImageView) findViewById(R.id.m_acty_common_share);
		shareButton.setOnClickListener(this);

		moreButton = (ImageView) findViewById(R.id.m_acty_common_more);
        moreButton.setOnClickListener(this);
        
		coinsCentsView = (TextView) findViewById(R.id.iv_coins_cents_left);
		coinsCentsView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		findViewById(R.id.btn_coins_help).setOnClickListener(this);

		rechargeButton = (Button) findViewById(R.id.btn_recharge);
		// Appends ">>" to the layout text. bindViews runs once per onCreate on views just inflated
		// by setContentView, so the suffix does not pile up.
		rechargeButton.setText(rechargeButton.getText().toString() + ">>");
		rechargeButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Reads the balance again every time the activity returns to the foreground.
		refreshCents();
	}

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.m_acty_common_rate:
			showRateDialog();
			break;
		case R.id.m_acty_common_share:
	          ShareHelper.share(this,
	                    getResources().getString(ShareStrings.shareMessageRes),
	                    getResources().getString(R.string.m__share_title),
	                    null);
	          StatCounter.increment(this, 1002);
            break;
        case R.id.m_acty_common_more:
        	showOverflowMenu(this);
            break;
		// The avatar and the login button share one path: a plain login under
		// REQUEST_LOGIN_BY_DEFAULT.
		case R.id.civ_user_icon:
		case R.id.btn_login:
			launchLoginForRecharge(this);
            LockerTracker.recordIncrement(this, 1035);
			break;
		// The balance text and the help button open the same help dialog, which is built lazily.
		case R.id.iv_coins_cents_left:
		case R.id.btn_coins_help:
			showHelpDialog();
			break;
		case R.id.btn_recharge:
		    openRechargePage(LockerCoinsActivity.this, UrlBuilder.buildGiftListUrl(getApplicationContext()));
			break;
		// close_btn lives in the help dialog's layout; showHelpDialog routes its clicks to this
		// method.
		case R.id.close_btn:
			DialogUtils.dismiss(helpDialog);
			break;
        case R.id.m_acty_carrierpref_turn_off_system_screen_lock:
            StatCounter.increment(this, 1010);
            DensityUtils.showToast(this, getString(R.string.turn_off_system_screen_lock_guide), Toast.LENGTH_LONG);

            // Targets the system Settings lock-screen picker by explicit component. Any exception
            // from startActivity, such as a device without that component, is swallowed, leaving
            // only the toast guide.
            Intent securityIntent = new Intent("/");
            ComponentName comp = new ComponentName(
                    "com.android.settings",
                    "com.android.settings.ChooseLockGeneric");
            securityIntent.setComponent(comp );
            securityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(securityIntent);
            } catch (Exception e) {
                // ignore
            }
            break;

		default:
			break;
		}
    }
    
    /**
     * With an active account the URL opens directly in BrowserViewActy. Otherwise login starts
     * under REQUEST_LOGIN_BY_LAUNCH_RECHARGE with the URL attached, and onActivityResult opens it
     * after a successful login.
     */
    private void openRechargePage(Activity self, String rechargeUrl) {
        AccountInfo accountInfo = AccountInfo.findActive(self);
        if (accountInfo != null) {
        	BrowserViewActy.launchDefault(self, rechargeUrl);
		} else {
			launchLoginWithReason(self, self.getText(R.string.login_reason_recharge), rechargeUrl);
		}
	}

	/**
	 * These values matter only to onActivityResult and must stay distinct from each other and from
	 * REQUEST_REFRESH_COINS_UI, which is declared further down.
	 */
	private static final int REQUEST_LOGIN_BY_DEFAULT = 1;
	private static final int REQUEST_LOGIN_BY_REGISTER = 2;
	private static final int REQUEST_LOGIN_BY_LAUNCH_RECHARGE = 3;

	private static void launchLoginForRecharge(Activity self) {
	    LockerLoginActivity.start(self, REQUEST_LOGIN_BY_DEFAULT, null, null);
	}

	public static void launchRegister(Activity self ) {
		LockerLoginActivity.start(self, REQUEST_LOGIN_BY_REGISTER, null, null);
	}

	/**
	 * A non-null reason replaces the default headline on the login screen, and the URL travels
	 * there and back inside the intent.
	 */
	public static void launchLoginWithReason(Activity self, CharSequence reason, String url) {
		LockerLoginActivity.start(self, REQUEST_LOGIN_BY_LAUNCH_RECHARGE, reason, url);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK dispatches on the request code. A cancelled login, which the login
        // screen's back button reports as RESULT_CANCELED, leaves the header unchanged.
        if (resultCode == Activity.RESULT_OK) {

	        switch (requestCode) {

	        case REQUEST_LOGIN_BY_DEFAULT:
	        	refreshUserHeader();
                LockerTracker.recordIncrement(this, 1036);
                LockerTracker.recordIncrement(this, 1037);
	        	break;
	
	        case REQUEST_LOGIN_BY_REGISTER: {
	        	refreshUserHeader();
	        	LockerTracker.recordIncrement(this, 1036);
	        	LockerTracker.recordIncrement(this, 1038);
	        } break;
	
	        case REQUEST_LOGIN_BY_LAUNCH_RECHARGE: {
	        	refreshUserHeader();
	        	LockerTracker.recordIncrement(this, 1036);
	        	LockerTracker.recordIncrement(this, 1039);

	        	if (callback != null) {
	        		callback.loadUrl();
	        	}

	        	// LockerLoginActivity returns its own launch intent as data, so the URL comes back
	        	// under urlExtraKey. Trace: recharge tapped while logged out, then start(...,
	        	// url), then login success with setResult(RESULT_OK, getIntent()), then the URL is
	        	// read here and opened in the browser.
	        	if (data != null) {
		        	String urlToLoad = data.getStringExtra(LockerLoginActivity.urlExtraKey);
		        	BrowserViewActy.launchDefault(this, urlToLoad);
	        	}
	        } break;
	        }
        }
        
        // Checked for every result code, not only RESULT_OK.
        if (requestCode == REQUEST_REFRESH_COINS_UI && callback != null) {
            callback.loadUrl();
        }
        
        // A result code of 5 from any request selects tab 1, the HomeFragment tab.
        if(5 == resultCode) {
            viewPager.setCurrentItem(1);
        }

	}
    private RechargeFragment callback;
    
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Dismisses the dialogs and popups and unregisters the receiver, so no window or receiver
	 * outlives the destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismiss(rateDialog);
		DialogUtils.dismiss(helpDialog);
		dismissPopups();
		unregisterCreditReceiver();
	}

	/**
	 * The tab count comes from tabTitleIds, and createFragment has cases only for positions 0 to
	 * 2. A new title therefore needs a matching case, or createFragment returns null for that
	 * position.
	 */
	private class CoinsPagerAdapter extends FragmentStateFixAdapter {
		private final int[] tabTitleIds;
		private final List<String> tabTitles = new ArrayList<String>();

		public CoinsPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			// Titles are resolved to strings once, at construction, in the same order that
			// createFragment uses.
			this.tabTitleIds = new int[] { R.string.locker_setting_tab_home, R.string.tab_home, R.string.tab_referral };
			for (int id : tabTitleIds) {
				tabTitles.add(context.getString(id));
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles.get(position);
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}

        @Override
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = new SettingsFragment();
                break;
            case 1:
                HomeFragment hFragment = new HomeFragment();
                // Lets the home tab call onTaskListClick.
                hFragment.setListener(LockerCoinsActivity.this);
                fragment = hFragment;
                break;
            case 2:
                fragment = new ReferralFragment();
                break;
            }
            return fragment;
        }
	}

	/**
	 * Only message 0 is handled. It hides the keyboard from whichever view currently has focus and
	 * does nothing when no view has focus.
	 */
	private class KeyboardHideHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				break;
			}
		}
	}

	private RateDialog rateDialog;
    private static final int REQUEST_REFRESH_COINS_UI = 4;
    private Dialog helpDialog;

	/**
	 * The rate dialog is created on first use and reused afterwards; onDestroy dismisses it.
	 */
	private void showRateDialog() {
		if (rateDialog == null) {
			rateDialog = new RateDialog(this);
		}
		DialogUtils.show(rateDialog);
	}

	/**
	 * The help dialog is inflated only once. Its close button is wired to this activity's onClick,
	 * which dismisses it.
	 */
	private void showHelpDialog() {
		if (helpDialog == null) {
			helpDialog = new Dialog(this, R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.locker_help_dialog, null);
			view.findViewById(R.id.close_btn).setOnClickListener(this);
			helpDialog.setContentView(view);
		}
		DialogUtils.show(helpDialog);
	}

    /**
     * Each dismiss() fires an OnDismissListener that calls back into this method; the isShowing
     * checks stop the nested call from dismissing the same window again. Because both fields are
     * nulled after a dismissal, the next showOverflowMenu rebuilds the popups and re-checks logout
     * visibility against the current account.
     */
    public void dismissPopups() {
        if (overflowMenu != null && overflowMenu.isShowing()) {
            try {
                overflowMenu.dismiss();
            } catch (Exception e) {
            }
            overflowMenu = null;
        }
        if (dimLayer != null && dimLayer.isShowing()) {
            try {
                dimLayer.dismiss();
            } catch (Exception e) {
            }
            dimLayer = null;
        }
    }

    /**
     * Returns true when the popups were built during this call. The dim layer is shown first and
     * the menu after it, so the menu sits above the dim layer and takes touches on itself.
     */
    public boolean showOverflowMenu(final Context context) {
        boolean newCreate = overflowMenu == null;
        if (overflowMenu == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View settingView = inflater.inflate(R.layout.m_view_overflow_menu_coins, null);
            int width = getResources().getDimensionPixelSize(R.dimen.m_overflow_menu_width);
            overflowMenu = new PopupWindow(settingView, width, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            overflowMenu.setAnimationStyle(R.style.m_overflow_menu_anim_style);
            overflowMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            overflowMenu.setTouchable(true);
            overflowMenu.setOutsideTouchable(false);
            settingView.findViewById(R.id.update).setOnClickListener(menuClickListener);
            settingView.findViewById(R.id.feedback_email).setOnClickListener(menuClickListener);
            settingView.findViewById(R.id.setting).setOnClickListener(menuClickListener);
            settingView.findViewById(R.id.setting).setVisibility(View.GONE);
            settingView.findViewById(R.id.logout).setOnClickListener(menuClickListener);

            // Logout visibility is decided only when the menu is built and is hidden when no
            // account is active.
            if (AccountInfo.findActive(getApplication()) == null) {
                settingView.findViewById(R.id.logout).setVisibility(View.GONE);
            } else {
                settingView.findViewById(R.id.logout).setVisibility(View.VISIBLE);
            }

            // The blank view is made focusable so it receives key events. Its key listener returns
            // true, so every key that reaches it is consumed, and only a MENU key release closes
            // the popups.
            View emptyDimLayer = new View(context);
            emptyDimLayer.setFocusable(true);
            emptyDimLayer.setFocusableInTouchMode(true);

            emptyDimLayer.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_MENU) {
                        dismissPopups();
                    }
                    return true;
                }
            });
            overflowMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopups();
                }
            });
            // The dim layer is a focusable, full-screen popup with a semi-transparent black
            // background that covers the activity behind the menu.
            dimLayer = new PopupWindow(emptyDimLayer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            dimLayer.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            dimLayer.setTouchable(true);
            dimLayer.setAnimationStyle(R.style.m__dim_layer_anim_style);
            dimLayer.setBackgroundDrawable(new ColorDrawable(0x70000000));
            dimLayer.setOutsideTouchable(true);
            // Any ACTION_DOWN that reaches the dim layer closes both popups. Returning true
            // consumes the touch, so nothing passes through to the activity beneath.
            dimLayer.setTouchInterceptor(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        dismissPopups();
                    }
                    return true;
                }
            });
            overflowMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopups();
                }
            });
            dimLayer.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dismissPopups();
                }
            });
        }
        // If showing fails, the catch dismisses whichever popup did appear, and any failure inside
        // that cleanup is ignored.
        try {
            dimLayer.showAtLocation(moreButton, Gravity.NO_GRAVITY, 0, 0);

        int[] location = new int[2];
        moreButton.getLocationOnScreen(location);
        final int xOffset = 0;
        // Worked example: with the button's top at screen y=100 and a height of 48, yOffset =
        // (int)(100 + 38.4) = 138. The menu's top therefore sits 80% of the way down the button,
        // aligned to the right edge with no x offset.
        final int yOffset = (int)(location[1] + moreButton.getHeight() * 0.8f);
        overflowMenu.showAtLocation(moreButton, Gravity.TOP | Gravity.RIGHT, xOffset, yOffset);

        StatCounter.increment(context, 1003);
        } catch (Exception e) {
            try {
                dismissPopups();
            } catch (Exception e2) {
            }
        }
        return newCreate;
    }

    /**
     * Called by the home tab; moves to the referral tab at index 2.
     */
    @Override
    public void onTaskListClick() {
        viewPager.setCurrentItem(2);
        LockerTracker.recordIncrement(this, 1043);
    }

}
