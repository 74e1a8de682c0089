/*
 * Lazily created singleton giving the SDK's current activity, read on each call from
 * ActivityLifecycleManager, so it holds no state of its own.
 */
package com.zeus.core.api;

import android.app.Activity;

import com.zeus.core.impl.ActivityLifecycleManager;

public class ZeusPlatform {
    private static ZeusPlatform sInstance;

    public static ZeusPlatform getInstance() {
        if (sInstance == null) {
            synchronized (ZeusPlatform.class) {
                if (sInstance == null) {
                    sInstance = new ZeusPlatform();
                }
            }
        }
        return sInstance;
    }

    /**
     * 当前的Activity
     */
    public Activity getActivity() {
        // Null until an activity has been created.
        return ActivityLifecycleManager.getInstance().getActivity();
    }
}
