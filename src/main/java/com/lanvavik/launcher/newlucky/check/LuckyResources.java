/*
 * Locates, decodes and caches the downloaded assets kept in a LuckyRes folder under the app's
 * files directory. Drawables and typefaces are looked up in ResourceCache first, read from disk
 * only on a miss, and then stored back. Failures are logged or printed and become null, false or
 * 0. The same folder holds version.txt, which is compared with the version from SlotConfig to
 * decide on an update, and the LuckyLock file used with FileLocker.
 */
package com.lanvavik.launcher.newlucky.check;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import com.lanvavik.launcher.newlucky.slot.SlotConfig;

public class LuckyResources {

    /**
     * Returns null when the file is missing or decoding throws. Nothing is cached in that case, so
     * a later call tries the disk again.
     */
    public static Drawable loadDrawable(Context context, String resourceName) {
        try {
            Drawable drawable = ResourceCache.getInstance().getDrawable(resourceName);
            if (drawable != null) {
                return drawable;
            }

            String resDir = getResDir(context);
            String filePath = resDir + resourceName;
            File file = new File(filePath);
            if (file == null || !file.exists()) {
                return null;
            }
            FileInputStream inputStream = new FileInputStream(file);

            // Marking the bitmaps as 320 dpi lets the decoder scale them to the screen density.
            // For example, on a 480 dpi screen a 100 px wide image comes out 150 px wide.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 设置密度
            options.inDensity = 320;

            try {
                drawable = Drawable.createFromResourceStream(context.getResources(), null,
                        inputStream, resourceName, options);
            } finally {
                // The stream is closed even when decoding throws, and the exception then reaches
                // the outer catch.
                inputStream.close();
            }
            if (drawable != null) {
                ResourceCache.getInstance().putDrawable(resourceName, drawable);
            }
            return drawable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getDrawable2(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    /**
     * A missing or unreadable font makes createFromFile throw. That is caught, so the result is
     * null and nothing is cached.
     */
    public static Typeface loadTypeface(Context context, String resourceName) {
        Typeface typeface = null;
        try {
            typeface = ResourceCache.getInstance().getTypeface(resourceName);
            if (typeface == null) {
                String filePath = getResDir(context) + resourceName;
                typeface = Typeface.createFromFile(filePath);

                if(typeface != null) {
                   ResourceCache.getInstance().putTypeface(resourceName, typeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return typeface;
    }

    /**
     * Returns the full path only if the file exists; otherwise it returns null.
     */
    public static String getFilePath(Context context, String resourceName) {
        String resDir = getResDir(context);
        String filePath = resDir + resourceName;
        File file = new File(filePath);
        if (file == null || !file.exists()) {
            return null;
        }
        return filePath;
    }

    /**
     * The trailing separator lets callers append a bare file name, which gives paths such as
     * files/LuckyRes/lucky_bg.jpg.
     */
    private static String getResDir(Context context) {
        String resDir = context.getFilesDir()
                + File.separator
                + "LuckyRes"
                + File.separator;
        return resDir;
    }

    /**
     * 检查当前 app 的文件目录中是否有资源
     */
    public static boolean hasResources(Context context) {
        // A folder that exists but is empty counts as having no resources.
        File file = new File(getResDir(context));
        boolean exists = file.exists() && file.isDirectory() && file.list().length > 0;
        return exists;
    }

    /**
     * 本地资源是否需要更新
     */
    public static boolean needsUpdate(Context context) {
        // With no local resources this returns false, so a missing folder is never reported as
        // needing an update. Example: local version 3 and server version 4 give true, while equal
        // versions give false.
        boolean update = false;
        if (hasResources(context)) {
            int localVersion = getLocalVersion(context);
            int serverVersion = SlotConfig.getInstance(context).getResVersion();
            update = serverVersion > localVersion;
        }
        return update;
    }

    /**
     * Reads only the first line of version.txt and parses it after trimming, so " 7 " yields 7. A
     * missing file, an empty first line or text that is not a number all yield 0, which any
     * positive server version exceeds.
     */
    public static int getLocalVersion(Context context) {
        String filePath = context.getFilesDir().getAbsolutePath()
                + File.separator
                + "LuckyRes"
                + File.separator
                + "version.txt";

        int versionCode = 0;

        File file = new File(filePath);
        if (file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
                String versionStr = reader.readLine();
                if (!TextUtils.isEmpty(versionStr)) {
                    versionCode = Integer.parseInt(versionStr.trim());
                }
            } catch (Exception e) {
                Log.e("Lucky.LuckyResources", "getResLocalVersionCode", e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.e("Lucky.LuckyResources", "getResLocalVersionCode", e);
                    }
                }
            }
        }
        return versionCode;
    }

    public static void setBackground(View view, Drawable drawable) {
        // Uses setBackground on API levels above 16 and the older setBackgroundDrawable otherwise.
        if (Build.VERSION.SDK_INT > 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns an empty string when the LuckyRes folder does not exist, and FileLocker.tryLock
     * takes no lock for that. The path is assigned before createNewFile, so it is returned even if
     * creating the file fails. createNewFile leaves an existing file untouched.
     */
    public static String createLockFile(Context context) {
        String filePath = "";
        try {
            String resultFileDir = context.getFilesDir().getAbsolutePath()
                    + File.separator
                    + "LuckyRes"
                    + File.separator;

            File resultFile = new File(resultFileDir);
            if (resultFile.exists()) {
                String lockFilePath = resultFileDir + "LuckyLock";
                filePath = lockFilePath;
                File lockFile = new File(lockFilePath);
                lockFile.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

}
