/*
 * Decodes a drawable resource in two passes. The first reads only its bounds to choose a
 * power-of-two sample size; the second decodes at that sample size and scales the result to
 * exactly the requested width and height, which ignores the source aspect ratio.
 */
package com.zendara.tools.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the sample size while both halved sides, divided by it, still exceed the target.
        // For a 2000x1000 image and a 300x200 target the halves are 1000x500; the checks at 1 and
        // 2 pass, so the size grows to 4. At 4, 250 is not above 300, so the loop stops and the
        // image is decoded at 500x250.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int reqWidth, int reqHeight,
                                      int inSampleSize) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        if (bitmap != scaledBitmap) {
            bitmap.recycle();
        }
        return scaledBitmap;
    }

    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth,
                                             int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resId, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
        return scaleBitmap(bitmap, reqWidth, reqHeight, options.inSampleSize);
    }
}
