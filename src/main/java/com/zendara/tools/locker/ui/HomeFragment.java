/*
 * Shows the home page of credit tasks: coin amounts and summaries for an invite total and three
 * task rows, an invitation code entry, a one-time top tip and a loading mask with a spinning icon.
 * onCreateView binds the views, fills the rows from CreditTask records through getCoins and calls
 * loadTasks, which fetches a cid and then sends the task list request. The handler keeps the mask
 * up for at least about a second. A broadcast on "action_tasklistchange" or the invitation code
 * screen's result rereads the coins, and a tap on a row in tap-to-reload state forces a reload.
 * Each TaskRow maps a coin value to a state that picks its label texts and whether its container
 * is shown.
 */
package com.zendara.tools.locker.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendara.core.app.App;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.track.LockerTracker;
import com.welroro.locker.data.PrefsHelper;
import com.welroro.locker.widget.link.ColorStateSpan;
import com.welroro.locker.widget.link.LinkMovement;
import com.renvaza.credit.sdk.InvitationCodeStore;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.ApiResponse;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.TaskRecord;
import com.renvaza.credit.sdk.task.TaskListRequest;

import java.util.Locale;

import org.apache.http.Header;
import org.interlaken.common.thread.TaskExecutor;
import org.xml.sax.XMLReader;

/**
 * Fragment used for show the Home Page UI.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * One row per credit task shown on the page. They are created once by initTaskRows and reused
     * until the view is recreated.
     */
    private View rootView;
    private ImageView inviteIcon;
    private TextView inviteText;
    private LinearLayout inviteErrorInfo;
    private View invitationCodeEdit;
    /**
     * Created on the first startRotate and then reused; startRotate retargets it on each start
     * because a new layout brings a new icon view.
     */
    private ObjectAnimator rotateAnimator;
    private TextView inviteCoinsView;
    private TextView inviteInstallCoinsView;
    private TextView installCoinsView;
    private TextView slideCoinsView;
    private TextView inviteInstallSummaryView;
    private TextView installSummaryView;
    private TextView slideSummaryView;
    private ViewGroup topTipContainer;
    /**
     * Optional; when set, it is told about every tap on the invite task container, whatever that
     * row's state.
     */
    private TaskClickListener listener;

    /**
     * Null until initTaskRows builds them for the current view; onCreateView sets them back to
     * null so a new layout never keeps rows that write into the labels of an older one.
     */
    private TaskRow inviteTaskRow = null;
    private TaskRow installTaskRow = null;
    private TaskRow slideTaskRow = null;

    public interface TaskClickListener {

        void onTaskListClick();

    }


    public void setListener(TaskClickListener listener) {
        this.listener = listener;
    }


    /**
     * Looked up in bindViews; showProgressMask and hideProgressMask use them without null checks,
     * so the loading messages assume a view has been created.
     */
    private View progressMask = null;
    private ImageView refreshRotate = null;


    /**
     * Set at the end of bindViews and cleared in onDestroy; refreshCoins does nothing while it is
     * false, so broadcasts or results arriving without a view are ignored.
     */
    private boolean viewCreated = false;
    /**
     * Built at most once, by the first loadTasks that finds an activity; onClick only offers a
     * manual reload when it exists.
     */
    private TaskListRequest taskListRequest = null;
    /**
     * Shared by every loadTasks call; once a cid is available it sends taskListRequest, or ends
     * the loading indicator when there is no request.
     */
    private CidManager.CidCallback cidCallback = null;

    /**
     * Loading indicator timing. MSG_SHOW_LOADING shows the mask and queues MSG_MIN_LOADING one second
     * later. MSG_LOADING_DONE is posted when the request ends. Example: a reply at 0.3 s finds
     * MSG_MIN_LOADING still queued, drops it and retries at 1.3 s; nothing is queued then, so the
     * mask hides. A reply at 1.5 s hides it at once.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_LOADING:
                    showProgress();
                    sendEmptyMessageDelayed(MSG_MIN_LOADING, 1 * 1000);
                    break;
                case MSG_LOADING_DONE:
                    // keep the loading indicator until the minimum loading time has passed
                    if (!hasMessages(MSG_MIN_LOADING)) {
                        stopLoading();
                    } else {
                        removeMessages(MSG_MIN_LOADING);
                        sendEmptyMessageDelayed(MSG_LOADING_DONE, 1 * 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final static int MSG_SHOW_LOADING = 101;
    private final static int MSG_LOADING_DONE = 102;
    private final static int MSG_MIN_LOADING = 103;

    /**
     * Any "action_tasklistchange" broadcast rereads every coin value through refreshCoins.
     */
    private BroadcastReceiver taskListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_tasklistchange".equals(intent.getAction())) {
                refreshCoins();
            }
        }

    };

    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which would throw.
     */
    private boolean receiverRegistered = false;
    /**
     * Cleared in onCreateView together with the rows, so the next refreshCoins builds rows for the
     * new labels.
     */
    boolean tasksInitialized = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration uses the hosting activity's context; with no activity nothing is registered
        // and the flag stays false, so onDestroy skips unregistering.
        if (!receiverRegistered) {
            IntentFilter taskListFilter = new IntentFilter();
            taskListFilter.addAction("action_tasklistchange");
            Context context = getActivity();
            if (context != null) {
                context.registerReceiver(taskListReceiver, taskListFilter);
                receiverRegistered = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared even when no activity is left to unregister from, and viewCreated is
        // reset so late broadcasts no longer touch views.
        if (receiverRegistered) {
            Context context = getActivity();
            if (context != null) {
                context.unregisterReceiver(taskListReceiver);
            }
            receiverRegistered = false;
        }
        viewCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        // A new view needs new rows bound to its labels.
        inviteTaskRow = null;
        installTaskRow = null;
        slideTaskRow = null;
        tasksInitialized = false;
        // bindViews ends by setting viewCreated, which must happen before refreshCoins, because
        // refreshCoins returns early otherwise and is where the rows get built.
        bindViews(rootView);
        refreshCoins();
        // Without force, the request goes out only if CreditTask reports the task list as not
        // loaded yet.
        loadTasks(false);

        LockerTracker.recordIncrement(rootView.getContext(), 1040);

        return rootView;
    }

    /**
     * True from MSG_SHOW_LOADING until stopLoading; onClick skips reloads while it is set.
     */
    private boolean loading = false;


    @Override
    public void onResume() {
        super.onResume();

        // The tip is rechecked on every resume while hidden; once shown it stays until its link is
        // tapped.
        if (this.topTipContainer.getVisibility() != View.VISIBLE) {
            checkTopTip();
        }
    }

    /**
     * Rows are built on the first call for each created view; later calls return at once.
     */
    private void initTaskRows(Context context) {
        if (!tasksInitialized) {
            if (inviteTaskRow == null) {
                inviteTaskRow = createTaskRow(context, this.inviteInstallCoinsView, this.inviteInstallSummaryView, 5, R.string.task_invite_friends_install_text);
            }

            if (installTaskRow == null) {
                installTaskRow = createTaskRow(context, this.installCoinsView, this.installSummaryView, 3, R.string.task_install_text);
            }

            if (slideTaskRow == null) {
                slideTaskRow = createTaskRow(context, this.slideCoinsView, this.slideSummaryView, 4, R.string.task_slide_left_text);
            }

            tasksInitialized = true;
        }

    }


    /**
     * Builds a row around existing labels, with coinsView's grandparent as the container whose
     * visibility the row controls. Loading and tap-to-reload share the poor-network and
     * tap-to-reload texts; only the loaded state uses the caller's summary text and the formatted
     * coin text.
     */
    private TaskRow createTaskRow(Context context, TextView coinsView, TextView summaryView, int taskType, int summaryText) {
        TaskRow taskRow = new TaskRow(context);
        taskRow.coinsView = coinsView;
        taskRow.summaryView = summaryView;

        taskRow.taskType = taskType;
        // This first update runs before the container and text ids are set, so it only clears both
        // labels (the ids are still -1) and cannot hide or show the row; the updateState calls in
        // refreshCoins apply texts and visibility.
        taskRow.updateState(getCoins(taskRow.taskType));
        View parentView = (View) coinsView.getParent();
        taskRow.container = (View) parentView.getParent();

        taskRow.coinTexts[TaskRow.STATE_LOADING] = R.string.err_net_poor;
        taskRow.coinTexts[TaskRow.STATE_LOADED] = R.string.add_some_coins;
        taskRow.coinTexts[TaskRow.STATE_TAP_TO_RELOAD] = R.string.err_net_poor;


        taskRow.summaryTexts[TaskRow.STATE_LOADING] = R.string.tap_to_reload_task_summary;
        taskRow.summaryTexts[TaskRow.STATE_LOADED] = summaryText;
        taskRow.summaryTexts[TaskRow.STATE_TAP_TO_RELOAD] = R.string.tap_to_reload_task_summary;

        return taskRow;
    }


    /**
     * Refresh the coins number.
     */
    private void refreshCoins() {
        if (viewCreated) {
            final Activity activity = getActivity();
            // Type 9 is the invite total; -1 (no record) or 0 hides the code entry, a positive
            // value shows it.
            int creditTaskCoins = getCoins(9);
            if (invitationCodeEdit != null) {
                if (creditTaskCoins <= 0) {
                    invitationCodeEdit.setVisibility(View.GONE);
                } else {
                    invitationCodeEdit.setVisibility(View.VISIBLE);
                }

                // When an activity exists, InvitationCodeStore.shouldShowTip decides the final
                // visibility and replaces the coin-based choice above; without an activity only
                // the coin check applies.
                if (activity != null && !InvitationCodeStore.shouldShowTip(activity.getApplicationContext())) {
                    invitationCodeEdit.setVisibility(View.GONE);
                } else {
                    if (activity != null) {
                        invitationCodeEdit.setVisibility(View.VISIBLE);
                    }
                }
            }

            // A missing type 9 record passes -1 to the format, which uses Locale.US digits.
            inviteCoinsView.setText(String.format(Locale.US, getString(R.string.task_invite_friends_coin), getCoins(9)));

            // Rows are created here on the first refresh after each onCreateView. Each then reads
            // its own task type: a positive value shows the row, 0 hides it and -1 switches it to
            // tap-to-reload.
            initTaskRows(activity);
            inviteTaskRow.updateState(getCoins(inviteTaskRow.taskType));
            installTaskRow.updateState(getCoins(installTaskRow.taskType));

            slideTaskRow.updateState(getCoins(slideTaskRow.taskType));
        }
    }

    private void showProgress() {
        loading = true;
        showProgressMask();

    }

    private void stopLoading() {
        hideProgressMask();
        loading = false;
    }


    private void loadTasks(boolean force) {
        FragmentActivity activity = getActivity();
        // The request callback is created once, and only when an activity exists. Both outcomes
        // post MSG_LOADING_DONE, so the indicator always ends through the handler's minimum-time
        // check.
        if (taskListRequest == null && activity != null) {
            taskListRequest = new TaskListRequest(getActivity()) {

                @Override
                public void onSuccess(ApiResponse<CreditTask> response, Header[] headers) {
                    handler.sendEmptyMessage(MSG_LOADING_DONE);
                }

                @Override
                public void onError(Exception e) {
                    handler.sendEmptyMessage(MSG_LOADING_DONE);
                }
            };
        }

        if (cidCallback == null) {
            cidCallback = new CidManager.CidCallback() {
                @Override
                public void onCid(String cid) {
                    // taskListRequest is read when the cid arrives, not when the callback is
                    // built, so a request created by a later call is still used.
                    if (taskListRequest != null) {
                        taskListRequest.send();
                    } else {
                        // just stop the loading animation
                        handler.sendEmptyMessage(MSG_LOADING_DONE);
                    }
                }
            };
        }


        // Returns after the one-time setup; with no activity nothing is shown or fetched.
        if (activity == null) {
            return;
        }
        // Posted before fetchCid, so SHOW_LOADING is handled ahead of any MSG_LOADING_DONE the
        // callbacks send later.
        if (CreditTask.isNotLoaded(activity) || force) {
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
            CidManager.fetchCid(activity, cidCallback);
        }
    }

    private void showProgressMask() {
        progressMask.setVisibility(View.VISIBLE);
        startRotate();
    }

    private void hideProgressMask() {
        stopRotate();
        progressMask.setVisibility(View.GONE);
    }


    /**
     * One full turn per second, repeated until stopRotate cancels it; start is skipped when
     * already running, so repeated shows do not restart the turn.
     */
    private void startRotate() {
        refreshRotate.setVisibility(View.VISIBLE);
        if (rotateAnimator == null) {
            rotateAnimator = ObjectAnimator.ofFloat(refreshRotate, View.ROTATION, 0.0f,
                    360.0f);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        rotateAnimator.setTarget(refreshRotate);
        if (!rotateAnimator.isRunning()) {
            rotateAnimator.start();
        }
    }

    private void stopRotate() {
        refreshRotate.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    /**
     * Returns the credit of the CreditTask record of that type, -1 when no record exists and 0
     * when the fragment has no activity. Example: credit 20 gives 20 and a visible row, no record
     * gives -1 and a tap-to-reload row, no activity gives 0 and a hidden row.
     */
    public int getCoins(int taskId) {
        int coins = 0;
        if (getActivity() != null) {
            CreditTask task = CreditTask.findByType(getActivity().getApplication(), taskId);
            if (task != null) {
                coins = task.credit;
            } else {
                coins = -1;
            }
        }
        return coins;
    }

    private void bindViews(View rootView) {
        inviteIcon = (ImageView) rootView.findViewById(R.id.iv_invite_friends);
        inviteText = (TextView) rootView.findViewById(R.id.et_invite_friends);
        inviteErrorInfo = (LinearLayout) rootView.findViewById(R.id.ly_invite_error_info);
        invitationCodeEdit = rootView.findViewById(R.id.edittext_for_invitationcode);

        progressMask = rootView.findViewById(R.id.progress_mask);
        refreshRotate = (ImageView) rootView.findViewById(R.id.refresh_rotate);

        inviteCoinsView = (TextView) rootView.findViewById(R.id.tv_invite_friends_coins);
        inviteInstallCoinsView = (TextView) rootView.findViewById(R.id.tv_invite_friend_install_coins);
        installCoinsView = (TextView) rootView.findViewById(R.id.tv_install_coins);
        slideCoinsView = (TextView) rootView.findViewById(R.id.tv_slide_view_coins);

        inviteInstallSummaryView = (TextView) rootView.findViewById(R.id.tv_invite_friend_install_summary);
        installSummaryView = (TextView) rootView.findViewById(R.id.tv_install_summary);
        slideSummaryView = (TextView) rootView.findViewById(R.id.tv_slide_view_summary);

        inviteIcon.setOnClickListener(this);
        inviteText.setOnClickListener(this);
        invitationCodeEdit.setOnClickListener(this);

        View taskInviteContainer = rootView.findViewById(R.id.task_invite_friends_container);
        taskInviteContainer.setOnClickListener(this);

        View taskReadContainer = rootView.findViewById(R.id.task_read_news_container);
        taskReadContainer.setOnClickListener(this);

        View taskWebContainer = rootView.findViewById(R.id.task_ads_container);
        taskWebContainer.setOnClickListener(this);

        topTipContainer = (ViewGroup) rootView.findViewById(R.id.top_tip_container);
        // The tip starts hidden; checkTopTip decides off the main thread whether to show it.
        topTipContainer.setVisibility(View.GONE);
        checkTopTip();

        viewCreated = true;
    }

    private void showTopTip() {
        final Context context = getActivity();
        if (context != null) {
            topTipContainer.setVisibility(View.VISIBLE);

            final TextView linkLabel = (TextView) this.rootView.findViewById(R.id.i_know_link);
            linkLabel.setMovementMethod(LinkMovement.getInstance());
            // Html.fromHtml hands unknown tags such as mlink to this handler. The opening tag
            // records the current output length and the closing one colours the text between the
            // two offsets; for example, link text at offsets 8 to 14 gets a ColorStateSpan over
            // exactly those six characters.
            final Html.TagHandler tagHandler = new Html.TagHandler() {

                private int spanStart;
                private int spanEnd;

                @Override
                public void handleTag(boolean opening, String tag, Editable output,
                                      XMLReader xmlReader) {
                    if (tag.equals("mlink")) {
                        if (opening) {
                            spanStart = output.length();
                        } else {
                            spanEnd = output.length();

                            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.i_know_link);
                            output.setSpan(new ColorStateSpan(colorStateList, null), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }

                }
            };

            final String text = context.getResources().getString(R.string.i_know_this);
            linkLabel.setText(Html.fromHtml(text, null, tagHandler));
            linkLabel.setOnClickListener(this);
        }
    }

    private void checkTopTip() {
        final Context context = getActivity();
        if (context != null) {
            TaskExecutor executor = TaskExecutor.getInstance();

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor thread: the shown flag and the pending record count are
                    // read there, and showTopTip is posted to the main thread only when the flag
                    // is unset and at least one record is pending.
                    boolean topTipShowed = PrefsHelper.getBoolean(context, "sp_key_coins_top_tip_showed", false);
                    if (!topTipShowed) {
                        int pendingTaskCount = TaskRecord.countPending(context);
                        if (pendingTaskCount > 0) {
                            App.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    showTopTip();
                                }
                            });
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code onClick uses to open the invitation code screen; the result
        // data is ignored and only the coin values are reread.
        if (requestCode == 1001) {
            refreshCoins();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.i_know_link:
                FragmentActivity ctx = getActivity();
                if (ctx != null) {
                    this.topTipContainer.setVisibility(View.GONE);
                    // Storing the flag stops checkTopTip from ever showing the tip again.
                    PrefsHelper.putBoolean(ctx, "sp_key_coins_top_tip_showed", true);
                }
                return;
            case R.id.iv_invite_friends:
            case R.id.et_invite_friends:
            case R.id.edittext_for_invitationcode:
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, InvitationCodeTexterActivity.class);
                    startActivityForResult(intent, 1001);
                    // The entry is hidden right away; refreshCoins may show it again when the
                    // result comes back.
                    invitationCodeEdit.setVisibility(View.GONE);
                }
                return;
            case R.id.task_invite_friends_container:
                if (this.listener != null) {
                    this.listener.onTaskListClick();
                }

                // Each task container returns here unless its row is missing or in tap-to-reload
                // state, so only such rows fall through to the reload below; ids matched by no
                // case also reach it.
                if (inviteTaskRow != null && inviteTaskRow.state != TaskRow.STATE_TAP_TO_RELOAD) {
                    return;
                }
                break;
            case R.id.task_read_news_container:
                LockerTracker.recordIncrement(rootView.getContext(), 1045);
                if (slideTaskRow != null && slideTaskRow.state != TaskRow.STATE_TAP_TO_RELOAD) {
                    return;
                }
                break;
            case R.id.task_ads_container:
                LockerTracker.recordIncrement(rootView.getContext(), 1046);
                if (installTaskRow != null && installTaskRow.state != TaskRow.STATE_TAP_TO_RELOAD) {
                    return;
                }
                break;
            default:
                break;
        }

        // reload the task list if it is not loading already
        if (!loading && taskListRequest != null) {
            // Rows must exist before loadTasks, and force skips the isNotLoaded check. A non-null
            // taskListRequest means an activity was present at an earlier load.
            initTaskRows(rootView.getContext());
            loadTasks(true);
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // All three rows are dereferenced, so this expects initTaskRows to have run. A press tints
        // the container background with a translucent black SRC_ATOP filter, cleared on release or
        // cancel.
        if (v == inviteTaskRow.container || v == installTaskRow.container || v == slideTaskRow.container) {
            Drawable background = v.getBackground();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (background != null) {
                        background.setColorFilter(0x2a000000, PorterDuff.Mode.SRC_ATOP);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:

                case MotionEvent.ACTION_CANCEL: {
                    if (background != null) {
                        background.clearColorFilter();
                    }
                    break;
                }

                default:
                    break;
            }
        }

        // Returning false leaves the event to the view, so clicks still reach onClick.
        return false;
    }

    /**
     * Holds one task's labels, the container to show or hide, the last coin value and per-state
     * text resource ids; coinTexts and summaryTexts are indexed by the STATE constants, so they
     * need exactly three entries.
     */
    private static class TaskRow {


        public static final int STATE_LOADING = 0;
        public static final int STATE_LOADED = 1;
        public static final int STATE_TAP_TO_RELOAD = 2;
        private int state = STATE_LOADED;

        private int taskType = -1;
        public TextView coinsView = null;
        public TextView summaryView = null;
        public View container = null;
        /**
         * The last value passed to updateState; the loaded state formats it into the coin text and
         * uses its sign to choose visibility.
         */
        private int progress = -1;
        public int[] coinTexts = new int[3];
        public int[] summaryTexts = new int[3];
        private Context context = null;


        /**
         * Every text id starts as -1, which the setters treat as clearing the label; 0 would leave
         * the label unchanged.
         */
        public TaskRow(Context context) {
            for (int i = 0; i < 3; ++i) {
                coinTexts[i] = -1;
                summaryTexts[i] = -1;
            }
            this.context = context;

        }

        /**
         * Only a negative value leads to tap-to-reload, and 0 and above count as loaded. Example:
         * 12 shows the row with 12 in the coin text, 0 hides the row, -1 shows the poor-network
         * and tap-to-reload texts.
         */
        public void updateState(int progress) {
            this.progress = progress;
            if (progress < 0) {
                state = STATE_TAP_TO_RELOAD;
            } else {
                state = STATE_LOADED;
            }

            applyState(state);

        }

        private void applyState(int state) {
            switch (state) {
                case STATE_LOADING:

                    setTextRes(this.summaryView, this.summaryTexts[state]);

                    setTextFormatted(this.coinsView, this.coinTexts[state], false);
                    break;

                case STATE_LOADED:
                    setTextRes(this.summaryView, this.summaryTexts[state]);
                    setTextFormatted(this.coinsView, this.coinTexts[state], true);
                    // Visibility changes only once a container is set, so an update made before
                    // createTaskRow assigns it keeps the layout's visibility.
                    if (progress > 0) {
                        if (container != null) {
                            container.setVisibility(View.VISIBLE);
                        }
                    } else if (progress == 0) {
                        if (container != null) {
                            container.setVisibility(View.GONE);
                        }
                    } else {
                        applyState(STATE_TAP_TO_RELOAD);
                    }
                    break;

                case STATE_TAP_TO_RELOAD:
                    setTextRes(this.summaryView, this.summaryTexts[state]);
                    setTextFormatted(this.coinsView, this.coinTexts[state], false);
                    break;
                default:
                    break;
            }

        }


        /**
         * Positive ids set the text, negative ids clear it, and 0 changes nothing.
         */
        public void setTextRes(TextView textView, int textResId) {
            if (textView != null && textResId > 0) {
                textView.setText(textResId);
            }
            if (textView != null && textResId < 0) {
                textView.setText("");
            }

        }

        public void setTextFormatted(TextView textView, int textResId,
                                     boolean integerOnly) {
            // integerOnly means the resource is a format string that receives progress as its
            // argument, formatted with Locale.US; otherwise the resource text is used as is.
            if (integerOnly) {
                if (textView != null && textResId > 0) {
                    String text = String.format(Locale.US, this.context.getString(textResId), progress);
                    textView.setText(text);
                }
                if (textView != null && textResId < 0) {
                    textView.setText("");
                }
            } else {
                if (textView != null && textResId > 0) {
                    textView.setText(textResId);
                }
                if (textView != null && textResId < 0) {
                    textView.setText("");
                }
            }
        }

    }


}
