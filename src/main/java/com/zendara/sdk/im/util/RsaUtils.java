/*
 * RSA with PKCS#1 padding under a Base64-encoded X.509 public key. decrypt Base64-decodes its
 * input and recovers UTF-8 text produced with the matching private key. encrypt turns the input
 * bytes into cipher bytes encoded by ByteEncoder. Both return null for a null key or on any
 * exception, so callers test for null instead of catching.
 */
package com.zendara.sdk.im.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.interlaken.common.util.ByteEncoder;

public class RsaUtils {
	public static String decrypt(String input, String key) {
		String decrypted = null;
		try {
			if (key != null) {
				// Flag 0 is Base64.DEFAULT; malformed input throws here and the method returns
				// null.
				byte[] encryptedBytes = Base64.decode(input, 0);

				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				byte[] keybytes = Base64.decode(key, 0);
				RSAPublicKey publicKey = (RSAPublicKey) keyFactory
						.generatePublic(new X509EncodedKeySpec(keybytes));
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.DECRYPT_MODE, publicKey);
				byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
				decrypted = new String(decryptedBytes, "utf-8");
			}
		} catch (Exception e) {
		}
		return decrypted;
	}
	
	public static String encrypt(String input, String key) {
		String output = null;
		try {
			if (key != null) {
				KeyFactory keyFactory = KeyFactory.getInstance("RSA");
				byte[] keybytes = Base64.decode(key, 0);
				RSAPublicKey publicKey = (RSAPublicKey) keyFactory
						.generatePublic(new X509EncodedKeySpec(keybytes));
				Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
				cipher.init(Cipher.ENCRYPT_MODE, publicKey);
				byte[] decryptedBytes = cipher.doFinal(input.getBytes());
				output = ByteEncoder
						.encode(decryptedBytes);
			}
		} catch (Exception e) {
		}
		return output;
	}
}
