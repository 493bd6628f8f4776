/*
 * Blurs bitmaps for the wallpaper code. blurDownsampled can shrink the source into a new ARGB_8888
 * bitmap and hands the result to blurInPlace. blurInPlace runs ImgUtils.blur on that bitmap and
 * can then darken it with a translucent black fill. Both methods swallow exceptions, so callers
 * get either null or a bitmap that may be only partly processed.
 */
package com.zendara.tools.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lanvavik.launcher.wallpaper.utils.ImgUtils;

public class BlurUtils {

    /**
     * 下采样模糊
     */
    public static Bitmap blurDownsampled(Context context, Bitmap raw, int scaleFactor, int radius, boolean adjustBrightness) {
        Bitmap bitmap = null;
        // Returns null when raw is null or recycled, or when a step throws. For example, a
        // scaleFactor larger than the width gives a zero-width bitmap, which throws.
        if (raw != null) {
            try {
                if (!raw.isRecycled()) {

                    if (scaleFactor > 1.0f) {
                        // This uses integer division: a 1080x1920 source with scaleFactor 4
                        // becomes 270x480. With a scaleFactor of 1 or less, raw itself is blurred
                        // and modified.
                        int width = raw.getWidth() / scaleFactor;
                        int height = raw.getHeight() / scaleFactor;
                        Bitmap input = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(input);
                        Paint paint = new Paint();
                        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
                        Rect src = new Rect(0, 0, raw.getWidth(), raw.getHeight());
                        Rect dest = new Rect(0, 0, input.getWidth(), input.getHeight());
                        canvas.drawBitmap(raw, src, dest, paint);

                        bitmap = blurInPlace(context, input, radius, true);
                    } else {
                        bitmap = blurInPlace(context, raw, radius, true);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return bitmap;
    }

    /**
     * 高斯模糊，直接作用在传入的bitmap上
     */
    public static Bitmap blurInPlace(Context context, Bitmap raw, int radius, boolean adjustBrightness) {
        try {
            // Any radius of zero or less falls back to 5.
            if (radius <= 0) {
                radius = 5;
            }
            int brightness = 25;
            ImgUtils.blur(raw, radius);
            if (adjustBrightness) {
                Canvas canvas = new Canvas(raw);
                // Alpha 25 of 255 black over the whole bitmap darkens each pixel by about 10%.
                canvas.drawARGB(brightness, 0, 0, 0);
            }
        } catch (Exception ignored) {
        }
        // Returns the same object that was passed in, even if blurring threw partway.
        return raw;
    }
}
