/*
 * Implements the "deflate" codec for ContentEncoding with java.util.zip, writing and reading the
 * zlib-wrapped format that Deflater and Inflater use by default. Both directions work in 1024-byte
 * chunks into a growing output buffer and release the native zlib state with end() when done.
 */
package com.zendara.sdk.im.core.request.codec;

import com.zendara.sdk.im.request.ContentEncoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class DeflateCodec implements ContentEncoding.Codec {

    @Override
    public byte[] compress(byte[] raw) {
        final Deflater compressor = new Deflater();
        // Level 9, giving the smallest output at the highest cost.
        compressor.setLevel(Deflater.BEST_COMPRESSION);
        compressor.setInput(raw);
        compressor.finish();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream(raw.length);
        final byte buf[] = new byte[1024];
        // finish() was called above, so deflate keeps producing output until the whole input and
        // its trailer are written.
        while (!compressor.finished()) {
            final int count = compressor.deflate(buf);
            bos.write(buf, 0, count);
        }
        compressor.end();
        try {
            bos.close();
        } catch (final IOException e) {

        }
        return bos.toByteArray();
    }

    @Override
    public byte[] decompress(byte[] cooked) {
        final Inflater decompressor = new Inflater();
        decompressor.setInput(cooked);
        final ByteArrayOutputStream baos = new ByteArrayOutputStream(
                cooked.length);
        final byte buf[] = new byte[1024];
        while (!decompressor.finished()) {
            try {
                final int count = decompressor.inflate(buf);
                // stop on truncated input, it would never finish
                if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    break;
                }
                baos.write(buf, 0, count);
            } catch (final DataFormatException ex) {
                // Malformed data ends decoding; the bytes already inflated are returned, which is
                // an empty array when the input fails at once.
                break;
            }
        }
        decompressor.end();
        try {
            baos.close();
        } catch (final IOException e) {

        }
        return baos.toByteArray();
    }
}
