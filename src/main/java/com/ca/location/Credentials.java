package com.ca.location;

/**
 * App credentials passed to the SDK start-up (ContactSyncManager.initialize), which stores them as
 * the app details sent with login.
 */
public class Credentials {
    private final String appId;
    private final String appKey;
    private final String appSecret;

    public Credentials(String appId, String appKey, String appSecret) {
        this.appId = appId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
