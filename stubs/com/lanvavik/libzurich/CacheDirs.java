// Stand-in for the offer SDK (libzurich): the folder where it keeps its files.
package com.lanvavik.libzurich;

import android.content.Context;

import java.io.File;

public class CacheDirs {
    public static File getCacheDir(Context context) {
        File dir = new File(context.getFilesDir(), "libzurich");
        dir.mkdirs();
        return dir;
    }
}
