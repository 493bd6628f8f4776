package com.lanvavik.libzurich.utils;

import org.interlaken.common.utils.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's small store files: a first line "time ttl" (when the file was written and the time to
 * live the writer gave it, both in ms), then the text.
 */
public class FileUtils {

    /** Writes text with a header of the current time and ttl; false on an I/O error. */
    public static boolean writeString(File file, String text, long ttl) {
        Writer out = null;
        try {
            file.getParentFile().mkdirs();
            out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
            out.write(System.currentTimeMillis() + " " + ttl + "\n");
            out.write(text);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** The text after the header, or null when the file is missing or unreadable. */
    public static String readString(File file) {
        BufferedReader in = null;
        try {
            in = open(file);
            if (in.readLine() == null) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** {write time, ttl} from the header; {0, 0} when the file is missing or has no header. */
    public static long[] readProps(File file) {
        long[] props = new long[2];
        BufferedReader in = null;
        try {
            in = open(file);
            String[] parts = in.readLine().trim().split(" ");
            props[0] = Long.parseLong(parts[0]);
            props[1] = Long.parseLong(parts[1]);
        } catch (Exception e) {
            props[0] = 0;
            props[1] = 0;
        } finally {
            IoUtils.closeQuietly(in);
        }
        return props;
    }

    private static BufferedReader open(File file) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
    }
}
