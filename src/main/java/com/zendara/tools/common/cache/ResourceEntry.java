package com.zendara.tools.common.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The stored values of one key of the disk cache (com.zendara.tools.cache.DiskCache.get).
 */
public class ResourceEntry {
    private final File directory;
    private final String name;

    public ResourceEntry(File directory, String name) {
        this.directory = directory;
        this.name = name;
    }

    /** Reads value index; the caller closes the stream. */
    public InputStream getInputStream(int index) throws IOException {
        return new FileInputStream(new File(directory, name + "." + index));
    }
}
