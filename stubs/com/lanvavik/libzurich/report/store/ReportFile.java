// Stand-in for the offer SDK (libzurich): a stored report file (no file when the path is empty).
package com.lanvavik.libzurich.report.store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.interlaken.common.utils.FileUtils;

public class ReportFile {
    public final File file;

    public ReportFile(String path) {
        file = path == null || path.length() == 0 ? null : new File(path);
    }

    /** The file's text, or null when it can't be read. */
    public String read() {
        if (file == null) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                FileUtils.copy(in, out);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
