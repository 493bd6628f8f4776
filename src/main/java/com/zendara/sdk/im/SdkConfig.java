package com.zendara.sdk.im;

public interface SdkConfig {
    int getChannel();

    int getProtocolVersion();

    String getSdkId();

    /**
     * SdkInfo parses this with Integer.parseInt, so it must be a plain integer string.
     */
    String getVersionCodeString();

    String getVersionName();

    /** Mobile country code, or null when unknown. */
    String getMcc();

    String getAppId();

    String getAppVersion();

    int getClientType();

    int getAppCode();
}
