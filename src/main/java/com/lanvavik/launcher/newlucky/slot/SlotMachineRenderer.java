/*
 * Paints the static slot machine screen into one screen-sized ARGB_8888 bitmap, drawing layers
 * back to front: shadow, header, reel frame and its inner panel, bottom panel, prompt, ticket
 * image, button, text banner and its blur, and, when not stopped, the lights and three hold
 * images. Sizes come from ScreenMetrics rects and offsets from its scale or density. Every layer
 * is centered horizontally, and vertical positions chain from the header's bottom and the reel
 * frame's bottom. Images named by file come through LuckyResources.loadDrawable and may be absent,
 * so most are skipped or replaced; any exception ends drawing and returns the bitmap as far as it
 * got, or null if it was never created.
 */
package com.lanvavik.launcher.newlucky.slot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.lanvavik.launcher.newlucky.check.LuckyResources;
import com.zendara.tools.locker.R;

public class SlotMachineRenderer {

    /**
     * stopped leaves out the light and hold layers.
     */
    public static Bitmap createBackground(Context context, boolean stopped) {
        Bitmap bitmap = null;
        try {
            Point screenSize = ScreenMetrics.getInstance(context).getScreenSize();
            bitmap = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable;

            drawable = LuckyResources.loadDrawable(context, "luky_bg_shadow.png");
            if (drawable != null) {
                // The shadow's top, 28×scale plus the header height, equals headerBottom below, so
                // it starts right under the header; with a scaled width of 720 on a 1080-wide
                // screen its left is (1080 − 720) / 2 = 180.
                Rect rect = ScreenMetrics.getInstance(context).getScaledRect(720, 1120);
                int left = (screenSize.x - rect.width()) / 2;
                int top = (int) (28 * ScreenMetrics.getInstance(context).getScale())
                        + ScreenMetrics.getInstance(context).getHeaderRect().height();
                drawable.setBounds(left, top, left + rect.width(), top + rect.height());
                drawable.draw(canvas);
            }

            Rect headerRect = ScreenMetrics.getInstance(context).getHeaderRect();
            int headerLeft = (screenSize.x - headerRect.width()) / 2;
            // The header sits 28×scale from the top, and the reel frame and everything beneath it
            // chain down from its bottom.
            int headerTop = (int) (28 * ScreenMetrics.getInstance(context).getScale());
            int headerRight = headerLeft + headerRect.width();
            int headerBottom = headerTop + headerRect.height();
            drawable = LuckyResources.getDrawable2(context, R.drawable.jackpot);
            drawable.setBounds(headerLeft, headerTop, headerRight, headerBottom);
            drawable.draw(canvas);

            Rect wheelRect = ScreenMetrics.getInstance(context).getWheelRect();
            // The negative offset pulls the reel frame up by 3×scale so it overlaps the header's
            // bottom edge.
            int reelTopOffset = -(int) (3 * ScreenMetrics.getInstance(context).getScale());
            int wheelLeft2 = (screenSize.x - wheelRect.width()) / 2;
            int wheelTop2 = headerBottom + reelTopOffset;
            int wheelRight2 = wheelLeft2 + wheelRect.width();
            int wheelBottom2 = wheelTop2 + wheelRect.height();
            drawable = LuckyResources.getDrawable2(context, R.drawable.slot_machine_top_bg);
            drawable.setBounds(wheelLeft2, wheelTop2, wheelRight2, wheelBottom2);
            drawable.draw(canvas);

            // The inner panel takes its height from a scaled 560×482 rect but its width from the
            // frame, inset 55×density on each side and 16×density from the frame top; these insets
            // use density where the other offsets use scale.
            Rect innerRect = ScreenMetrics.getInstance(context).getScaledRect(560, 482);
            int pl = (int) (55 * ScreenMetrics.getInstance(context).getDensity());
            int pt = (int) (16 * ScreenMetrics.getInstance(context).getDensity());
            int innerLeft = wheelLeft2 + pl;
            int innerTop = wheelTop2 + pt;
            int innerRight = wheelRight2 - pl;
            int innerBottom = innerTop + innerRect.height();
            drawable = LuckyResources.loadDrawable(context, "slot_machine_top_content.jpg");
            if (drawable == null) {
                // A missing content image is replaced by an opaque solid color filling the same
                // bounds.
                drawable = new ColorDrawable(0xFF141212);
            }
            drawable.setBounds(innerLeft, innerTop, innerRight, innerBottom);
            drawable.draw(canvas);

            Rect popupRect = ScreenMetrics.getInstance(context).getPopupRect();
            int popupLeft = (screenSize.x - popupRect.width()) / 2;
            int popupRight = popupLeft + popupRect.width();
            // The bottom panel hangs directly below the frame, from wheelBottom2 down by the popup
            // rect's height; popupBottom later anchors the button.
            int popupBottom = wheelBottom2 + popupRect.height();
            drawable = LuckyResources.getDrawable2(context, R.drawable.slot_machine_bottom_bg);
            drawable.setBounds(popupLeft, wheelBottom2, popupRight, popupBottom);
            drawable.draw(canvas);

            Rect promptRect = ScreenMetrics.getInstance(context).getPromptRect();
            // The prompt, ticket image and banner sit 20, 170 and 220 ×scale below the frame's
            // bottom; with scale 1.5 that is 30, 255 and 330 pixels.
            int leverTopOffset = (int) (20 * ScreenMetrics.getInstance(context).getScale());
            int promptLeft = (screenSize.x - promptRect.width()) / 2;
            int promptTop = wheelBottom2 + leverTopOffset;
            int promptRight = promptLeft + promptRect.width();
            int promptBottom = promptTop + promptRect.height();
            drawable = LuckyResources.loadDrawable(context, "slot_machine_bonus.png");
            if (drawable == null) {
                drawable = LuckyResources.getDrawable2(context, R.drawable.slot_machine_bonus);
            }
            drawable.setBounds(promptLeft, promptTop, promptRight, promptBottom);
            drawable.draw(canvas);

            Rect titleRect = ScreenMetrics.getInstance(context).getTitleRect();
            int titleTopOffset = (int) (170 * ScreenMetrics.getInstance(context).getScale());
            int titleLeft = (screenSize.x - titleRect.width()) / 2;
            int titleTop = wheelBottom2 + titleTopOffset;
            int titleRight = titleLeft + titleRect.width();
            int titleBottom = titleTop + titleRect.height();
            drawable = LuckyResources.getDrawable2(context, R.drawable.slot_machine_ticket_export);
            drawable.setBounds(titleLeft, titleTop, titleRight, titleBottom);
            drawable.draw(canvas);

            Rect btnRect;
            int btnY;
            // Which star image loads decides its size and lift: the packaged fallback uses a
            // scaled 616×88 rect raised 110×scale above the panel bottom, while the file image
            // uses the dialog rect raised 40×scale.
            drawable = LuckyResources.loadDrawable(context, "slot_machine_star.png");
            if (drawable == null) {
                drawable = LuckyResources.getDrawable2(context, R.drawable.slot_machine_star);
                btnRect = ScreenMetrics.getInstance(context).getScaledRect(616, 88);
                btnY = (int) (110 * ScreenMetrics.getInstance(context).getScale());
            } else {
                btnRect = ScreenMetrics.getInstance(context).getDialogRect();
                btnY = (int) (40 * ScreenMetrics.getInstance(context).getScale());
            }
            int buttonLeft = (screenSize.x - btnRect.width()) / 2;
            // The button is bottom-aligned, its lower edge btnY above popupBottom.
            int buttonTop = popupBottom - btnRect.height() - btnY;
            drawable.setBounds(buttonLeft, buttonTop, buttonLeft + btnRect.width(),
                    buttonTop + btnRect.height());
            drawable.draw(canvas);

            Rect bannerRect = ScreenMetrics.getInstance(context).getBannerRect();
            int blurTopOffset = (int) (220 * ScreenMetrics.getInstance(context).getScale());
            int bannerLeft = (screenSize.x - bannerRect.width()) / 2;
            int bannerTop = wheelBottom2 + blurTopOffset;
            int bannerRight = bannerLeft + bannerRect.width();
            int bannerBottom = bannerTop + bannerRect.height();
            drawable = LuckyResources.getDrawable2(context, R.drawable.lucky_apus_text);
            drawable.setBounds(bannerLeft, bannerTop, bannerRight, bannerBottom);
            drawable.draw(canvas);

            // The blur image, when present, is laid over the banner with identical bounds.
            drawable = LuckyResources.loadDrawable(context, "lucky_apus_text_blur.png");
            if (drawable != null) {
                drawable.setBounds(bannerLeft, bannerTop, bannerRight, bannerBottom);
                drawable.draw(canvas);
            }

            if (!stopped) {
                Rect lightRect = ScreenMetrics.getInstance(context).getMainRect();
                // The light starts 12×scale above the frame's top.
                int lightTopOffset = (int) (12 * ScreenMetrics.getInstance(context).getScale());
                int lightLeft = (screenSize.x - lightRect.width()) / 2;
                int lightTop = wheelTop2 - lightTopOffset;
                int lightRight = lightLeft + lightRect.width();
                int lightBottom = lightTop + lightRect.height();
                drawable = LuckyResources.loadDrawable(context,
                        "slot_machine_light_normal.png");
                if (drawable != null) {
                    drawable.setBounds(lightLeft, lightTop, lightRight, lightBottom);
                    drawable.draw(canvas);
                }

                Rect stopRect = ScreenMetrics.getInstance(context).getIconRect();
                int stopInterval = (int) (18 * ScreenMetrics.getInstance(context).getScale());
                int stopY = (int) (8 * ScreenMetrics.getInstance(context).getScale());
                int stopWidth = stopRect.width();
                int stopHeight = stopRect.height();
                // Three icon-sized hold slots with two gaps are centered as a group; a 1080-wide
                // screen, icon width 300 and scale 1.5 give a gap of 27 and lefts of (1080 − 900 −
                // 54) / 2 = 63, then 390 and 717.
                int stopLeft = (screenSize.x - stopWidth * 3 - stopInterval * 2) / 2;
                int stopTop = wheelBottom2 - stopY;
                int stopRight = stopLeft + stopWidth;
                int stopBottom = stopTop + stopHeight;
                // The check reuses drawable from the light step, so the hold images appear only
                // when the light image loaded; one hold drawable is re-bounded and drawn three
                // times.
                if (drawable != null) {
                    drawable = LuckyResources.loadDrawable(context,
                            "slot_machine_hold_normal.png");
                    drawable.setBounds(stopLeft, stopTop, stopRight, stopBottom);
                    drawable.draw(canvas);

                    int stopLeft2 = stopRight + stopInterval;
                    int stopRight2 = stopLeft2 + stopWidth;
                    drawable.setBounds(stopLeft2, stopTop, stopRight2, stopBottom);
                    drawable.draw(canvas);

                    int stopLeft3 = stopRight2 + stopInterval;
                    int stopRight3 = stopLeft3 + stopWidth;
                    drawable.setBounds(stopLeft3, stopTop, stopRight3, stopBottom);
                    drawable.draw(canvas);
                }
            }
        } catch (Exception e) {
        }
        return bitmap;
    }
}
