package com.zendara.sdk.im.request;

import android.text.TextUtils;

import com.zendara.sdk.im.core.request.codec.DeflateCodec;
import com.zendara.sdk.im.core.request.codec.GzipCodec;

/**
 * Content encoding (gzip or deflate) of request and response bodies.
 * <pre>
 * REQUEST
 *		byte[] body = getBody();
 *		if (body encoding is set) {
 *			body = ContentEncoding#getInstance(body encoding)#encode(body);
 *		}
 * RESPONSE
 * 		if (Content-Encoding header is set) {
 * 			result = new String(ContentEncoding#getInstance(Content-Encoding header)#decode(content), getCharset())
 *		} else {
 *			result = new String(content, getCharset())
 * 		}
 * </pre>
 */
public class ContentEncoding {

    public static interface Codec {

        byte[] compress(byte[] raw);

        byte[] decompress(byte[] raw);
    }

    private static ContentEncoding instance = null;

    private String encoding;

    Codec codec;

    public ContentEncoding() {
    }

    /**
     * Only "deflate" and "gzip" get a codec, and the names are compared ignoring case.
     */
    private ContentEncoding(String encoding) {
        if (!TextUtils.isEmpty(encoding)) {
            this.encoding = encoding.trim();
            if ("deflate".equalsIgnoreCase(this.encoding)) {
                codec = new DeflateCodec();
            } else if ("gzip".equalsIgnoreCase(this.encoding)) {
                codec = new GzipCodec();
            }
        }
    }

    public static final ContentEncoding getInstance(String encoding) {
        ContentEncoding result = instance;
        if (result == null || !TextUtils.equals(result.encoding, encoding == null ? null : encoding.trim())) {
            result = new ContentEncoding(encoding);
            instance = result;
        }
        return result;
    }

    /**
     * Returns null, not the raw bytes, when no encoding was given.
     */
    public byte[] encode(byte[] raw) {
        if (TextUtils.isEmpty(encoding)) {
            return null;
        }
        return codec.compress(raw);
    }

    public byte[] decode(byte[] cooked) {
        if (TextUtils.isEmpty(encoding)) {
            return null;
        }
        return codec.decompress(cooked);
    }

    /**
     * Lists the two names the constructor maps to a codec.
     */
    public static String getSupportedEncodings() {
        return "gzip,deflate";
    }
}
