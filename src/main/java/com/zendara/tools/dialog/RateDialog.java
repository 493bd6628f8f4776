/*
 * Rating prompt that loops an animation of a hand pressing a star and, when the star or the right
 * button is clicked, opens this app's store page and closes. Three animator sets run in order: the
 * hand shrinks and springs back, then the star grows and all stars in the row become selected. The
 * show and dismiss listeners switch the shared dismissed flag, which stops the loop from being
 * scheduled again once the dialog is gone.
 */
package com.zendara.tools.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.zendara.tools.locker.R;
import com.zendara.tools.locker.track.StatCounter;
import com.zendara.tools.util.DialogUtils;

import org.interlaken.common.util.MarketUtils;

public class RateDialog extends Dialog implements View.OnClickListener {

    private Context hostContext;
    /**
     * Set to true on dismiss and to false on show; the replay logic reads it so that a closed
     * dialog does not restart its animation.
     */
    private boolean dismissed;

    public RateDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.m__rate_dialog);

        hostContext = context;
        setCanceledOnTouchOutside(true);

        final View red = findViewById(R.id.rate_star);
        final View hand = findViewById(R.id.rate_hand);
        final LinearLayout redLayout = (LinearLayout) findViewById(R.id.rate_star_layout);
        final View loveit = findViewById(R.id.rate_love_it);
        final AnimatorSet down = new AnimatorSet();
        down.playTogether(
                ObjectAnimator.ofFloat(hand, "scaleX", 1.0f, 0.8f),
                ObjectAnimator.ofFloat(hand, "scaleY", 1.0f, 0.8f));
        // Every cycle, replays included, waits 500 ms before the press, so one loop is 500 + 100 +
        // 200 + 100 = 900 ms of animation followed by the 1500 ms pause below.
        down.setStartDelay(500);
        down.setDuration(100);
        down.setInterpolator(new OvershootInterpolator());
        down.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Undoes what the previous cycle left behind (selected stars, the star at 1.3
                // times its size, the visible love-it label), so each loop starts from the same
                // state.
                int size = redLayout.getChildCount();
                for (int i = 0; i < size; i++) {
                    View star = redLayout.getChildAt(i);
                    star.setSelected(false);
                }
                red.setScaleX(1.0f);
                red.setScaleY(1.0f);
                loveit.setVisibility(View.GONE);
            }
        });
        final AnimatorSet up = new AnimatorSet();
        up.playTogether(
                ObjectAnimator.ofFloat(hand, "scaleX", 0.8f, 1.0f),
                ObjectAnimator.ofFloat(hand, "scaleY", 0.8f, 1.0f));
        up.setDuration(200);
        up.setInterpolator(new AccelerateInterpolator());
        final AnimatorSet scale = new AnimatorSet();
        scale.playTogether(
                ObjectAnimator.ofFloat(red, "scaleX", 1.0f, 1.3f),
                ObjectAnimator.ofFloat(red, "scaleY", 1.0f, 1.3f));
        scale.setDuration(100);
        scale.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                int size = redLayout.getChildCount();
                loveit.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    View star = redLayout.getChildAt(i);
                    star.setSelected(true);
                }
            }
        });
        final AnimatorSet set = new AnimatorSet();
        set.playSequentially(down, up, scale);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Replay the whole sequence after a pause until the dialog is dismissed
                if (!dismissed) {
                    red.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the dialog may be dismissed during the 1500 ms
                            // wait.
                            if (!dismissed) {
                                set.start();
                            }
                        }
                    }, 1500);
                }
            }
        });
        final AnimatorSet sequenceSet = set;
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Cleared here so that a dialog shown again after a dismiss loops again.
                dismissed = false;
                sequenceSet.start();
                // Counts one event for each time the dialog is shown.
                StatCounter.increment(hostContext, 1006);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag must be set before end(), because ending the set fires its
                // onAnimationEnd, which would otherwise post another replay.
                dismissed = true;
                sequenceSet.end();
            }
        });

        findViewById(R.id.rate_star).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
    }


    @Override
    public void dismiss() {
        // Any Throwable from the platform dismiss is ignored, so callers never see an exception
        // from dismissing.
        try {
            super.dismiss();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onClick(View view) {
        // Only the star and the right button are registered with this listener. Both count the
        // click and open the store page for this package, and every click ends by dismissing
        // through DialogUtils.
        switch (view.getId()) {
            case R.id.rate_star:
            case R.id.btn_right: {
                StatCounter.increment(hostContext, 1007);
                MarketUtils.openAppPage(hostContext, hostContext.getPackageName(), true);
            }
            break;
        }
        DialogUtils.dismissDialog(this);
    }
}
