/*
 * Holds an exclusive java.nio file lock on an existing file through a RandomAccessFile, its
 * channel and the lock, all kept in fields between calls. tryLock opens and locks the file, and
 * unlock releases and closes all three and then nulls them, so each successful tryLock should be
 * paired with unlock on the same instance.
 */
package com.lanvavik.launcher.newlucky.check;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLocker {

    FileLock lock = null;
    RandomAccessFile file = null;
    FileChannel channel = null;

    /**
     * Returns false for a null or empty path, or for a file that does not exist, and never creates
     * the file. channel.lock() blocks until the lock is granted. Any failure undoes the partial
     * opening through unlock.
     */
    public boolean tryLock(String filePath) {
        boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            File lockFile = new File(filePath);
            try {
                if (lockFile.exists()) {
                    file = new RandomAccessFile(lockFile, "rw");
                    channel = file.getChannel();
                    lock = channel.lock();

                    if (lock != null) {
                        result = true;
                    }
                }
            } catch (Exception e) {
                unlock();
            }
        }
        return result;
    }

    public void unlock() {
        if (lock != null && lock.isValid()) {
            try {
                lock.release();
            } catch (Exception e) {

            }
        }

        if (channel != null) {
            try {
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Nulling the fields lets the same instance lock again, and it makes a second unlock do
        // nothing.
        file = null;
        channel = null;
        lock = null;
    }


}
