/*
 * CRC-32 of the bytes as a non-negative long, or -1 when the update throws, as on null input.
 */
package com.zendara.sdk.im.util;

import java.util.zip.CRC32;

public class Crc32Utils {
	public static long checksum(byte[] input) {
		try {
			CRC32 crc = new CRC32();
			crc.update(input);
			return crc.getValue();
		} catch (Exception e) {
			return -1;
		}
	}
}
