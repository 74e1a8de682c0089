/*
 * Singleton map from a feature name to the action a channel registered for it. isSupport tells
 * whether a name was registered, and gameComment and gameUpdate run the action stored under those
 * names.
 */
package com.zeus.user.impl.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道声明支持的用户功能，如gameComment、gameUpdate
 */
public class UserFeatureManager {
    private static UserFeatureManager sInstance;

    private final Map<String, Runnable> mFeatures = new HashMap<>();

    public static UserFeatureManager getInstance() {
        if (sInstance == null) {
            synchronized (UserFeatureManager.class) {
                if (sInstance == null) {
                    sInstance = new UserFeatureManager();
                }
            }
        }
        return sInstance;
    }

    public void addFeature(String feature, Runnable action) {
        // A second add under the same name replaces the first action.
        mFeatures.put(feature, action);
    }

    public boolean isSupport(String feature) {
        return mFeatures.containsKey(feature);
    }

    public void gameComment() {
        // Throws NullPointerException when gameComment was never added, so check isSupport first.
        mFeatures.get("gameComment").run();
    }

    public void gameUpdate() {
        mFeatures.get("gameUpdate").run();
    }
}
