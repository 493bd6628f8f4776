/*
 * Runs a lock screen that shows over the keyguard: a swipeable pager of news, birthday and
 * native-ad cards, with a glow-pad ring for actions. NewsLoader delivers items through
 * onNewsLoaded and onFeedLoaded. A background task filters them under the shared lock, then
 * appends them to newsList on the UI thread, and NewsPagerAdapter reads that list. Each settled
 * page can request another page and check the ad quotas, which load native ads inserted a few
 * pages ahead and interstitials shown on an upward fling. Ad counts and the last ad time persist
 * through SharedPrefStore and reset once the stored time is no longer today.
 */
package com.zendara.tools.locker.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.lanvavik.launcher.download.ResourceDownloader;
import com.lanvavik.launcher.lucky.LuckyActivity;
import com.zendara.core.app.App;
import com.zendara.core.app.ImageLoaderManager;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.share.SharedPrefStore;
import com.zendara.tools.locker.track.LockerTracker;
import com.zendara.tools.locker.ui.news.NewsActions;
import com.zendara.tools.locker.ui.glowpadview.GlowPadView;
import com.zendara.tools.locker.ui.glowpadview.TargetDrawable;
import com.zendara.tools.locker.ui.viewpage.ParallaxPageTransformer;
import com.zendara.tools.locker.ui.viewpage.SlideViewPager;
import com.zendara.tools.util.DensityUtils;
import com.zendara.tools.wallpaper.WallpaperBlur;
import com.welroro.locker.NewsLoader;
import com.welroro.locker.task.ExecutorManager;
import com.welroro.locker.task.PoolTypes;
import com.welroro.locker.news.NewsLoader.SizeCallback;
import com.welroro.locker.util.NewsUtils;
import com.welroro.locker.parser.AdInfo;
import com.welroro.locker.parser.BirthdayInfo;
import com.welroro.locker.parser.FeedItem;
import com.welroro.locker.parser.NativeAdInfo;
import com.welroro.locker.parser.NewsInfo;
import com.welroro.locker.widget.GuideView;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.ImpressionListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * news lockerscreen activity
 */
public class NewsLockerActy extends FragmentActivity implements View.OnClickListener, NewsLoader.Listener {
    /**
     * Intent extra keys, qualified by App.qualifyWithPackage; launch writes all three on every
     * intent it builds.
     */
    private static final String EXTRA_PREVIEW = App.qualifyWithPackage("extra.PREVIEW");
    private static final String EXTRA_REFRESH_DATA = App.qualifyWithPackage("extra.REFRESH_DATA");
    private static final String EXTRA_BIRTHDAY = App.qualifyWithPackage("extra.extra.birthday");

    private View decorView;
    private ViewGroup background;
    private SlideViewPager viewPager;
    private GuideView guideView;
    private GlowPadView glowPad;
    private View maskView;
    private TextView hideImageTip;
    private ImageView favoriteIcon;
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    private ObjectAnimator alphaAnimator;

    /**
     * Sentinel value passed as the position argument of onNewsLoaded by onFeedLoaded; it is only
     * compared, never used as an index, and tells onNewsLoaded to clear the list it was handed.
     */
    private static int defaultPosition = -2;

    /**
     * Read from NewsUtils.shouldShowImages in setupViews. It chooses the parallax transformer,
     * image versus text fragments, the skipping of items whose image file is not on disk, and the
     * insertion of jackpot cards.
     */
    public boolean imagesEnabled = true;

    /**
     * These three flags start from SharedPrefStore in setupViews; each flips once and is
     * persisted, so the guide and each toast appear a single time.
     */
    private boolean guideShown = false;
    private boolean starToastEnabled = true;
    private boolean unstarToastEnabled = true;
    /**
     * Set false by loadInterstitial while an interstitial is pending; while false, the pager's
     * touch listener feeds touches to the fling detector, and checkAdTrigger starts no further
     * interstitial load. It returns to true on a load error or after showInterstitial.
     */
    private boolean swipeEnabled = true;
    /**
     * Page index from which the next native ad load may start, reused as the insertion index of
     * the loaded ad; onNewsLoaded sets it to the current page plus one, and the native ad listener
     * sets it to the current page plus four.
     */
    private int nativeAdPosition = 1;

    private NewsLoader newsLoader;
    private NewsActions actionHandler;

    /**
     * Interstitials shown today and the millisecond time of the last one, both persisted;
     * setupViews zeroes them when the stored time is from an earlier day.
     */
    private int dailyAdCount;
    private long lastAdTime;
    private Random random;
    /**
     * Ad placements from the most recent onNewsLoaded call that carried a non-empty list; both ad
     * loaders pick one of them at random.
     */
    private List<AdInfo> adPlacements;
    private NativeAdsManager nativeAdsManager;
    /**
     * Takes one native ad from the manager, counts it toward the per-page quota and inserts it
     * into newsList as a NativeAdInfo card four pages past the current one.
     */
    private NativeAdsManager.Listener nativeAdsListener = new NativeAdsManager.Listener() {
        @Override
        public void onAdsLoaded() {
            if (nativeAdsManager != null && nativeAdsManager.getUniqueNativeAdCount() > 0) {
                NativeAd nativeAd = nativeAdsManager.nextNativeAd();
                if (nativeAd != null) {
                    nativeAd.setImpressionListener(new ImpressionListener() {
                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                    nativeAdCount++;
                    // This index also gates the next load in checkAdTrigger (position >=
                    // nativeAdPosition), so no new ad is requested until the user reaches this
                    // one's page.
                    nativeAdPosition = viewPager.getCurrentItem() + 4;
                    nativeAdLoading = false;

                    // Guarded by the same lock the background filter in onNewsLoaded holds while
                    // it reads newsList.
                    synchronized (lock) {
                        // List.add with an index above size would throw IndexOutOfBoundsException,
                        // so a short list gets the ad appended. Example: current page 2 and 5
                        // items gives index 6, so the ad is appended at index 5; with 10 items it
                        // goes in at index 6 and shifts the later cards.
                        if (nativeAdPosition > newsList.size()) {
                            newsList.add(toNewsInfo(nativeAd));
                        } else {
                            newsList.add(nativeAdPosition, toNewsInfo(nativeAd));
                        }
                    }

                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }

        // Clearing the flag lets checkAdTrigger retry on a later page selection.
        @Override
        public void onAdError(AdError adError) {
            nativeAdLoading = false;
        }
    };

    private InterstitialAd interstitialAd;
    /**
     * When an interstitial loads, this installs a touch listener on the pager. Touches reach the
     * gesture detector only while swipeEnabled is false, which loadInterstitial set, so the next
     * upward fling shows the ad.
     */
    private InterstitialAdListener interstitialListener = new InterstitialAdListener() {

        // Created on the first ad load and reused for every later interstitial.
        private GestureDetector gestureDetector;

        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Restoring swipes makes the pager's touch listener pass events straight through
            // again.
            swipeEnabled = true;
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(NewsLockerActy.this, new GestureDetector.SimpleOnGestureListener() {
                    /**
                     *  MotionEvent e1 is the event when the user first progress
                     *  MotionEvent e2 the end event
                     */
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // Raw Y values are screen coordinates. Returning true when the finger
                        // moved up or stayed level consumes upward drags, while downward drags
                        // fall through to the pager.
                        if (e1 != null && e2 != null) {
                            return e1.getRawY() >= e2.getRawY();
                        }

                        return false;
                    }

                    /**
                     *  MotionEvent e1 is the event when the user first progress
                     *  MotionEvent e2 the end event
                     */
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        boolean isFling = false;

                        // A fling counts only when the finger ends more than 100 pixels above its
                        // start. Example: down at rawY 900 and up at 750 gives 150, so the ad is
                        // shown; a 60 pixel or downward fling returns false.
                        if (e1 != null && e2 != null && e1.getRawY() - e2.getRawY() > 100.0f) {
                            showInterstitial();
                            isFling = true;
                        }

                        return isFling;
                    }
                });

                // Keeps a held finger from being reported as a long press before a fling can be
                // seen.
                gestureDetector.setIsLongpressEnabled(false);
            }

            if (viewPager != null) {
                // Replaces any earlier listener on each ad load. Returning false leaves the touch
                // to the ViewPager; otherwise the detector's result decides whether the event is
                // consumed.
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (!swipeEnabled) {
                            return gestureDetector.onTouchEvent(event);
                        }

                        return false;
                    }
                });
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
        }
    };

    private volatile List<NewsInfo> newsList = new ArrayList<NewsInfo>();
    private NewsPagerAdapter pagerAdapter;

    private ImageLoader imageLoader = ImageLoaderManager.getInstance().getImageLoader();
    private boolean refreshing = false;

    private SparseArray<NativeAdFragment> nativeAdViews = new SparseArray<NativeAdFragment>();
    private SparseArray<BirthdayFragment> birthdayViews = new SparseArray<BirthdayFragment>();

    private boolean loadingMore;
    private boolean nativeAdLoading;
    private int nativeAdCount;
    private Object lock = new Object();
    private boolean newsAdded = false;
    private int skippedCount;
    private int jackpotCounter;
    private List<NewsInfo> pendingNews = new ArrayList<NewsInfo>();
    private boolean windowFocused;
    private boolean stopped;
    private boolean newIntentPending;
    private long startTime;

    /**
     * Each public entry point calls launch with a different mix of preview flag, refresh flag and
     * birthday date.
     */
    public static void start(Context context) {
        launch(context, true, false, null);
    }

    public static void startWithBirthday(Context context, String birthdayDate) {
        launch(context, false, false, birthdayDate);
    }

    public static void openNews(Context context) {
        launch(context, false, false, null);
    }

    public static void startRefresh(Context context) {
        launch(context, false, true, null);
    }

    /**
     * Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
     * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the lock screen out of the recent-tasks list.
     */
    private static void launch(Context context, boolean isPreview, boolean refreshData, String birthdayDate) {
        final Intent intent = new Intent(context, NewsLockerActy.class);
        intent.putExtra(EXTRA_PREVIEW, isPreview);
        intent.putExtra(EXTRA_REFRESH_DATA, refreshData);
        intent.putExtra(EXTRA_BIRTHDAY, birthdayDate);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {		
        // Window flags are added before super.onCreate and setContentView. They show the window
        // above the keyguard and ask the system to dismiss a keyguard that has no security.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Translucent status and navigation bars exist from API 19.
        if (Build.VERSION.SDK_INT >= 19) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.m_locker);

        // findViews must run first because setupViews and the glow-pad callbacks use these fields,
        // and applySystemUiFlags needs decorView.
        findViews();
        decorView = getWindow().getDecorView();
        applySystemUiFlags();

        // init view and adapter
        setupViews();

        // Starting state for the focus and stop flags read by onStop.
        windowFocused = true;
        stopped = false;

        // update news, load first page
        newsLoader = new NewsLoader(getApplicationContext());
        // The loader is created after setupViews, so a birthday card added there is already in
        // newsList when news arrives. refresh(0, false) asks for the first page, and results come
        // back through onNewsLoaded and onFeedLoaded.
        newsLoader.setListener(this);
        newsLoader.refresh(0, false);

        // Read by handleNewIntent for its 60 second reload rule and by onDestroy for the session
        // length.
        startTime = System.currentTimeMillis();
        // The camera layout stays until the first page is instantiated and NewsPagerAdapter
        // switches to the news mask.
        showCameraMask();
    }

    @Override
    public void onClick(View v) {
        // Only the settings button is wired here: it dismisses the locker, opens StartActy and
        // closes this screen.
        switch (v.getId()) {
            case R.id.settings:
                actionHandler.dismissLocker(this);
                startActivity(new Intent(this, StartActy.class));
                finish();
                break;
            default:
                break;
        }
    }

    private void findViews() {
        background = (ViewGroup) findViewById(R.id.background);
        viewPager = (SlideViewPager) findViewById(R.id.viewpager);
        guideView = (GuideView) findViewById(R.id.guide);
        glowPad = (GlowPadView) findViewById(R.id.glowpad_view);
        maskView = findViewById(R.id.view_mask);
        hideImageTip = (TextView) findViewById(R.id.tv_hide_image_tip);
        favoriteIcon = (ImageView) findViewById(R.id.iv_favorite);
        findViewById(R.id.settings).setOnClickListener(this);
    }

    /**
     * Creates the adapter on its first call and only notifies it afterwards. It is called from
     * addBirthdayCard, the UI runnable in onNewsLoaded and onNewsCleared.
     */
    private void refreshPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }

        // Clearing this allows the next settle near the end of the list to request another page.
        loadingMore = false;
    }

    /**
     * A jackpot card is recognised by its tag matching the string resource. It disables targets 1
     * to 3 and puts the lucky drawable on target 4, which onTrigger maps to LuckyActivity; every
     * other card restores the news layout.
     */
    private void updateGlowPadForNews(final NewsInfo news) {
        if (getString(R.string.apus_jackpot_game).equals(news.tag)) {
            glowPad.setTargetEnabled(new int[]{1, 2, 3}, false);
            glowPad.getTarget(4).loadDrawable(this.getResources(), R.drawable.glowpad_btn_lucky);
            glowPad.invalidate();
        } else {
            showNewsMask();
        }
    }

    /**
     * Builds the action handler, pager behaviour and glow-pad callbacks, loads stored flags and ad
     * counters, and finally adds any birthday card and applies the wallpaper blur.
     */
    private void setupViews() {
        actionHandler = new NewsActions();
        imagesEnabled = NewsUtils.shouldShowImages(this);

        if (imagesEnabled) {
            ParallaxPageTransformer transformer = new ParallaxPageTransformer();
            transformer.setParallaxFactor(0.3f);
            viewPager.setPageTransformer(false, transformer);
        }

        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Work happens only once scrolling has settled, not on every drag frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    final SlideViewPager pager = viewPager;
                    final int position = pager.getCurrentItem();

                    // Without this return a two-item list would request more at position 0, since
                    // 0 is not below size minus 2.
                    if (position == 0) {
                        return;
                    }

                    // A further page is requested once the user settles within the last two items.
                    // For example, with 10 items this happens at position 8. The offset counts
                    // pendingNews so buffered items are not requested twice, and the placements
                    // stored as rows among the news. loadingMore stays true until refreshPager runs.
                    if (position < newsList.size() - 2 || loadingMore) {
                        return;
                    }

                    loadingMore = true;
                    newsLoader.loadPageInternal(newsList.size() + pendingNews.size()
                            + (adPlacements == null ? 0 : adPlacements.size()), true, new SizeCallback() {
                        @Override
                        public void onSize(int size) {
                            // A non-empty page restarts the native ad quota, so AdInfo.sLoadCount
                            // applies per loaded page.
                            if (size > 0) {
                                nativeAdCount = 0;
                            }
                        }
                    });

                    LockerTracker.recordIncrement(NewsLockerActy.this, 1019);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The position comes from the pager, so it lies within the adapter count, which is
                // newsList.size().
                NewsInfo news = newsList.get(position);
                if (news != null) {
                    // Target 1 is the favourite target; its tint mirrors the card's isSticky flag,
                    // as in toggleStar.
                    if (news.isSticky) {
                        glowPad.getTarget(1).setColorFilter(Color.parseColor("#FF4242"), true);
                    } else {
                        glowPad.getTarget(1).setColorFilter(Color.parseColor("#FFFFFF"), false);
                    }

                    // Marks the card read, then updateGlowPadForNews swaps the ring between the
                    // jackpot layout and the news layout.
                    newsLoader.markRead(news.uniqueId);
                    updateGlowPadForNews(news);

                    // On an ad card whose fragment is recorded for this position, the fragment's
                    // action button is registered with the ad through registerViewForInteraction,
                    // and targets 1 to 3 are turned off.
                    if (news instanceof NativeAdInfo) {
                        NativeAdFragment baseNativeAdView = nativeAdViews.get(position);
                        if (baseNativeAdView != null) {
                            ((NativeAdInfo) news).nativeAd.registerViewForInteraction(baseNativeAdView.getActionButton());
                            glowPad.setTargetEnabled(new int[]{1, 2, 3}, false);
                        }
                    }

                    LockerTracker.recordIncrement(NewsLockerActy.this, 1018);
                    checkAdTrigger(position);
                }
            }

            // A native ad is requested only while fewer than AdInfo.sLoadCount have loaded, the
            // user has reached nativeAdPosition and no load is in flight.
            private void checkAdTrigger(int position) {
                // native ad
                if (AdInfo.sLoadCount > 0) {
                    if (nativeAdCount < AdInfo.sLoadCount) {
                        if (position >= nativeAdPosition && !nativeAdLoading) {
                            loadNativeAds();
                        }
                    }
                }

                // interstitial ad
                if (AdInfo.sShowCount > 0) {
                    // Both values use integer division. Example: sShowCount 3 gives an interval of
                    // 4, so at least 5 whole hours must pass. With lastAdTime 0 the hour count is
                    // huge and the check passes; with sShowCount above 12 the interval is 0 and
                    // one whole hour suffices.
                    int interval = 12 / AdInfo.sShowCount;
                    int hours = (int) ((System.currentTimeMillis() - lastAdTime) / 1000 / 3600);

                    // swipeEnabled is false while an interstitial is pending, so a second load
                    // cannot start before the first resolves.
                    if (swipeEnabled && dailyAdCount < AdInfo.sShowCount && hours > interval) {
                        loadInterstitial();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        glowPad.setOnTriggerListener(new GlowPadView.OnTriggerListener() {
            @Override
            public void onTrigger(View v, int target) {
                // Dispatch goes by the drawable at the target, not its index, so swapping target 4
                // between news, camera and lucky changes what it does.
                int resId = glowPad.getTargetResourceAt(target);
                switch (resId) {
                    // The news target opens the current card: an ad clicks its action button, a
                    // birthday card clicks its layout, and anything else opens the link.
                    case R.drawable.glowpad_btn_news:
                        if (newsList != null && newsList.size() > 0) {
                            NewsInfo info = newsList.get(viewPager.getCurrentItem());
                            if (info instanceof NativeAdInfo) {
                                NativeAdFragment baseNativeAdView = nativeAdViews.get(viewPager.getCurrentItem());
                                if (baseNativeAdView != null) {
                                    baseNativeAdView.getActionButton().performClick();
                                }
                            } else if (info instanceof BirthdayInfo) {
                                BirthdayFragment birthdayView = birthdayViews.get(viewPager.getCurrentItem());
                                if (birthdayView != null) {
                                    birthdayView.getBirthdayLayout().performClick();
                                }
                            } else {
                                actionHandler.openNewsLink(NewsLockerActy.this, info);
                                LockerTracker.recordIncrement(NewsLockerActy.this, 1015);
                            }
                        }
                        break;
                    // finish only schedules destruction, so newsList is still set when the next
                    // lines read the current card.
                    case R.drawable.glowpad_btn_share:
                        if (newsList != null && newsList.size() > 0) {
                            finish();
                            glowPad.disable();
                            actionHandler.shareNews(NewsLockerActy.this, newsList.get(viewPager.getCurrentItem()));
                        }
                        break;
                    // The tint must come first: toggleFavoriteTint reads isSticky before
                    // toggleStar flips it, so starring plays the grow animation and unstarring the
                    // shrink.
                    case R.drawable.glowpad_btn_collection:
                        toggleFavoriteTint();
                        toggleStar();
                        break;
                    case R.drawable.glowpad_btn_lucky:
                        glowPad.disable();
                        startActivity(new Intent(NewsLockerActy.this, LuckyActivity.class));
                        LockerTracker.recordIncrement(NewsLockerActy.this, 1066);
                        finish();
                        break;
                    case R.drawable.glowpad_btn_camera:
                        actionHandler.ensureLoggedIn(NewsLockerActy.this);
                        break;
                    // Unlock dismisses the locker through the action handler and closes the
                    // activity.
                    case R.drawable.glowpad_unlock:
                        actionHandler.dismissLocker(NewsLockerActy.this);
                        glowPad.disable();
                        finish();
                        break;
                    default:
                        break;
                }
            }

            // Grabbing the handle stops any favourite-icon animation and stretches the mask over
            // the full screen.
            @Override
            public void onGrabbed(View v, int handle) {
                if (showAnimator != null) {
                    showAnimator.cancel();
                }

                if (hideAnimator != null) {
                    hideAnimator.cancel();
                }

                if (alphaAnimator != null) {
                    alphaAnimator.cancel();
                }

                ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                maskView.setLayoutParams(layoutParams);
                maskView.setVisibility(View.VISIBLE);
            }

            // When target 1 is off (camera, jackpot or ad layout), the mask returns to the fixed
            // height showCameraMask uses; otherwise it is hidden as in the news layout.
            @Override
            public void onReleased(View v, int handle) {
                if (!glowPad.getTarget(1).isEnabled()) {
                    ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
                    layoutParams.height = (int) NewsLockerActy.this.getResources().getDimension(R.dimen.locker_mask_bg_height);
                    maskView.setLayoutParams(layoutParams);
                } else {
                    maskView.setVisibility(View.GONE);
                }
            }
        });

        // init params
        final boolean vibrateEnabled = SharedPrefStore.getBoolean(getApplicationContext(),
                "key_locker_news_vibrate", false);
        // The vibration flag defaults to false when never stored.
        glowPad.setVibrateEnabled(vibrateEnabled);

        guideShown = SharedPrefStore.getBoolean(getApplicationContext(),
                "key_locker_is_show_guide", false);

        starToastEnabled = SharedPrefStore.getBoolean(getApplicationContext(),
                "key_is_show_star_toast", true);
        unstarToastEnabled = SharedPrefStore.getBoolean(getApplicationContext(),
                "key_is_show_unstar_toast", true);
        // The daily count defaults to 0 and lastAdTime to 0, which means no interstitial shown
        // yet.
        dailyAdCount = SharedPrefStore.getInt(getApplicationContext(),
                "key_show_todey_ad_count", 0);
        lastAdTime = SharedPrefStore.getLong(getApplicationContext(),
                "key_show_last_show_ad_time", 0L);

        // A stored time from an earlier day resets both values and writes them back, so the quota
        // restarts each day.
        if (lastAdTime != 0 && !DateUtils.isToday(lastAdTime)) {
            lastAdTime = 0;
            dailyAdCount = 0;
            SharedPrefStore.putLong(getApplicationContext(),
                    "key_show_last_show_ad_time", lastAdTime);
            SharedPrefStore.putInteger(getApplicationContext(),
                    "key_show_todey_ad_count", dailyAdCount);
        }

        // favorite icon animations
        favoriteIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Places the floating favourite icon over target 1. The x translation is the
                // target's pivot plus its offset, minus half its width; for example pivot 540,
                // offset 0 and width 100 give 490.
                TargetDrawable favoriteTarget = glowPad.getTarget(1);

                float x = favoriteTarget.getPivotX() + favoriteTarget.getPositionX() - favoriteTarget.getWidth() / 2;

                float y = favoriteTarget.getPivotY() + favoriteTarget.getPositionY() - favoriteTarget.getHeight() / 2;

                favoriteIcon.setTranslationX(x);
                favoriteIcon.setTranslationY(y);

                glowPad.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // The animators must exist before onGrabbed or toggleFavoriteTint can cancel or start
        // them.
        initFavoriteAnimators();

        // Called in onCreate before newsLoader exists, so a birthday card is always the first
        // item.
        addBirthdayCard();
        new WallpaperBlur().applyBlur(this);
    }

    /**
     * A non-empty birthday date from the launch intent becomes a BirthdayInfo card, and
     * refreshPager then creates the adapter.
     */
    private void addBirthdayCard() {
        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        // Intents built by launch always carry this extra, null when no date was given.
        String birthdayDate = extras.getString(EXTRA_BIRTHDAY, null);
        if (!TextUtils.isEmpty(birthdayDate)) {
            final BirthdayInfo info = new BirthdayInfo();
            info.birthdayDate = birthdayDate;
            info.hasBirthday = true;

            newsList.add(info);
            refreshPager();
        }
    }

    /**
     * Picks a random placement and replaces any previous interstitial. Its listener is detached
     * before destroy so stale callbacks do not reach interstitialListener.
     */
    private void loadInterstitial() {
        if (adPlacements != null && adPlacements.size() > 0) {
            // Set before the request so checkAdTrigger cannot start another load and the touch
            // listener begins routing touches once the ad arrives.
            swipeEnabled = false;

            if (random == null) {
                random = new Random();
            }

            // nextInt(size) returns 0 to size-1; the size check above matters because nextInt(0)
            // throws IllegalArgumentException.
            int index = random.nextInt(adPlacements.size());
            AdInfo adInfo = adPlacements.get(index);
            if (interstitialAd != null) {
                interstitialAd.setAdListener(null);
                interstitialAd.destroy();
            }
            interstitialAd = new InterstitialAd(this, adInfo.adId);
            interstitialAd.setAdListener(interstitialListener);
            interstitialAd.loadAd();
        }
    }

    /**
     * Requests a single native ad from a random placement; nativeAdLoading stays true until
     * nativeAdsListener reports success or error.
     */
    private void loadNativeAds() {
        if (adPlacements != null && adPlacements.size() > 0) {
            nativeAdLoading = true;

            if (random == null) {
                random = new Random();
            }

            int index = random.nextInt(adPlacements.size());
            AdInfo adInfo = adPlacements.get(index);
            // Each load replaces the manager reference that the listener reads from.
            nativeAdsManager = new NativeAdsManager(App.getInstance(), adInfo.adId, 1);
            nativeAdsManager.setListener(nativeAdsListener);
            nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
        }
    }

    /**
     * Maps the ad onto a NativeAdInfo card: cover image to imageUrl, icon to gpUrl, body to
     * summary and call-to-action text to source. It keeps the ad so onPageSelected can register
     * its button.
     */
    private NewsInfo toNewsInfo(NativeAd nativeAd) {
        NativeAdInfo newsInfo = new NativeAdInfo();

        NativeAd.Image media = nativeAd.getAdCoverImage();
        if (media != null) {
            newsInfo.imageUrl = media.getUrl();
        }

        media = nativeAd.getAdIcon();
        if (media != null) {
            newsInfo.gpUrl = media.getUrl();
        }

        newsInfo.title = nativeAd.getAdTitle();
        newsInfo.summary = nativeAd.getAdBody();
        newsInfo.source = nativeAd.getAdCallToAction();
        newsInfo.nativeAd = nativeAd;

        return newsInfo;
    }

    private void showInterstitial() {
        // Setting the current item again settles the pager on the page where the fling began.
        viewPager.setCurrentItem(viewPager.getCurrentItem());

        // Updates and persists the time and daily count before showing, so checkAdTrigger's quota
        // and spacing see this ad.
        lastAdTime = System.currentTimeMillis();
        dailyAdCount++;
        SharedPrefStore.putInteger(getApplicationContext(),
                "key_show_todey_ad_count", dailyAdCount);
        SharedPrefStore.putLong(getApplicationContext(),
                "key_show_last_show_ad_time", lastAdTime);

        interstitialAd.show();
        swipeEnabled = true;
    }

    /**
     * The show animation grows the icon 1 to 1.5 over 900 ms; the hide animation shrinks it to 0
     * while fading. Either one then runs the alpha fade if the icon is still visible, and the fade
     * ends by setting it GONE.
     */
    private void initFavoriteAnimators() {
        alphaAnimator = ObjectAnimator.ofFloat(favoriteIcon, "alpha", 1f, 0f);

        showAnimator = new AnimatorSet();
        showAnimator.playTogether(
                ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1f, 1.5f),
                ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1f, 1.5f));
        showAnimator.setDuration(900);

        hideAnimator = new AnimatorSet();
        hideAnimator.playTogether(
                ObjectAnimator.ofFloat(favoriteIcon, "scaleX", 1f, 0f),
                ObjectAnimator.ofFloat(favoriteIcon, "scaleY", 1f, 0f),
                ObjectAnimator.ofFloat(favoriteIcon, "alpha", 1f, 0f));
        hideAnimator.setDuration(900);

        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

            // A previous run left the icon GONE or transparent, so each start makes it visible and
            // opaque again.
            @Override
            public void onAnimationStart(Animator a) {
                favoriteIcon.setVisibility(View.VISIBLE);
                favoriteIcon.setAlpha(1f);
            }

            @Override
            public void onAnimationRepeat(Animator a) {
            }

            @Override
            public void onAnimationEnd(Animator a) {
                // After the hide animation alpha is already 0, so only the show animation
                // continues into the fade.
                if (favoriteIcon.getAlpha() > 0) {
                    alphaAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator a) {
            }
        };

        showAnimator.addListener(animatorListener);
        hideAnimator.addListener(animatorListener);

        alphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                favoriteIcon.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
    }

    /**
     * Flips isSticky on the current card, recolours target 1, and updates the loader's favourites
     * by removing the id or saving the card.
     */
    private void toggleStar() {
        if (newsList == null || newsList.size() == 0) {
            return;
        }
        final NewsInfo news = newsList.get(viewPager.getCurrentItem());

        if (news.isSticky) {
            news.isSticky = false;
            glowPad.getTarget(1).setColorFilter(Color.parseColor("#FFFFFF"), false);
            newsLoader.removeFavorite(news.uniqueId);

            if (unstarToastEnabled) {
                DensityUtils.showToast(NewsLockerActy.this, R.string.locker_unstar_news);
                unstarToastEnabled = false;
                SharedPrefStore.putBoolean(getApplicationContext(),
                        "key_is_show_unstar_toast", false);
            }

            LockerTracker.recordIncrement(NewsLockerActy.this, 1070);
        } else {
            news.isSticky = true;
            glowPad.getTarget(1).setColorFilter(Color.parseColor("#FF4242"), true);
            newsLoader.saveNews(news.asNewsInfo());

            // Each toast shows once and its flag is persisted false; the star toast is posted 1000
            // ms later, after the 900 ms grow animation.
            if (starToastEnabled) {
                favoriteIcon.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DensityUtils.showToast(NewsLockerActy.this, R.string.locker_star_news);
                        starToastEnabled = false;
                        SharedPrefStore.putBoolean(getApplicationContext(),
                                "key_is_show_star_toast", false);
                    }
                }, 1000);
            }

            LockerTracker.recordIncrement(NewsLockerActy.this, 1069);
        }
    }

    /**
     * Does nothing on an empty list, the same guard as toggleStar.
     */
    private void toggleFavoriteTint() {
        if (newsList == null || newsList.size() == 0) {
            return;
        }

        final NewsInfo news = newsList.get(viewPager.getCurrentItem());

        if (!news.isSticky) {
            favoriteIcon.setColorFilter(Color.parseColor("#FF4242"), PorterDuff.Mode.SRC_ATOP);
            showAnimator.start();
        } else {
            favoriteIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);
            hideAnimator.start();
        }
    }

    /**
     * A refresh intent moves one page forward without animation, wrapping from the last page to 0.
     * Example: with 5 pages, page 4 goes to 0 and page 2 to 3.
     */
    private void handleNewIntent(Intent intent) {
        // refresh ui
        refreshing = intent.getBooleanExtra(EXTRA_REFRESH_DATA, false);
        if (refreshing) {
            if (pagerAdapter != null) {
                final int currentItem = viewPager.getCurrentItem();
                if (currentItem == pagerAdapter.getCount() - 1) {
                    viewPager.setCurrentItem(0, false);
                } else {
                    viewPager.setCurrentItem(currentItem + 1, false);
                }
            }

            AppEventsLogger.deactivateApp(this);
        } else {
            // not refresh ui
            if (newsLoader != null) {
                // startTime is set only in onCreate, so after the first minute of the activity's
                // life every non-refresh intent reloads the first page.
                if ((System.currentTimeMillis() - startTime > 60000)) {
                    newsLoader.refresh(0, false);
                }
            }

            // No pages means the camera layout; otherwise the news layout, plus the swipe guide
            // when there is a second page.
            if (pagerAdapter == null || pagerAdapter.getCount() == 0) {
                showCameraMask();
            } else {
                showNewsMask();

                if (pagerAdapter.getCount() > 1) {
                    showGuide();
                }
            }

            LockerTracker.recordIncrement(NewsLockerActy.this, 1067);
            AppEventsLogger.activateApp(this);
        }
    }

    /**
     * Two tips share hideImageTip. The hide-image tip appears at most three times when images are
     * on and NewsUtils.shouldSaveData agrees. The language tip appears only when the first tip is
     * not visible.
     */
    public void showTips() {
        if (imagesEnabled && NewsUtils.shouldSaveData(getApplicationContext())) {
            int count = SharedPrefStore.getInt(getApplicationContext(),
                    "key_locker_tip_hide_image_count", 0);

            // The count is stored before the tip shows. Example: a stored 2 becomes 3, and the tip
            // is skipped from then on.
            if (count < 3) {
                SharedPrefStore.putInteger(getApplicationContext(), "key_locker_tip_hide_image_count", ++count);

                // show tip
                hideImageTip.setVisibility(View.VISIBLE);
                hideImageTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LockerTracker.recordIncrement(NewsLockerActy.this, 1074);
                        LockerCoinsActivity.launch((Context) NewsLockerActy.this);
                        NewsLockerActy.this.finish();
                    }
                });
            }
        }

        // Called from instantiateItem, so the adapter exists at that point.
        if (App.isLockerModeEnabled() && pagerAdapter.getCount() > 0) {

            if (hideImageTip.getVisibility() != View.VISIBLE) {
                int count = SharedPrefStore.getInt(getApplicationContext(), "key_locker_tip_language_categories_count", 0);

                if (count < 3) {
                    hideImageTip.setText(R.string.locker_language_categories_tip);
                    hideImageTip.setVisibility(View.VISIBLE);
                    hideImageTip.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LockerTracker.recordIncrement(NewsLockerActy.this, 1075);
                            LockerCategoryActivity.start(NewsLockerActy.this, true);
                            // Clicking the tip writes 3, the limit, so it never shows again.
                            SharedPrefStore.putInteger(getApplicationContext(), "key_locker_tip_language_categories_count", 3);
                        }
                    });
                    SharedPrefStore.putInteger(getApplicationContext(), "key_locker_tip_language_categories_count", ++count);
                }
            }
        }
    }

    /**
     * The guide appears once ever, is persisted, and is skipped while a refresh intent is being
     * handled.
     */
    private void showGuide() {
        if (!guideShown && !refreshing) {
            guideShown = true;
            guideView.showSwipeUp();
            SharedPrefStore.putBoolean(getApplicationContext(), "key_locker_is_show_guide", guideShown);
        }
    }

    /**
     * Hides the navigation bar with sticky immersive mode and lays content under the system bars.
     */
    @SuppressLint("InlinedApi")
    private void applySystemUiFlags() {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            final int vis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from API 19, so the flags are applied only
            // there.
            if (Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * The intent is handled first, then the state flags reset; newIntentPending makes the next
     * onResume reapply the UI flags.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNewIntent(intent);
        windowFocused = true;
        stopped = false;
        newIntentPending = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (newIntentPending) {
            applySystemUiFlags();
        }
    }

    @Override
    protected void onPause() {
        // Cleared here so that only the resume right after a new intent reapplies the flags.
        newIntentPending = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // stopped is set only when the window lost focus before stopping.
        if (!windowFocused && !stopped) {
            stopped = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Once newsList is null, the adapter counts 0 and the UI runnable in onNewsLoaded skips
        // its append.
        if (newsList != null) {
            newsList.clear();
            newsList = null;
        }

        if (imageLoader != null) {
            ImageLoaderManager.getInstance().getCache().clear();
        }

        if (newsLoader != null) {
            newsLoader.release();
        }

        if (nativeAdViews != null) {
            nativeAdViews.clear();
            nativeAdViews = null;
        }

        if (birthdayViews != null) {
            birthdayViews.clear();
            birthdayViews = null;
        }

        ImageLoaderManager.getInstance().getCache().clear();

        // Ad listeners are detached before release so late callbacks do not reach the activity.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.setImpressionListener(null);
            interstitialAd.destroy();
        }

        if (nativeAdsManager != null) {
            nativeAdsManager.setListener(null);
            nativeAdsManager = null;
        }

        glowPad.destroy();

        // Seconds since onCreate; for example 95,000 ms records 95.
        LockerTracker.setCount(NewsLockerActy.this, 1071, (int) ((System.currentTimeMillis() - startTime) / 1000));

        System.gc();
        super.onDestroy();
    }

    /**
     * Clears the shared image cache whenever the system asks to trim memory.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (imageLoader != null) {
            ImageLoaderManager.getInstance().getCache().clear();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read by onStop to decide whether to set stopped.
        windowFocused = hasFocus;
    }

    @Override
    public void onNewsLoaded(final List<NewsInfo> news, List<AdInfo> ads, final boolean layoutDone, final int position) {
        if (news != null && news.size() > 0) {
            // The sentinel position marks a call from onFeedLoaded, where the news argument is the
            // pendingNews buffer itself. It is read and emptied here, on the UI thread that fills
            // it, so no item added meanwhile is lost.
            final Object[] array = news.toArray();
            // The array copy is taken first, so clearing the buffer does not empty what the
            // background task iterates.
            if (position == defaultPosition) {
                news.clear();
            }
            // Filtering runs on the HIGH_IO pool; the pager list itself changes only in the UI
            // runnable below.
            ExecutorManager.getInstance().execute2(new Runnable() {
                @Override
                public void run() {
                    // Holding the lock keeps newsList steady while containsNews reads it, against
                    // the native ad insert and onNewsCleared.
                    synchronized (lock) {
                        try {
                            final List<NewsInfo> newNews = new ArrayList<NewsInfo>();
                            final int len = array.length;
                            NewsInfo newsItem;

                            for (Object obj : array) {
                                newsItem = (NewsInfo) obj;

                                // skip news with missing image file
                                if (imagesEnabled) {
                                    // Without its image file on disk a card is skipped.
                                    // skippedCount is cumulative for the activity, so the first
                                    // two misses are only skipped and every miss from the third on
                                    // is also deleted from the loader's store.
                                    File file = ResourceDownloader.getDiskCache().getCacheFile(newsItem.uniqueId);
                                    if (!file.exists()) {
                                        skippedCount++;
                                        if (skippedCount >= 3) {
                                            newsLoader.deleteNews(newsItem.uniqueId);
                                        }

                                        continue;
                                    }
                                }

                                // Only news-type items not already in newsList are taken.
                                if (newsItem.isNewsType() && !NewsUtils.containsNews(newsList, newsItem)) {
                                    newsAdded = true;
                                    newNews.add(newsItem);

                                    // jackpotCounter runs across batches, and every tenth accepted
                                    // item while images are on is followed by a jackpot card keyed
                                    // by the current time. Example: counter 8 and three accepted
                                    // items places a jackpot after the second item, leaving the
                                    // counter at 1.
                                    if (imagesEnabled && ++jackpotCounter == 10) {
                                        jackpotCounter = 0;
                                        final NewsInfo jackpot = new NewsInfo();
                                        jackpot.uniqueId = String.valueOf(System.currentTimeMillis());
                                        jackpot.tag = getString(R.string.apus_jackpot_game);
                                        newNews.add(jackpot);
                                    }
                                }
                            }

                            // newsAdded is never reset, so this branch runs at most once, on the
                            // first batch that accepts nothing. It queues image downloads for that
                            // batch's first items.
                            if (!newsAdded) {
                                final LinkedList<ResourceDownloader.DownloadTask> preDownloads = new LinkedList<ResourceDownloader.DownloadTask>();
                                // At most three downloads: a batch of 5 queues 3, a batch of 2
                                // queues 2.
                                final int max = Math.min(len, 3);
                                for (int i = 0; i < max; i++) {
                                    newsItem = (NewsInfo) array[i];
                                    preDownloads.add(new ResourceDownloader.DownloadTask(newsItem.imageUrl, newsItem.uniqueId, newsItem));
                                }

                                newsLoader.downloadImages(preDownloads);
                                newsAdded = true;
                            }

                            // When nothing new was accepted, the list and pager are left
                            // untouched.
                            if (newsList != null && newNews.size() > 0) {
                                // The pager's list grows on the UI thread, together with its
                                // notifyDataSetChanged, and under the lock this task reads it with.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (lock) {
                                            if (newsList != null) {
                                                newsList.addAll(newNews);
                                            }
                                        }
                                        refreshPager();
                                    }
                                });
                            }
                        } catch (Throwable e) {
                        }
                    }
                }
            }, PoolTypes.PoolType.HIGH_IO, null);
        }

        // New placements restart the native quota and allow the first native ad from the page
        // after the current one.
        if (ads != null && ads.size() > 0) {
            adPlacements = ads;
            nativeAdCount = 0; //重置广告加载数量
            nativeAdPosition = viewPager.getCurrentItem() + 1; //重置当前的广告位置
        }
    }

    /**
     * Buffers each feed item in pendingNews and passes the buffer to onNewsLoaded with the
     * sentinel position, which empties it.
     */
    @Override
    public void onFeedLoaded(FeedItem item, ImageLoader.ImageContainer response) {
        if (item != null) {
            pendingNews.add((NewsInfo) item);
            // While the list holds 5 or fewer cards each item is passed on at once; later ones go
            // in groups of 3. Example: with 4 cards it passes at once, with 20 it waits for three.
            if (newsList.size() <= 5) {
                onNewsLoaded(pendingNews, null, false, defaultPosition);
            } else if (pendingNews.size() >= 3) { // pending up to 3 news
                onNewsLoaded(pendingNews, null, false, defaultPosition);
            }
        }
    }

    /**
     * Camera layout: targets 1 to 3 off, target 4 becomes the camera action, and the mask shows at
     * its fixed height.
     */
    private void showCameraMask() {
        glowPad.setTargetEnabled(new int[]{1, 2, 3}, false);
        glowPad.getTarget(4).loadDrawable(this.getResources(), R.drawable.glowpad_btn_camera);
        ViewGroup.LayoutParams layoutParams = maskView.getLayoutParams();
        layoutParams.height = (int) this.getResources().getDimension(R.dimen.locker_mask_bg_height);
        maskView.setLayoutParams(layoutParams);
        maskView.setVisibility(View.VISIBLE);
        glowPad.invalidate();
    }

    /**
     * News layout, the reverse of showCameraMask: targets on, target 4 opens the card, mask
     * hidden.
     */
    private void showNewsMask() {
        glowPad.setTargetEnabled(new int[]{1, 2, 3}, true);
        glowPad.getTarget(4).loadDrawable(this.getResources(), R.drawable.glowpad_btn_news);
        maskView.setVisibility(View.GONE);
        glowPad.invalidate();
    }

    @Override
    public void onNewsCleared() {
        // Does nothing before the adapter exists. The list is emptied under the lock the
        // background filter uses, and ad fragments are dropped because their position keys no
        // longer match.
        if (pagerAdapter != null) {
            synchronized (lock) {
                newsList.clear();
            }
            nativeAdViews.clear();
            refreshPager();

            //刷新后显示拍照界面
            showCameraMask();
        }
    }

    /**
     * Back and menu report not handled, while every other key reports handled with no action;
     * super.onKeyDown is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_MENU) {
            return false;
        }

        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Adapter over newsList that picks a fragment type per card and performs first-page setup that
     * onPageSelected does not cover for the initial page.
     */
    class NewsPagerAdapter extends FragmentStatePagerAdapter {

        private boolean tipsShown;

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Counts 0 once onDestroy has nulled the list.
         */
        @Override
        public int getCount() {
            return newsList == null ? 0 : newsList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The initial page gets no onPageSelected call, so the tint, read mark and switch from
            // the camera mask happen here; the jackpot card keeps its own ring.
            if (position == 0) {
                final NewsInfo news = newsList.get(position);
                if (news.isSticky) {
                    glowPad.getTarget(1).setColorFilter(Color.parseColor("#FF4242"), true);
                } else {
                    glowPad.getTarget(1).setColorFilter(Color.parseColor("#FFFFFF"), false);
                }

                newsLoader.markRead(news.uniqueId);

                if (maskView.getVisibility() == View.VISIBLE
                        && !getString(R.string.apus_jackpot_game).equals(news.tag)) {
                    showNewsMask();
                }

                // Tips are tried once per adapter instance.
                if (!tipsShown) {
                    tipsShown = true;
                    showTips();
                }
            } else if (position == 1) {
                // The swipe guide appears when the second page is built, so only with two or more
                // cards.
                showGuide();
            }

            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            // Birthday cards, native ads and news each get their own fragment type. News shows
            // image or text fragments depending on imagesEnabled.
            final NewsInfo item = newsList.get(position);

            // Birthday fragments are always new and recorded by position so the news target can
            // click their layout.
            if (item instanceof BirthdayInfo) {
                BirthdayFragment frag = BirthdayFragment.newInstance(item);
                birthdayViews.put(position, frag);
                return frag;
            }

            // Native ad fragments are reused per position from nativeAdViews, which onPageSelected
            // and the news target also read by position.
            if (item instanceof NativeAdInfo) {
                NativeAdFragment frag = nativeAdViews.get(position);
                if (frag == null) {
                    frag = NativeAdFragment.newInstance(item);
                    nativeAdViews.put(position, frag);
                }
                return frag;
            }

            // Text fragments also receive their position, and image fragments only the item.
            if (imagesEnabled) {
                return ImageNewsFragment.newInstance(item);
            } else {
                return TextNewsFragment.newInstance(item, position);
            }
        }
    }
}
