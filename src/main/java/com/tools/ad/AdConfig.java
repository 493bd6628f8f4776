/*
 * Holds one global, mutable flag that starts disabled.
 */
package com.tools.ad;

public class AdConfig
{
	public static boolean enabled = false;
}
