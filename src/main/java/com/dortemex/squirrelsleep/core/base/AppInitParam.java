/*
 * An immutable value holder: three startup keys are set once by the constructor and read back
 * unchanged through the getters. Nothing is checked, so null passes through.
 */
package com.dortemex.squirrelsleep.core.base;

/**
 * The keys BaseApp hands to the Umeng and Bugly SDKs when the app starts.
 */
public final class AppInitParam {
    private final String umengAppKey;
    private final String umengChannel;
    private final String buglyAppId;

    public AppInitParam(String umengAppKey, String umengChannel, String buglyAppId) {
        this.umengAppKey = umengAppKey;
        this.umengChannel = umengChannel;
        this.buglyAppId = buglyAppId;
    }

    public String getUmengAppKey() {
        return umengAppKey;
    }

    public String getUmengChannel() {
        return umengChannel;
    }

    public String getBuglyAppId() {
        return buglyAppId;
    }
}
