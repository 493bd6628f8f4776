/*
 * Builds the slot machine screen by inflating a layout into this FrameLayout. It then overrides
 * the sizes and positions of most children with values from the ScreenMetrics singleton. init
 * inflates the layout and caches the children. applyResources, which is called from outside, fills
 * them with drawables from LuckyResources. onMeasure and onLayout each let FrameLayout do its
 * normal pass first and then re-measure or re-place specific children. Wheels, arrows, score,
 * ticket, hold lights and joypad are arranged in a band as wide as the wheel rect, centred
 * horizontally and anchored vertically at getTextTopOffset.
 */
package com.lanvavik.launcher.newlucky.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvavik.launcher.util.DensityUtils;
import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.lanvavik.launcher.newlucky.slot.ScreenMetrics;
import com.zendara.tools.locker.R;

public class NewSlotMachineView extends FrameLayout {
    private Context appContext;
    private FrameLayout wheelRoot1;
    private FrameLayout wheelRoot2;
    private FrameLayout wheelRoot3;
    private ScoreView scoreView;
    private View scoreTitle;
    private NewJoypadView joypadView;
    private LampBulbView lampBulbView;
    private ScoreTicketView ticketView;
    private ImageView ticketShadow;
    private CityLightLineView cityLightLine;
    private ArrowsView arrowsView1;
    private ArrowsView arrowsView2;
    private ImageView holdLight1;
    private ImageView holdLight2;
    private ImageView holdLight3;

    /**
     * Both constructors route through init, so the cached child fields are set whether the view
     * comes from XML or from code.
     */
    public NewSlotMachineView(Context context, AttributeSet attr) {
        super(context, attr);

        init(context);
    }

    public NewSlotMachineView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        appContext = context.getApplicationContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the layout's children directly to this view, which is
        // what lets findViews find them by id.
        inflater.inflate(R.layout.new_slot_machine_view, this);
        // With splitting off, a multi-finger gesture is not divided among different children, so
        // one touch sequence goes to one child only.
        setMotionEventSplittingEnabled(false);

        findViews();
    }

    /**
     * Each cast relies on the layout declaring that id with that view type; a mismatch throws
     * ClassCastException during construction, and a missing id leaves the field null.
     */
    private void findViews() {
        wheelRoot1 = (FrameLayout) findViewById(R.id.slot_wheel_root1);
        wheelRoot2 = (FrameLayout) findViewById(R.id.slot_wheel_root2);
        wheelRoot3 = (FrameLayout) findViewById(R.id.slot_wheel_root3);
        scoreView = (ScoreView) findViewById(R.id.slot_score_view);
        scoreTitle = findViewById(R.id.slot_score_title);
        joypadView = (NewJoypadView) findViewById(R.id.slot_joypad_view);
        lampBulbView = (LampBulbView) findViewById(R.id.slot_machine_light_layout);
        ticketView = (ScoreTicketView) findViewById(R.id.lucky_result_root);
        ticketShadow = (ImageView) findViewById(R.id.lucky_result_root_shadow);
        cityLightLine = (CityLightLineView) findViewById(R.id.slot_city_light_line);
        arrowsView1 = (ArrowsView) findViewById(R.id.slot_wheel_arrows1);
        arrowsView2 = (ArrowsView) findViewById(R.id.slot_wheel_arrows2);
        holdLight1 = (ImageView) findViewById(R.id.slot_hold_light1);
        holdLight2 = (ImageView) findViewById(R.id.slot_hold_light2);
        holdLight3 = (ImageView) findViewById(R.id.slot_hold_light3);
    }

    /**
     * Uses the fields cached in the constructor, so it can run at any time after construction; it
     * is not called from this class itself.
     */
    public void applyResources() {
        // A FrameLayout foreground is drawn over its children, so the cover sits on top of
        // whatever each wheel root contains.
        wheelRoot1.setForeground(LuckyResources.getDrawable2(appContext, R.drawable.slot_machine_wheel_cover));
        wheelRoot2.setForeground(LuckyResources.getDrawable2(appContext, R.drawable.slot_machine_wheel_cover));
        wheelRoot3.setForeground(LuckyResources.getDrawable2(appContext, R.drawable.slot_machine_wheel_cover));
        LuckyResources.setBackground(wheelRoot1, LuckyResources.getDrawable2(appContext, R.drawable.slot_machine_wheel_bg));
        LuckyResources.setBackground(wheelRoot2, LuckyResources.getDrawable2(appContext, R.drawable.slot_machine_wheel_bg));
        LuckyResources.setBackground(wheelRoot3, LuckyResources.getDrawable2(appContext, R.drawable.slot_machine_wheel_bg));

        arrowsView1.setBackgroundDrawable(LuckyResources.getDrawable2(appContext, R.drawable.arrow_dark));
        arrowsView1.setImageDrawable(LuckyResources.getDrawable2(appContext, R.drawable.arrow_light));
        arrowsView2.setBackgroundDrawable(LuckyResources.getDrawable2(appContext, R.drawable.arrow_dark));
        arrowsView2.setImageDrawable(LuckyResources.getDrawable2(appContext, R.drawable.arrow_light));

        LuckyResources.setBackground(scoreView, LuckyResources.getDrawable2(appContext, R.drawable.slot_machine_score_bg));

        setHoldLightImages();

        // This 560 by 258 scaled rect is also used to measure cityLightLine in onMeasure and to
        // place it in onLayout; the drawable size given here and those two uses must stay in step.
        Rect r = ScreenMetrics.getInstance(appContext).getScaledRect(560, 258);
        cityLightLine.setDrawable(LuckyResources.loadDrawable(appContext, "slot_machine_city_light.png"), r.width(), r.height());
    }

    /**
     * One Drawable instance is handed to all three hold-light ImageViews rather than one per view.
     */
    private void setHoldLightImages() {
        final Drawable drawable = LuckyResources.getDrawable2(getContext(), R.drawable.slot_machine_hold_light);
        holdLight1.setImageDrawable(drawable);
        holdLight2.setImageDrawable(drawable);
        holdLight3.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child from its layout params and sets this view's own size; the
        // calls below then replace the measured size of the listed children, and super.onLayout
        // later uses those replaced sizes. scoreTitle and ticketShadow are not re-measured and
        // keep super's measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Rect r = ScreenMetrics.getInstance(appContext).getPanelRect();
        // All three wheel roots get the same exact panel-rect size; onLayout spaces them assuming
        // equal widths.
        wheelRoot1.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
        wheelRoot2.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
        wheelRoot3.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));

        r = ScreenMetrics.getInstance(appContext).getShadowRect();
        arrowsView1.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
        arrowsView2.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));

        r = ScreenMetrics.getInstance(appContext).getSquareRect();
        scoreView.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));

        // All three hold lights get the icon-rect size; onLayout takes holdLight1's width and
        // height as the size of all three.
        r = ScreenMetrics.getInstance(appContext).getIconRect();
        holdLight1.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
        holdLight2.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
        holdLight3.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));

        r = ScreenMetrics.getInstance(appContext).getBarRect();
        joypadView.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));

        r = ScreenMetrics.getInstance(appContext).getMainRect();
        lampBulbView.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));

        r = ScreenMetrics.getInstance(appContext).getCoverRect();
        ticketView.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));

        r = ScreenMetrics.getInstance(appContext).getScaledRect(560, 258);
        cityLightLine.measure(
                MeasureSpec.makeMeasureSpec(r.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(r.height(), MeasureSpec.EXACTLY));
    }

    /**
     * super.onLayout first places every child at its measured size, so getWidth and getHeight used
     * below return the sizes set in onMeasure. Each child listed here is then moved by an explicit
     * layout call.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // panelRect here is the wheel rect, the band that the wheels, score and joypad are centred
        // in; panelRect1 further down is the smaller per-wheel panel.
        final Rect panelRect = ScreenMetrics.getInstance(appContext).getWheelRect();

        int top2 = (int) (ScreenMetrics.getInstance(appContext).getScale() * 6);
        int leftPadding2 = (int) (ScreenMetrics.getInstance(appContext).getDensity() * 55);

        final Rect r = ScreenMetrics.getInstance(appContext).getScaledRect(560, 258);

        int offsetStartY = ScreenMetrics.getInstance(appContext).getTextTopOffset();

        // x is the left edge of the centred band plus a 55 dp inset. The right edge is width minus
        // x, so the light line gets equal insets on both sides and its width is not r.width().
        // Example: width 1080, band 900, density 3 gives x = 165 + 90 = 255, right = 825, width
        // 570.
        int x = leftPadding2 + (right - left - panelRect.width()) / 2;
        // The bottom edge lands at top2 + band height + offsetStartY, so the line grows upward
        // from there by r.height().
        int y = top2 + ((panelRect.height() + offsetStartY) - r.height());
        int bottom1 = y + r.height();
        cityLightLine.layout(x, y, right - left - x, bottom1);

        int lampTop = (int) (ScreenMetrics.getInstance(appContext).getScale() * 12);
        // Moves the lamp view vertically only, so its top sits lampTop above offsetStartY; its
        // left, right and height come from super.onLayout.
        int top1 = offsetStartY - lampTop;

        lampBulbView.layout(
                lampBulbView.getLeft(),
                top1,
                lampBulbView.getRight(),
                top1 + lampBulbView.getHeight());

        final Rect panelRect1 = ScreenMetrics.getInstance(appContext).getPanelRect();
        final int panelWidth = panelRect1.width();
        final int panelHeight = panelRect1.height();

        int interval = (int) (ScreenMetrics.getInstance(appContext).getScale() * 55);
        int wheelArrowTop = (int) (ScreenMetrics.getInstance(appContext).getScale() * 44);

        // The space left after two outer intervals and three panels is split into sixths. Example:
        // band 900, interval 55, panel 200 gives (900 - 110 - 600) / 6 = 31. Wheel 1 starts
        // interval + 2 margins into the band, and each later wheel follows one margin after the
        // previous one.
        int wheelMargin = (panelRect.width() - interval * 2 - panelWidth * 3) / 6;

        final int xx = (right - left - panelRect.width()) / 2;
        final int wheel1Left = xx + interval + wheelMargin * 2;
        // Every wheel and arrow shares this top, wheelArrowTop below offsetStartY.
        int wheel1Top = offsetStartY + wheelArrowTop;
        final int wheel1Right = wheel1Left + panelWidth;
        final int wheel1Bottom = wheel1Top + panelHeight;
        wheelRoot1.layout(wheel1Left, wheel1Top, wheel1Right, wheel1Bottom);

        final Rect arrowRect = ScreenMetrics.getInstance(appContext).getShadowRect();
        final int arrowWidth = arrowRect.right;
        // Centres the arrow on the gap between wheel 1 and wheel 2: wheel right + half a margin -
        // half the arrow width. The arrow spans the full wheel height.
        final int arrow1Left = wheel1Right + wheelMargin / 2 - arrowWidth / 2;
        arrowsView1.layout(arrow1Left, wheel1Top, arrow1Left + arrowWidth, wheel1Top
                + panelHeight);

        final int wheel2Left = wheel1Right + wheelMargin;
        final int wheel2Top = wheel1Top;
        final int wheel2Right = wheel2Left + panelWidth;
        final int wheel2Bottom = wheel1Bottom;
        wheelRoot2.layout(wheel2Left, wheel2Top, wheel2Right, wheel2Bottom);

        final int arrow2Left = wheel2Right + wheelMargin / 2 - arrowWidth / 2;
        arrowsView2
                .layout(arrow2Left, wheel1Top, arrow2Left + arrowWidth, wheel1Top + panelHeight);

        final int wheel3Left = wheel2Right + wheelMargin;
        final int wheel3Top = wheel1Top;
        final int wheel3Right = wheel3Left + panelWidth;
        final int wheel3Bottom = wheel1Bottom;
        wheelRoot3.layout(wheel3Left, wheel3Top, wheel3Right, wheel3Bottom);

        // Centres scoreTitle within the band using its measured width from super.onMeasure and
        // puts its top at the bottom of the wheels.
        final int scoreTitleLeft = (right - left - panelRect.width()) / 2
                + (panelRect.width() - scoreTitle.getMeasuredWidth()) / 2;
        final int scoreTitleRight = scoreTitleLeft + scoreTitle.getMeasuredWidth();
        final int scoreTitleBottom = wheel1Bottom + scoreTitle.getMeasuredHeight();
        scoreTitle.layout(scoreTitleLeft, wheel1Bottom, scoreTitleRight, scoreTitleBottom);

        final Rect scoreRect = ScreenMetrics.getInstance(appContext).getSquareRect();
        // The score view is centred the same way and stacked directly under scoreTitle.
        final int scoreLeft = (right - left - panelRect.width()) / 2
                + (panelRect.width() - scoreRect.width()) / 2;
        final int scoreRight = scoreLeft + scoreRect.width();
        final int scoreBottom = scoreTitleBottom + scoreRect.height();
        scoreView.layout(scoreLeft, scoreTitleBottom, scoreRight, scoreBottom);

        int offset = (int) (ScreenMetrics.getInstance(appContext).getScale() * 170);
        final Rect titleRect = ScreenMetrics.getInstance(appContext).getTitleRect();

        // Centres the ticket across this view's full width. Its top is offsetStartY + band height
        // + scaled 170 + title-rect height - 2.2 dp. Its bottom is stretched to this view's
        // bottom, so its final height can differ from the cover rect it was measured with.
        final int resultPanelLeft = (right - left - ticketView.getWidth()) / 2;
        final int resultPanelTop = offsetStartY + panelRect.height() + offset
                + titleRect.height() - DensityUtils.dpToPx(getContext(), 2.2f);
        final int resultPanelRight = resultPanelLeft + ticketView.getWidth();
        ticketView.layout(resultPanelLeft, resultPanelTop, resultPanelRight, bottom - top);
        // The shadow is a 3.6 dp strip along the top edge of the ticket.
        ticketShadow.layout(resultPanelLeft, resultPanelTop, resultPanelRight,
                resultPanelTop + DensityUtils.dpToPx(getContext(), 3.6f));

        int hgap = (int) (ScreenMetrics.getInstance(appContext).getScale() * 18);
        int vgap = (int) (ScreenMetrics.getInstance(appContext).getScale() * 8);
        // All three icons use holdLight1's size. This holds only while onMeasure keeps giving them
        // the same icon rect.
        int w1 = holdLight1.getWidth();
        int w2 = w1;
        int w3 = w1;
        int h1 = holdLight1.getHeight();
        int h2 = h1;
        int h3 = h1;

        // The row of three icons plus two gaps is centred across the full width. Example: width
        // 1080, icons 100, hgap 18 gives (1080 - 300 - 36) / 2 = 372.
        final int icon1Left = (right - left - w1 - w2 - w3 - hgap * 2) / 2;
        // The icons start vgap above the bottom of the band at offsetStartY + band height, so they
        // overlap the band's lower edge.
        final int icon1Top = offsetStartY + panelRect.height() - vgap;
        final int icon1Right = icon1Left + w1;
        final int icon1Bottom = icon1Top + h1;
        holdLight1.layout(icon1Left, icon1Top, icon1Right, icon1Bottom);

        final int icon2Left = icon1Right + hgap;
        final int icon2Top = icon1Top;
        final int icon2Right = icon2Left + w2;
        final int icon2Bottom = icon1Bottom;
        holdLight2.layout(icon2Left, icon2Top, icon2Right, icon2Bottom);

        final int icon3Left = icon2Right + hgap;
        final int icon3Top = icon2Top;
        final int icon3Right = icon3Left + w3;
        final int icon3Bottom = icon2Bottom;
        holdLight3.layout(icon3Left, icon3Top, icon3Right, icon3Bottom);

        int offset2 = (int) (ScreenMetrics.getInstance(appContext).getScale() * 405);
        int offset3 = (int) (ScreenMetrics.getInstance(appContext).getScale() * 17);

        // The joypad is centred on a point offset3 in from the right edge of the band and offset2
        // below offsetStartY. Its own width and height are halved to put that point at its centre.
        x = (right - left - panelRect.width()) / 2 + panelRect.width() - offset3
                - joypadView.getWidth() / 2;
        y = offset2 - joypadView.getHeight() / 2 + offsetStartY;
        int r1 = x + joypadView.getWidth();
        int r2 = y + joypadView.getHeight();
        joypadView.layout(x, y, r1, r2);
    }
}
