/*
 * Queries the live wallpaper service and adapts a wallpaper bitmap to the size WallpaperManager
 * requests. getWallpaperPackageName relies on isWallpaperServiceBound, and both return an empty
 * string or false instead of throwing. WallpaperBlurResult carries a bitmap plus the sizes and
 * orientation that WallpaperBlur fills and reads. fitWallpaperBitmap takes ownership of its input
 * and recycles it whenever it returns anything other than that same bitmap.
 */
package com.zendara.tools.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.zendara.core.app.App;

public class WallpaperUtils {

    /**
     * 获取当前设置的壁纸服务包名
     */
    public static String getWallpaperPackageName() {
        // Stays empty when no live wallpaper is set, when its service does not require the bind
        // permission, or when any call throws.
        String pkgName = "";
        try {
            WallpaperManager wm = WallpaperManager.getInstance(App.getInstance());
            if (wm != null && isWallpaperServiceBound(App.getInstance())) {
                WallpaperInfo info = wm.getWallpaperInfo();
                if (info != null) {
                    pkgName = info.getPackageName();
                }
            }
        } catch (Throwable ignored) {
        }
        return pkgName;
    }

    /**
     * 判断当前的动态壁纸服务是否声明了 BIND_WALLPAPER 权限
     */
    public static boolean isWallpaperServiceBound(Context context) {
        // True only when a live wallpaper is set and its service's required permission is exactly
        // android.permission.BIND_WALLPAPER. A static wallpaper gives null info and therefore
        // false.
        boolean ret = false;
        try {
            WallpaperManager wm = WallpaperManager.getInstance(context);
            if (wm != null) {
                WallpaperInfo info = wm.getWallpaperInfo();
                if (info != null) {
                    ServiceInfo si = info.getServiceInfo();
                    if (si != null && "android.permission.BIND_WALLPAPER".equals(si.permission)) {
                        ret = true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return ret;
    }

    /**
     * In loadBlurredWallpaper, targetWidth and sourceWidth are both the sampled width.
     * sourceHeight is the sampled height before any cm_ adjustment. landscape means wider than
     * tall, unless square cropping cleared it.
     */
    public static class WallpaperBlurResult {
        public Bitmap bitmap;
        public int targetWidth;
        public int targetHeight;
        public int sourceWidth;
        public int sourceHeight;
        public boolean landscape;

        @Override
        public String toString() {
            return super.toString();
        }
    }

    /**
     * 展示前处理壁纸：使其适应桌面尺寸
     */
    public static Bitmap fitWallpaperBitmap(Context context, Bitmap bitmap) {
        Bitmap fittedBitmap = null;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        // Without a WallpaperManager, the input is recycled and null is returned.
        if (wallpaperManager == null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return fittedBitmap;
        }

        try {

            int desiredWallpaperWidth = wallpaperManager.getDesiredMinimumWidth();
            int desiredWallpaperHeight = wallpaperManager.getDesiredMinimumHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            //宽或者高相等，就没有必要去缩放了
            //宽大于当前所需的宽的时候也不需要做别的处理了
            if ((desiredWallpaperWidth == bitmapWidth && desiredWallpaperHeight == bitmapHeight)
                    || (desiredWallpaperHeight == bitmapHeight && bitmapWidth >= screenWidth)) {
                fittedBitmap = bitmap;
            } else {
                // Uses the larger ratio so the scaled image covers the whole target. For example,
                // a desired 2160x1920 from 1080x1080 gives max(2, 1.78) = 2. The image is drawn
                // 2160x2160 from the top-left, so the bottom 240 rows fall outside and are cut.
                float scale = Math.max((float)desiredWallpaperWidth / (float)bitmapWidth, (float)desiredWallpaperHeight / (float)bitmapHeight);
                Bitmap scaledBitmap = Bitmap.createBitmap(desiredWallpaperWidth, desiredWallpaperHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(scaledBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                int flag = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
                // The draw filter adds anti-aliasing and bitmap filtering to every draw on this
                // canvas, smoothing the upscale.
                c.setDrawFilter(new PaintFlagsDrawFilter(0, flag));
                c.drawBitmap(bitmap, new Rect(0, 0, bitmapWidth, bitmapHeight), new Rect(0, 0, (int)(bitmapWidth * scale), (int)(bitmapHeight * scale)),
                    paint);
                fittedBitmap = scaledBitmap;
            }
        } catch (Throwable ignored) {
        } finally {
            // Runs after success or failure. A null input throws inside the try and yields null.
            // If createBitmap or drawing fails, the input is recycled and null is returned.
            if (bitmap != fittedBitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        return fittedBitmap;
    }
}
