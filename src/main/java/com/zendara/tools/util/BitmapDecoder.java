package com.zendara.tools.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.interlaken.common.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    /**
     * Decodes an image stream sampled down by a power of two while both sides stay at least the
     * requested size (e.g. 4000x3000 for 1000x700 is sampled by 4, to 1000x750). Null when it is
     * no image.
     */
    public static Bitmap decodeStream(InputStream in, int reqWidth, int reqHeight) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copy(in, out);
        byte[] data = out.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
