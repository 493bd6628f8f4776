package com.zendara.tools.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.zendara.core.app.App;

/**
 * The system's static wallpaper, as the blur reads it.
 */
public class WallpaperProvider {

    private static final WallpaperProvider instance = new WallpaperProvider();

    public static WallpaperProvider getInstance() {
        return instance;
    }

    /** Square wallpapers get their middle cropped on the devices that keep them square. */
    public static boolean isSquareCropEnabled() {
        return DeviceUtils.isSpecialSamsung;
    }

    /** Changes when the system wallpaper changes (API 24+); 0 before that. */
    public int getWallpaperId() {
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                return WallpaperManager.getInstance(App.getInstance()).getWallpaperId(WallpaperManager.FLAG_SYSTEM);
            } catch (Exception e) {
            }
        }
        return 0;
    }

    /** The current wallpaper as a bitmap, or null when it cannot be read. */
    public Bitmap getWallpaperBitmap(Context context) {
        try {
            Drawable drawable = WallpaperManager.getInstance(context).getDrawable();
            if (drawable instanceof BitmapDrawable) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
            if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                drawable.draw(new Canvas(bitmap));
                return bitmap;
            }
        } catch (Throwable e) {
        }
        return null;
    }
}
