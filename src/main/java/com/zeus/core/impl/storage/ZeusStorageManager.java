/*
 * Read-only singleton view of stored SDK config that takes each value straight from ZeusCache; the
 * tests save taptap_app_id there and expect the store links to use it.
 */
package com.zeus.core.impl.storage;

import com.zeus.core.impl.cache.ZeusCache;

/**
 * SDK存储的配置，如taptap_app_id、bilibili_app_id
 */
public class ZeusStorageManager {
    private static ZeusStorageManager sInstance;

    public static ZeusStorageManager getInstance() {
        if (sInstance == null) {
            synchronized (ZeusStorageManager.class) {
                if (sInstance == null) {
                    sInstance = new ZeusStorageManager();
                }
            }
        }
        return sInstance;
    }

    public String getString(String key) {
        // Null when the key was never saved.
        return ZeusCache.getInstance().getString(key);
    }
}
