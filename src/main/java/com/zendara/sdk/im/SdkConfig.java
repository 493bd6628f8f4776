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
}
