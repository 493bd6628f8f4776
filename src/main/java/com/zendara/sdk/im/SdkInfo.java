/*
 * Parses the configured version code string; non-numeric text throws NumberFormatException.
 */
package com.zendara.sdk.im;

public class SdkInfo {
    public static class VersionInfo {
        public static int getVersionCode() {
            return Integer.parseInt(ImSdk.getConfig().getVersionCodeString());
        }
    }
}
