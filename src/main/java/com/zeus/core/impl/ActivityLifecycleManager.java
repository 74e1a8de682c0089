/*
 * Singleton that ZeusSDK.init registers as the application's lifecycle callbacks: it remembers the
 * most recently created or resumed activity and forwards create, resume and pause to every added
 * adapter in the order they were added. Start, stop and save-state events are ignored.
 */
package com.zeus.core.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zeus.core.impl.base.lifecycle.ActivityLifecycleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪应用的Activity，并把生命周期转给监听者
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static ActivityLifecycleManager sInstance;

    /**
     * Listeners stay for the life of the process; none is ever removed, and adding one twice makes
     * it called twice.
     */
    private final List<ActivityLifecycleAdapter> mListeners = new ArrayList<>();
    private Activity mActivity;

    public static ActivityLifecycleManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityLifecycleManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityLifecycleManager();
                }
            }
        }
        return sInstance;
    }

    public void addActivityLifecycleListener(ActivityLifecycleAdapter listener) {
        mListeners.add(listener);
    }

    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onCreate(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resume also updates the current activity, so going back to an earlier activity makes it
        // current again.
        mActivity = activity;
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityLifecycleAdapter listener : mListeners) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only when the destroyed activity is the current one, e.g. finishing
        // a background activity keeps the foreground one.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
