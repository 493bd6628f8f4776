// Stand-in for the maker's common library (org.interlaken): the codec for request bodies. Callers
// send URLEncode(encode(encrypt(plain, KeyProvider.getKey()))). encrypt is AES/CBC/PKCS5Padding
// with the first 16 bytes of SHA-256(key) as the secret and a 16-byte IV placed before the
// cipher text. The IV is derived from the key and the text, so a text always encrypts the same way:
// the app's signed requests encrypt their body twice (once to sign it, once to send it). Its
// result is a byte string (one char per byte, ISO-8859-1). encode is Base64 of that byte string. A server reverses it with decrypt(decode(URLDecode(body)), key).
package org.interlaken.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TextCodec {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_SIZE = 16;

    public static String encrypt(String plain, String key) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(key.getBytes(StandardCharsets.UTF_8));
            sha.update((byte) 0);
            byte[] iv = Arrays.copyOf(sha.digest(plain.getBytes(StandardCharsets.UTF_8)), IV_SIZE);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secret(key), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, IV_SIZE + body.length);
            System.arraycopy(body, 0, out, IV_SIZE, body.length);
            return new String(out, StandardCharsets.ISO_8859_1);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses encrypt; throws IllegalArgumentException when the input was not made with key. */
    public static String decrypt(String encrypted, String key) {
        byte[] in = encrypted.getBytes(StandardCharsets.ISO_8859_1);
        if (in.length <= IV_SIZE) {
            throw new IllegalArgumentException("too short");
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secret(key), new IvParameterSpec(in, 0, IV_SIZE));
            byte[] plain = cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static String encode(String byteString) {
        return Base64.getEncoder().encodeToString(byteString.getBytes(StandardCharsets.ISO_8859_1));
    }

    public static String decode(String encoded) {
        return new String(Base64.getDecoder().decode(encoded.trim()), StandardCharsets.ISO_8859_1);
    }

    private static SecretKeySpec secret(String key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, 0, 16, "AES");
    }
}
