/*
 * Implements the "gzip" codec for ContentEncoding using the GZIP streams. Empty input passes
 * through unchanged in both directions, so no gzip header is written for an empty body and an
 * empty response decodes to an empty array.
 */
package com.zendara.sdk.im.core.request.codec;

import com.zendara.sdk.im.request.ContentEncoding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec implements ContentEncoding.Codec {

    @Override
    public byte[] compress(byte[] raw) {
        if (raw.length == 0) {
            return raw;
        }
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(os);
            gos.write(raw);
            gos.finish();
            // An IOException here is ignored and whatever bytes reached the stream are returned.
            gos.close();
        } catch (final IOException ioe) {

        }
        return os.toByteArray();
    }

    @Override
    public byte[] decompress(byte[] cooked) {
        if (cooked.length == 0) {
            return cooked;
        }
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        final ByteArrayInputStream is = new ByteArrayInputStream(cooked);
        GZIPInputStream gis = null;
        try {
            gis = new GZIPInputStream(is);
            final byte[] buff = new byte[1024];
            // Reads until read returns -1; on an IOException, such as a bad header, the bytes read
            // so far are returned.
            for (int n = gis.read(buff); n >= 0; n = gis.read(buff)) {
                bos.write(buff, 0, n);
            }
        } catch (final IOException e) {

        } finally {
            if (gis != null) {
                try {
                    gis.close();
                } catch (final IOException ignored) {

                }
            }
        }
        return bos.toByteArray();
    }
}
