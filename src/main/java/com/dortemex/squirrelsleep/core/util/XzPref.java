/*
 * Wraps MMKV's default store behind one eagerly created instance, reached through either get or
 * getInstance. Each typed getter passes its defaultValue to the matching MMKV decode call.
 */
package com.dortemex.squirrelsleep.core.util;

import com.tencent.mmkv.MMKV;

/**
 * The app's key-value preferences, kept in MMKV's default store. MMKV.initialize runs in
 * BaseApp.onCreate, so reads and writes work from then on.
 */
public final class XzPref {
    private static final XzPref instance = new XzPref();

    private XzPref() {
    }

    public static XzPref get() {
        return instance;
    }

    public static XzPref getInstance() {
        return instance;
    }

    /**
     * Fetched on every call rather than kept in a field: creating the instance doesn't touch MMKV,
     * and a call made before MMKV.initialize fails here.
     */
    private static MMKV mmkv() {
        return MMKV.defaultMMKV();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkv().decodeBool(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mmkv().encode(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return mmkv().decodeInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mmkv().encode(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return mmkv().decodeLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        mmkv().encode(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return mmkv().decodeFloat(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        mmkv().encode(key, value);
    }

    public double getDouble(String key, double defaultValue) {
        return mmkv().decodeDouble(key, defaultValue);
    }

    public void putDouble(String key, double value) {
        mmkv().encode(key, value);
    }

    public String getString(String key, String defaultValue) {
        // Returns defaultValue when the key has never been written or was removed.
        return mmkv().decodeString(key, defaultValue);
    }

    public void putString(String key, String value) {
        mmkv().encode(key, value);
    }

    public void remove(String key) {
        // Afterwards every getter returns its defaultValue for this key.
        mmkv().removeValueForKey(key);
    }
}
