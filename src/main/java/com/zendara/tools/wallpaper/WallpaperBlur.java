/*
 * Produces a blurred, tinted window background from the current static wallpaper. applyBlur calls
 * startBlur, which starts a BlurThread. The thread refreshes the cached downscaled wallpaper
 * through loadBlurredWallpaper when needed. It then draws a narrow slice of it through a
 * brightness, contrast and saturation color matrix, adds any pending overlay, and blurs the result
 * with blurBitmap. Finally it delivers a Drawable to the Activity window or to a Handler. The
 * cache, the last wallpaper id and the blank pixel buffer live on the WallpaperBlur instance and
 * carry over from one run to the next.
 */
package com.zendara.tools.wallpaper;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Window;

import com.zendara.core.app.App;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class WallpaperBlur {
    /**
     * 待叠加到壁纸上的bitmap
     */
    private volatile AtomicReference<Bitmap> pendingBitmap = new AtomicReference<Bitmap>(null);

    /**
     * Screen size in pixels, filled lazily by updateScreenSize while a value is below 4; the
     * initial 0 qualifies.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * 缓存下来的桌面壁纸, 模糊的底图
     */
    private WallpaperUtils.WallpaperBlurResult cachedResult = new WallpaperUtils.WallpaperBlurResult();
    /**
     * Wallpaper id the cache was built for; run compares it with WallpaperProvider's id to detect
     * a changed wallpaper.
     */
    private int lastWallpaperId;
    /**
     * Fallback pixels used when no wallpaper is cached. The array is sized from the pending bitmap
     * of the first run that needs it and is reused afterward.
     */
    private int[] blankPixels;

    private final SparseBooleanArray pendingFlags = new SparseBooleanArray();
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this WallpaperBlur. postResult treats it as the window-update path.
     */
    private Handler mainHandler = new Handler();
    
    private void startBlur(Handler handler, Activity activity, BlurParams blurParams) {
        updateScreenSize();
        // A new request through the main handler for an Activity drops any overlay queued earlier.
        if (activity != null && handler == mainHandler) {
            pendingBitmap.set(null);
        }

        // The horizontal offset is 0, so the slice taken in run starts at the left edge of the
        // cached wallpaper.
        final BlurThread thread = new BlurThread(
            screenWidth,
            screenHeight,
            0,
            handler,
            activity,
            blurParams);
        thread.start();
    }

    private void updateScreenSize() {
        if (screenWidth < 4) {
            screenWidth = App.getInstance().getResources().getDisplayMetrics().widthPixels;
        }
        if (screenHeight < 4) {
            screenHeight = App.getInstance().getResources().getDisplayMetrics().heightPixels;
        }
    }

    public static boolean isBitmapDrawable(Drawable drawable) {
        return drawable instanceof BitmapDrawable;
    }
    
    /**
     * Does one blur pass off the calling thread. The handler and activity are held weakly, so the
     * thread keeps neither alive, and the result is dropped if the handler is gone by the time it
     * is posted.
     */
    class BlurThread extends Thread {
        
        private final float aspect;
        private final WeakReference<Handler> handlerRef;
        private final WeakReference<Activity> activityRef;
        private final float xOffset;
        private final int width;
        private final int height;
        private final BlurParams params;
        
        BlurThread(int width, int height, float xOffset, Handler handler, Activity activity, BlurParams params) {
            activityRef = new WeakReference<Activity>(activity);
            this.width = width;
            this.height = height;
            this.xOffset = xOffset;
            handlerRef = new WeakReference<Handler>(handler);
            this.params = params;
            
            // Screen aspect, e.g. 1080/1920 = 0.5625. It is passed to loadBlurredWallpaper, where
            // it sets how much of a square wallpaper is kept.
            aspect = (float) width / (float) height;
            if (handler != mainHandler || activity != null) {
                setName("blur_thread");
            }
        }
        
        @Override
        public void run() {
            // The default radius of 3 makes this true. With a radius of 0 or 1, the wallpaper is
            // never reloaded and no blur runs; the result is the plain translucent ColorDrawable,
            // or nothing when no cached wallpaper or overlay exists.
            final boolean isDrawerBlur = params.blurRadius > 1;

            int wallpaperId = WallpaperProvider.getInstance().getWallpaperId();
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(App.getInstance());
            WallpaperInfo wallpaperInfo = null;
            if (wallpaperManager != null) {
                wallpaperInfo = wallpaperManager.getWallpaperInfo();
            }

            // A non-null WallpaperInfo means a live wallpaper is set, so this branch runs on every
            // pass in that case, and lastWallpaperId is left unchanged.
            if (cachedResult.bitmap == null || lastWallpaperId != wallpaperId || wallpaperInfo != null) {
                /*
                 * 满足下面条件即需要更新缓存的壁纸
                 * 1. cachedResult没有保存壁纸
                 * 2. cachedResult保存的解码后壁纸与当前系统的壁纸不是同一个
                 * 3. 如果是动态壁纸，只清掉缓存
                 */
                if (wallpaperInfo == null && isDrawerBlur) {
                    // The wallpaper is sampled at 6% of its size. A failed or empty load leaves
                    // any previous cached bitmap in place. Because the id is still recorded, that
                    // older bitmap keeps being used until the id changes again.
                    try {
                        WallpaperUtils.WallpaperBlurResult result =
                                loadBlurredWallpaper(
                                        App.getInstance(),
                                        0.06F,
                                        aspect);
                        if (result.bitmap != null) {
                            recycleOldWallpaper();
                            cachedResult = result;
                        }
                    } catch (Exception ignored) {
                    }
                    lastWallpaperId = wallpaperId;
                } else {
                    // For a live wallpaper, or when no blur is requested, the cache is only
                    // cleared.
                    recycleOldWallpaper();
                }
            }

            //获取当前有没有需要混成的bitmap, 有则取出来
            Bitmap pendingBitmap = WallpaperBlur.this.pendingBitmap.getAndSet(null);
            
            Bitmap wallpaperBitmap = cachedResult.bitmap;
            int wallpaperHeight = cachedResult.sourceHeight;
            // With no cached wallpaper an overlay is required. Otherwise the run ends without
            // posting anything, and the window background stays as it was.
            if (wallpaperBitmap == null) {
                if (pendingBitmap == null) {
                    return;
                }
                final int width = pendingBitmap.getWidth();
                final int height = pendingBitmap.getHeight();
                if (blankPixels == null) {
                    blankPixels = new int[width * height];
                    for (int i = 0; i < blankPixels.length; i++) {
                        // Integer.MIN_VALUE is 0x80000000, which as an ARGB pixel is black at
                        // alpha 0x80, so these pixels are half-transparent black.
                        blankPixels[i] = Integer.MIN_VALUE;
                    }
                }
                wallpaperBitmap = Bitmap.createBitmap(blankPixels, width, height, Bitmap.Config.ARGB_8888);
            }

            if (wallpaperBitmap != null && isDrawerBlur) {
                try {
                    // The slice is 6% of the screen width, matching the 0.06 sampling:
                    // (int)(1080*0.06) = 64 pixels. It is as tall as the cached bitmap.
                    final Bitmap blurInputBitmap = Bitmap.createBitmap(
                            (int) (width * 0.06F),
                            wallpaperBitmap.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    // Maps slice pixels back to cached-bitmap pixels. For a bitmap from
                    // loadBlurredWallpaper, its height and sourceHeight are both the sampled
                    // height, so the ratio is 1 unless the cm_ adjustment changed the height.
                    float ratio = (float) blurInputBitmap.getHeight() / wallpaperHeight;                    
                    
                    Canvas scrollCanvas = new Canvas(blurInputBitmap);
                    final float offsetPixel = xOffset * (wallpaperBitmap.getWidth() - blurInputBitmap.getWidth());
                    final Rect trimedWallpaperRect = new Rect((int) (offsetPixel / ratio), 0,
                            (int) ((offsetPixel + blurInputBitmap.getWidth()) / ratio), (int) (blurInputBitmap.getHeight() / ratio));
                    final Rect targetRect = new Rect(0, 0, blurInputBitmap.getWidth(), blurInputBitmap.getHeight());

                    // Portrait and square results are drawn whole, squeezed into the slice. Only
                    // landscape wallpapers use the offset window computed above.
                    if (!cachedResult.landscape) {
                        trimedWallpaperRect.set(0, 0, wallpaperBitmap.getWidth(), wallpaperBitmap.getHeight());
                    }
                    final int contrast = params.contrast;
                    final float brightness = params.brightness;
                    final float saturation = params.saturation;

                    ColorMatrix cm = new ColorMatrix();
                    // Every channel, alpha included, is scaled by brightness, and each color
                    // channel is shifted by contrast. With the defaults 1 and -48, a pixel (200,
                    // 100, 50) becomes (152, 52, 2) before saturation.
                    cm.set(new float[] {
                            brightness, 0, 0, 0, contrast,
                            0, brightness, 0, 0, contrast,
                            0, 0, brightness, 0, contrast,
                            0, 0, 0, brightness, 0
                    });
                    ColorMatrix cm2 = new ColorMatrix();
                    cm2.setSaturation(saturation);
                    // postConcat applies the saturation matrix after the brightness and contrast
                    // step; 1.1 raises saturation slightly.
                    cm.postConcat(cm2);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColorFilter(new ColorMatrixColorFilter(cm));
                    scrollCanvas.drawBitmap(wallpaperBitmap, trimedWallpaperRect, targetRect, paint);

                    if (pendingBitmap != null && !pendingBitmap.isRecycled()) {
                        // The overlay goes through the same color filter and is anchored at the
                        // slice's top-left corner.
                        scrollCanvas.drawBitmap(pendingBitmap, 0, 0, paint);
                    }

                    // Blurs the small slice in place, then darkens it with the translucent fill in
                    // BlurUtils.blurInPlace.
                    Bitmap outputBitmap = blurBitmap(App.getInstance(), blurInputBitmap, params.blurRadius);

                    BitmapDrawable result = new BitmapDrawable(App.getInstance().getResources(), outputBitmap);
                    postResult(result);
                } catch (Exception e) {
                    // A failure still delivers a result: the same half-transparent black as the
                    // blank pixels.
                    postResult(new ColorDrawable(Integer.MIN_VALUE));
                }
            } else {
                postResult(new ColorDrawable(Integer.MIN_VALUE));
            }
        }

        /**
         * Recycles the cached bitmap and always clears the reference, so a later run loads the
         * wallpaper again.
         */
        private void recycleOldWallpaper() {
            if (cachedResult.bitmap != null && !cachedResult.bitmap.isRecycled()) {
                cachedResult.bitmap.recycle();
            }
            cachedResult.bitmap = null;
        }

        /**
         * Returns silently if the handler has been collected. A non-main handler with no activity
         * receives a message whose obj is the drawable. Otherwise a Runnable is queued ahead of
         * pending work; it sets the drawable as the window background if the activity is still
         * reachable when it runs.
         */
        private void postResult(final Drawable drawable) {
            final Activity activity = this.activityRef.get();
            final Handler handler = this.handlerRef.get();
            if (handler != null) {
                if (handler != mainHandler && activity == null) {
                    handler.sendMessageAtFrontOfQueue(handler.obtainMessage(15401137, drawable));
                } else {
                    handler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            Activity appliedActivity = activityRef.get();
                            Window window = appliedActivity == null ? null : appliedActivity.getWindow();
                            // FormatUtils.isAvailable returns true for every context, so the
                            // window check is the only gate.
                            if (window != null && FormatUtils.isAvailable(appliedActivity)) {
                                window.setBackgroundDrawable(drawable);
                                checkDrawable(drawable, false);
                            }
                        }
                    });
                }
            }
        }

        private void checkDrawable(final Drawable drawable, final boolean unset) {
            final Activity activity = this.activityRef.get();
            final Window window = activity == null ? null : activity.getWindow();
            if (window != null && isBitmapDrawable(drawable)) {
            }
        }
    }

    /**
     * 开始获取壁纸并进行模糊处理：浅显的说即进行高斯模糊
     */
    public void applyBlur(Activity activity) {
        // Uses default BlurParams and the main handler, so the result goes to this activity's
        // window if it is still reachable.
        startBlur(mainHandler, activity, new BlurParams());
    }

    /**
     * Gets the current wallpaper from WallpaperProvider and draws it, scaled by sample, onto a
     * black ARGB_8888 bitmap, recording sizes and orientation in the result. If the wallpaper is
     * missing or anything throws, the result comes back with a null bitmap, so callers must check
     * it.
     */
    public static WallpaperUtils.WallpaperBlurResult loadBlurredWallpaper(Context context, float sample, float xOffset) {
        final WallpaperUtils.WallpaperBlurResult result = new WallpaperUtils.WallpaperBlurResult();
        try {
            final Bitmap wallpaperBitmap = WallpaperProvider.getInstance().getWallpaperBitmap(context); //null if failed
            if (wallpaperBitmap != null) {
                int wallpaperWidth = wallpaperBitmap.getWidth();
                int wallpaperHeight = wallpaperBitmap.getHeight();
                // Wider than tall counts as landscape; the square crop below can reset this.
                if (wallpaperWidth > wallpaperHeight) {
                    result.landscape = true;
                }
                BitmapDrawable drawable = new BitmapDrawable(wallpaperBitmap);
                drawable.setFilterBitmap(true);
                drawable.setAntiAlias(true);
                // At sample 0.06, a 2160x1920 wallpaper becomes (int)129.6 = 129 by (int)115.2 =
                // 115.
                int scaleBitmapWidth = (int) (wallpaperWidth * sample);
                int scaleBitmapHeight = (int) (wallpaperHeight * sample);
                int drawableIntrinsicWidth = (int) (wallpaperWidth * sample);
                int drawableIntrinsicHeight = (int) (wallpaperHeight * sample);
                float translateX = 0f;
                if (WallpaperProvider.isSquareCropEnabled()) {
                    // With xOffset 0.5625, a square 2000x2000 wallpaper sampled to 120x120 is
                    // shifted left by (120 - 67.5)/2 = 26.25 and cut to (int)67.5 = 67 wide. This
                    // keeps the centre strip.
                    if (wallpaperWidth == wallpaperHeight) {
                        // 方形壁纸：按比例截取中间的部分
                        translateX = (drawableIntrinsicWidth - drawableIntrinsicWidth * xOffset) / 2f;
                        scaleBitmapWidth = (int) (scaleBitmapWidth * xOffset);
                        result.landscape = false;
                    }
                }
                
                String version = Build.DISPLAY;
                // Only on builds whose display id starts with cm_, and only when width over
                // sampled height is exactly 1.5, the height is set equal to the width.
                // sourceHeight still keeps the unadjusted height.
                if (!TextUtils.isEmpty(version) && version.startsWith("cm_")
                        && Float.compare((float) scaleBitmapWidth / drawableIntrinsicHeight, 1.5f) == 0) {
                    scaleBitmapHeight = scaleBitmapWidth;
                }

                result.targetWidth = scaleBitmapWidth;
                result.targetHeight = scaleBitmapHeight;
                result.sourceWidth = scaleBitmapWidth;
                result.sourceHeight = drawableIntrinsicHeight;

                drawable.setDither(true);
                final Bitmap bitmap = Bitmap.createBitmap(scaleBitmapWidth, scaleBitmapHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(Color.BLACK);
                drawable.setBounds(0, 0, drawableIntrinsicWidth, drawableIntrinsicHeight);
                canvas.translate(-translateX, 0);
                drawable.draw(canvas);

                System.gc();
                System.gc();
                System.gc();

                // Below full size the bitmap is returned directly. At a sample of about 1 it goes
                // to fitWallpaperBitmap, which takes ownership and may recycle it.
                if (sample < 0.999f) {
                    result.bitmap = bitmap;
                } else {
                    result.bitmap = WallpaperUtils.fitWallpaperBitmap(context, bitmap);
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * 将传入的bitmap模糊化
     */
    static Bitmap blurBitmap(Context context, Bitmap raw, int radius) {
        // Ignores context. scaleFactor 1 means no downsampling, so raw itself is blurred and
        // returned unless blurDownsampled hits an exception and returns null.
        return BlurUtils.blurDownsampled(App.getInstance(), raw, 1, radius, false);
    }

    /**
     * Defaults used by applyBlur. A radius of 3 enables the blur path in run, brightness 1 leaves
     * channels unscaled, contrast -48 darkens each color channel, and saturation 1.1 slightly
     * boosts color.
     */
    public static class BlurParams {
        public int blurRadius = 3;
        public float brightness = 1f;
        public int contrast = -48;
        public float saturation = 1.1f;
    }
}
