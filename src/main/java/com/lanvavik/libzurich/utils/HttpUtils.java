/*
 * Decides whether an HTTP response body is gzip-compressed, reading the entity's content encoding
 * first and then the response's own headers.
 */
package com.lanvavik.libzurich.utils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class HttpUtils {

    /** True when the response body is gzip-compressed (Content-Encoding: gzip). */
    public static boolean isGzipEncoded(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding == null) {
            // Falls back to the response header when there is no entity or the entity carries no
            // encoding.
            encoding = response.getFirstHeader("Content-Encoding");
        }
        return encoding != null && encoding.getValue() != null
                && encoding.getValue().toLowerCase().contains("gzip");
    }
}
