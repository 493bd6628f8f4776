/*
 * Reports memory and storage figures in bytes: RAM from the /proc/meminfo text, and free space
 * from StatFs on the data directory and, when mounted, on external storage. Failures give 0
 * instead of an exception.
 */
package com.lanvavik.libzurich.utils;

import android.os.Environment;
import android.os.StatFs;

import org.interlaken.common.utils.IoUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtils {

    /** {available, total} RAM in bytes from /proc/meminfo; zeros when it can't be read. */
    public static long[] getMemoryInfo() {
        long[] info = new long[2];
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader("/proc/meminfo"));
            String line;
            while ((line = in.readLine()) != null) {
                // Both keys are checked on every line, because their order in the file is not
                // relied on; a key the file lacks leaves its slot at 0.
                if (line.startsWith("MemAvailable:")) {
                    // The values are in kB, so 16301460 kB gives 16692695040 bytes.
                    info[0] = kiloBytes(line) * 1024;
                } else if (line.startsWith("MemTotal:")) {
                    info[1] = kiloBytes(line) * 1024;
                }
            }
        } catch (Exception e) {
            // Whatever was read so far stays.
        } finally {
            IoUtils.closeQuietly(in);
        }
        return info;
    }

    /** "MemTotal:   16301460 kB" gives 16301460. */
    private static long kiloBytes(String line) {
        return Long.parseLong(line.replaceAll("[^0-9]", ""));
    }

    public static long getInternalFreeBytes() {
        return freeBytes(Environment.getDataDirectory().getPath());
    }

    /** 0 when no external storage is mounted. */
    public static long getExternalFreeBytes() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return freeBytes(Environment.getExternalStorageDirectory().getPath());
    }

    private static long freeBytes(String path) {
        try {
            // getAvailableBytes counts only the space this app can use, not blocks the system
            // keeps in reserve.
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
