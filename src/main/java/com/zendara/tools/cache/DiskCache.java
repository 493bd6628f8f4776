package com.zendara.tools.cache;

import com.zendara.tools.common.cache.ResourceEntry;

import org.interlaken.common.util.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A bounded cache of files in one folder. Each key holds valueCount values, value i in the file
 * "<key>.<i>"; a key that is not a plain file name (letters, digits, '_', '-') is stored under its
 * MD5. An edit writes into a temporary file that commit puts in place; flush drops the least
 * recently written files until the folder fits maxSize.
 */
public class DiskCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;

    private DiskCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /** appVersion is not kept: entries stay valid across versions. */
    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize)
            throws IOException {
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        return new DiskCache(directory, valueCount, maxSize);
    }

    /** The file that holds value 0 of key (it may not exist yet). */
    public File getCacheFile(String key) {
        return new File(directory, fileName(key) + ".0");
    }

    /** The committed values of key, or null when nothing is stored under it. */
    public synchronized ResourceEntry get(String key) {
        String name = fileName(key);
        return new File(directory, name + ".0").isFile() ? new ResourceEntry(directory, name) : null;
    }

    public synchronized Editor edit(String key) {
        return new Editor(fileName(key));
    }

    public synchronized void flush() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        long size = 0;
        for (File f : files) {
            size += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private static String fileName(String key) {
        if (key != null && key.matches("[A-Za-z0-9_-]{1,120}")) {
            return key;
        }
        return Md5Utils.md5(String.valueOf(key));
    }

    public class Editor {
        private final String name;

        Editor(String name) {
            this.name = name;
        }

        private File temp(int index) {
            return new File(directory, name + "." + index + ".tmp");
        }

        public OutputStream newOutputStream(int index) throws IOException {
            if (index < 0 || index >= valueCount) {
                throw new IllegalArgumentException("value " + index + " of " + valueCount);
            }
            // The folder is made again if it was cleared while the cache was open.
            directory.mkdirs();
            return new FileOutputStream(temp(index));
        }

        /** Puts the written values in place of the old ones. */
        public void commit() throws IOException {
            synchronized (DiskCache.this) {
                for (int i = 0; i < valueCount; i++) {
                    File temp = temp(i);
                    File target = new File(directory, name + "." + i);
                    if (temp.exists() && !temp.renameTo(target)) {
                        throw new IOException("cannot write " + target);
                    }
                }
            }
        }

        /** Drops what was written; the old values stay. */
        public void abort() {
            for (int i = 0; i < valueCount; i++) {
                temp(i).delete();
            }
        }
    }
}
