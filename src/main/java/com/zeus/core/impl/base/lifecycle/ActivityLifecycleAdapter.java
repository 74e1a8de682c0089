/*
 * Listener base with empty lifecycle hooks; subclasses override only the ones they need.
 */
package com.zeus.core.impl.base.lifecycle;

import android.app.Activity;

public class ActivityLifecycleAdapter {

    public void onCreate(Activity activity) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
