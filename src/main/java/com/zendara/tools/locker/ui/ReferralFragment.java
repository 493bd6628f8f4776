/*
 * Shows the user's referral code and lets them share it or log in first to earn credit. Views are
 * bound by ViewInjector in onCreateView; updateInviteButtons picks the button layout from the
 * login state, and updateReferralCode shows either the stored code or a tap-to-reload label. When
 * no code is stored, fetchReferralCode spins the refresh icon, asks CidManager for a cid, then
 * sends an InviteCodeRequest, and every outcome ends in stopRotateAnimation, which re-reads the
 * stored code. A receiver registered while attached reruns both updates on login and logout
 * broadcasts.
 */
package com.zendara.tools.locker.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendara.core.app.App;
import com.zendara.sdk.im.api.account.AccountDb.AccountInfo;
import com.zendara.tools.locker.R;
import com.zendara.tools.locker.track.LockerTracker;
import com.welroro.locker.inject.ContentView;
import com.welroro.locker.inject.InjectView;
import com.welroro.locker.inject.OnClick;
import com.welroro.locker.inject.ViewIds;
import com.welroro.locker.inject.ViewInjector;
import com.renvaza.credit.sdk.InvitationCodeStore;
import com.renvaza.credit.sdk.cid.CidManager;
import com.renvaza.credit.sdk.dao.CreditTask;
import com.renvaza.credit.sdk.dao.InviteCode;
import com.renvaza.credit.sdk.request.UrlBuilder;
import com.renvaza.credit.sdk.invite.InviteCodeRequest;

import java.util.List;

import org.apache.http.Header;

@ContentView(layout = R.layout.referral_fragment)
public class ReferralFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = ReferralFragment.class.getSimpleName();

    @InjectView(id = R.id.referral_code_text)
    private TextView referralCodeText;
    @InjectView(id = R.id.referral_code_text_reload)
    private TextView reloadText;
    @InjectView(id = R.id.refresh_rotate)
    private ImageView refreshIcon;
    @InjectView(id = R.id.text_desc)
    private TextView descText;
    @InjectView(id = R.id.btn_invite_friends)
    private Button inviteButton;
    @InjectView(id = R.id.btn_invite_friends_login_first)
    private Button loginFirstButton;
    @InjectView(id = R.id.login_first_text)
    private TextView loginFirstText;

    /**
     * Set when the user taps the reload label, so the next successful fetch records event 1050
     * instead of 1048; only that success clears it, and an error leaves it set.
     */
    private boolean invitePending;

    private ObjectAnimator rotateAnimator;
    /**
     * Wall-clock time the animator last started; stopRotateAnimation uses it to keep the spinner
     * up for at least two seconds.
     */
    private long rotateStartTime;

    /**
     * Reacts to the three account actions registered in onAttach by redrawing the buttons and then
     * either redisplaying the stored code or fetching one.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                updateInviteButtons();
                refreshCode();
            }
        }
    };

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zendara.user.login");
        filter.addAction("com.zendara.user.login.done");
        filter.addAction("com.zendara.user.logout");
        // Registered on the host activity, paired with the unregister in onDetach.
        activity.registerReceiver(loginReceiver, filter);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Context context = getActivity();
        if (context != null)
            context.unregisterReceiver(loginReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout id comes from the @ContentView annotation, and the @InjectView fields stay
        // null until inject runs, so both updates must come after it.
        View view = inflater.inflate(ViewInjector.getLayoutId(getClass()), container, false);
        ViewInjector.inject(this, view, ReferralFragment.class);
        updateInviteButtons();
        updateReferralCode();
        LockerTracker.recordIncrement(view.getContext(), 1047);
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Re-reads the stored code on every resume so a code saved while the fragment was in the
        // background appears.
        updateReferralCode();
    }

    private void updateInviteButtons()
    {
        Context context = getActivity();
        if (context != null)
        {
            if (isLoggedIn(context))
            {
                inviteButton.setBackgroundResource(R.drawable.selector_btn_login_and_invite_friends_bg);
                loginFirstButton.setVisibility(View.GONE);
                loginFirstText.setVisibility(View.GONE);
            }
            else
            {
                inviteButton.setBackgroundResource(R.drawable.selector_btn_invite_friends_bg);
                loginFirstButton.setVisibility(View.VISIBLE);
                loginFirstText.setVisibility(View.VISIBLE);
                // When logged out, the hint shows the credit of task type 10, or 34 when no such
                // task is stored.
                CreditTask task = CreditTask.findByType(context, 10);
                int credit = task == null ? 34 : task.credit;
                loginFirstText.setText(Html.fromHtml(context.getResources().getString(R.string.login_first_text, credit)));
            }
        }
    }

    private void updateReferralCode()
    {
        Context context = getActivity();
        if (context != null)
        {
            // The description uses the credit of task type 5, with the same fallback of 34.
            CreditTask task = CreditTask.findByType(context, 5);
            int credit = task == null ? 34 : task.credit;
            String desc = context.getResources().getString(R.string.referral_code_desc, credit);
            descText.setText(Html.fromHtml(desc));
            String code = getReferralCode(context, false);
            if (code != null)
            {
                referralCodeText.setText(code);
                referralCodeText.setVisibility(View.VISIBLE);
                reloadText.setVisibility(View.GONE);
                // The updateText argument is false here, so stopping cannot call back into this
                // method.
                stopRotateAnimation(true, false);
            }
            else
            {
                // With no code and a fetch still spinning, the reload label stays INVISIBLE: it
                // keeps its space but cannot be tapped. Otherwise the label is shown and any idle
                // spinner is hidden.
                if ((refreshIcon.getVisibility() == View.VISIBLE) && (rotateAnimator != null) && (rotateAnimator.isRunning()))
                {
                    referralCodeText.setVisibility(View.GONE);
                    reloadText.setVisibility(View.INVISIBLE);
                }
                else
                {
                    referralCodeText.setVisibility(View.GONE);
                    reloadText.setVisibility(View.VISIBLE);
                    stopRotateAnimation(true, false);
                }
            }
        }
    }

    private void refreshCode()
    {
        Context context = getActivity();
        if (context != null)
        {
            String referralCode = getReferralCode(context, false);
            // A stored code only needs to be shown again; the network is used only when none is
            // stored.
            if (referralCode != null)
                updateReferralCode();
            else
                fetchReferralCode();
        }
    }

    private void fetchReferralCode()
    {
        final Context context = getActivity();
        if (context != null)
        {
            // This matches the state updateReferralCode keeps while the animator runs, so a resume
            // during the fetch does not bring the reload label back.
            referralCodeText.setVisibility(View.GONE);
            reloadText.setVisibility(View.INVISIBLE);
            startRotateAnimation();
            CidManager.fetchCid(context, new CidManager.CidCallback()
            {
                @Override
                public void onCid(final String cid)
                {
                    // Posts to the main handler so the view changes and the request start run on
                    // the main thread, whatever thread delivers the cid.
                    App.getMainHandler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // An empty cid ends the spin without a request. The non-instant stop
                            // still waits out the two-second minimum and then shows the reload
                            // label again.
                            if (TextUtils.isEmpty(cid))
                                stopRotateAnimation(false, true);
                            else
                            {
                                new InviteCodeRequest(context)
                                {
                                    @Override
                                    public void onSuccess(List<InviteCode> data, Header[] headers)
                                    {
                                        // The new code reaches the screen when stopRotateAnimation
                                        // calls updateReferralCode, which reads
                                        // InvitationCodeStore again.
                                        stopRotateAnimation(false, true);
                                        if (invitePending)
                                        {
                                            LockerTracker.recordIncrement(context, 1050);
                                            invitePending = false;
                                        }
                                        else
                                            LockerTracker.recordIncrement(context, 1048);
                                    }

                                    @Override
                                    public void onError(Exception e)
                                    {
                                        stopRotateAnimation(false, true);
                                        LockerTracker.recordIncrement(context, 1049);
                                    }
                                }.send();
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes each time the fragment becomes visible to the user, fetching only when no code
        // is stored.
        if (isVisibleToUser)
            refreshCode();
    }

    @Override
    @OnClick(ids = @ViewIds(ids = {R.id.referral_code_text_reload, R.id.btn_invite_friends, R.id.btn_invite_friends_login_first}))
    public void onClick(View v)
    {
        FragmentActivity activity = getActivity();
        if (activity != null)
        {
            switch (v.getId())
            {
                //tap to refresh
                case R.id.referral_code_text_reload:
                    // Marks this fetch as started by the user, for the success event.
                    invitePending = true;
                    fetchReferralCode();
                    break;

                case R.id.btn_invite_friends:
                    shareReferralCode(activity);
                    LockerTracker.recordIncrement(activity, 1052);
                    break;

                //login first
                case R.id.btn_invite_friends_login_first:
                    // With no stored code this only shows the tap-to-get-code toast. Event 1051 is
                    // recorded in every case.
                    if (getReferralCode(activity, true) != null)
                    {
                        if (isLoggedIn(activity))
                            shareReferralCode(activity);
                        else
                            LockerCoinsActivity.launchRegister(activity);
                    }
                    LockerTracker.recordIncrement(activity, 1051);
                    break;

                default:
                    break;
            }
        }
    }

    private void shareReferralCode(Context context)
    {
        String code = getReferralCode(context, true);
        if (code != null)
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TITLE, "");
            String redirectUrl = UrlBuilder.buildRedirectUrl(context, code);
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.referral_friend_text, code, redirectUrl));
            // FLAG_ACTIVITY_NEW_TASK lets the chooser start from any Context, not only an
            // Activity.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.share_code_subject)));
        }
    }

    private boolean isLoggedIn(Context context)
    {
        return AccountInfo.findActive(context) != null;
    }

    private String getReferralCode(Context context, boolean showToastIfNoCid)
    {
        String code = InvitationCodeStore.getCode(context);
        // Both an empty value and the literal "0" count as no code, so callers get either null or
        // a real code.
        if (TextUtils.isEmpty(code) || code.equals("0"))
        {
            code = null;
            if (showToastIfNoCid)
                Toast.makeText(context, R.string.tap_to_get_code_toast, Toast.LENGTH_LONG).show();
        }
        return code;
    }

    private void startRotateAnimation()
    {
        // Cancels any pending delayed stop, so the two-second hold from an earlier fetch cannot
        // end this new spin.
        App.getMainHandler().removeCallbacks(stopRotateTask);
        refreshIcon.setVisibility(View.VISIBLE);
        if (rotateAnimator == null)
        {
            // Built once and reused: one full turn per second at a steady speed, repeating until
            // cancelled.
            rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, View.ROTATION, 0, 360);
            rotateAnimator.setDuration(1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
        }
        // The start time is reset only when the animator actually starts, so a second fetch during
        // a spin keeps the original start.
        if (!rotateAnimator.isRunning())
        {
            rotateAnimator.start();
            rotateStartTime = System.currentTimeMillis();
        }
    }

    private final Runnable stopRotateTask = new Runnable()
    {
        @Override
        public void run()
        {
            stopRotateAnimation(true, true);
        }
    };

    /**
     * With instant true the animator is cancelled at once. Otherwise the spin lasts at least 2000
     * ms from rotateStartTime: a result 600 ms after the start posts stopRotateTask with a delay
     * of 1400 ms, and that task later calls back with instant and updateText both true.
     */
    private void stopRotateAnimation(boolean instant, boolean updateText)
    {
        if (rotateAnimator != null)
        {
            if (rotateAnimator.isStarted())
            {
                if (instant)
                {
                    rotateAnimator.cancel();
                }
                else
                {
                    // keep the spinner running for at least two seconds
                    long delay = 2000 - (System.currentTimeMillis() - rotateStartTime);
                    if (delay > 0)
                    {
                        App.getMainHandler().postDelayed(stopRotateTask, delay);
                        return;
                    }
                    else
                        rotateAnimator.cancel();
                }
            }
        }
        // Reached once the spinner is stopped, or when it was never started; clearing the delayed
        // stop keeps it from firing again later.
        App.getMainHandler().removeCallbacks(stopRotateTask);
        if (updateText)
            updateReferralCode();
        refreshIcon.setVisibility(View.GONE);
    }
}
