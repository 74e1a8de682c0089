/*
 * Singleton key-value store backed by one private SharedPreferences file, opened afresh through
 * ZeusSDK's context on every call.
 */
package com.zeus.core.impl.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.zeus.core.impl.ZeusSDK;

/**
 * 本地缓存，重启后仍在
 */
public class ZeusCache {
    private static final String PREF_NAME = "zeus_cache";
    private static ZeusCache sInstance;

    public static ZeusCache getInstance() {
        if (sInstance == null) {
            synchronized (ZeusCache.class) {
                if (sInstance == null) {
                    sInstance = new ZeusCache();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences getPreferences() {
        // Needs ZeusSDK.init to have stored the context first.
        return ZeusSDK.getInstance().getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Null when the key was never saved.
        return getPreferences().getString(key, null);
    }

    public void saveString(String key, String value) {
        // apply writes to disk in the background, but a getString right after already sees the new
        // value in memory.
        getPreferences().edit().putString(key, value).apply();
    }
}
