/*
 * Loads a named properties file once at construction and answers lookups from it. If loading
 * fails, the exception is swallowed and keys that were not read come back null.
 */
package com.welroro.locker.settings;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

import org.interlaken.common.c.f;
import org.interlaken.common.c.l;

public class PropertiesConfig {

	protected final Properties properties = new Properties();
	
	protected PropertiesConfig(Context context, String propertiesFile) {
		load(context, propertiesFile);
	}
	private void load(Context context, String propertiesFile) {
		InputStream is = null;
		try {
			is = f.a(context, propertiesFile);
			properties.load(is);
		} catch (Exception e) {
		} finally {
			l.a(is);
		}
	}
	
	public String getProperty(String key) {
		return properties.getProperty(key);
	}
	
	// Picks one of the numbered keys keyPrefix1..keyPrefix<maxSeq> based on the current time
	protected String getRandomizedProperty(String keyPrefix, int maxSeq) {
		// The parentheses make the arithmetic happen before string concatenation. With maxSeq 2
		// and a time ending in 7, 7 % 2 + 1 gives 2, so the key is "api.host2". With maxSeq 1 the
		// suffix is always 1.
		String key = keyPrefix + (System.currentTimeMillis() % maxSeq + 1);
		return getProperty(key);
	}
	
}
