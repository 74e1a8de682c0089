/*
 * Base for the SDK's Robolectric tests. Before each test it clears the singletons by reflection,
 * puts the vivo params into the application's meta-data and initialises ZeusSDK, so every test
 * starts with no tracked activity, no features and no plug-in. Subclasses call startVivo for a
 * started game, restartProcess for a new process that keeps the cache, and runMainLooperFor to run
 * delayed main-thread work.
 */
package com.zeus;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zeus.core.impl.ActivityLifecycleManager;
import com.zeus.core.impl.ZeusSDK;
import com.zeus.user.impl.core.UserFeatureManager;
import com.zeus.vivo.VivoSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts each test as a new game process: the SDK's singletons and the vivo stand-in are new, and
 * the application's meta-data holds the vivo params.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ZeusTestBase {
    /**
     * Held here as well as in the meta-data as Vivo_AppKey.
     */
    protected static final String APP_KEY = "test-app-key";

    protected Application mApplication;
    /**
     * Kept so a test can add params after setup; the package info holds this same Bundle, so later
     * puts are seen by ParamsUtils.
     */
    protected Bundle mMetaData;

    @Before
    public void startProcess() throws Exception {
        // Clears VivoUnionSDK as well, which restartProcess does not.
        resetSingletons(VivoUnionSDK.class);
        mApplication = RuntimeEnvironment.getApplication();
        mMetaData = new Bundle();
        mMetaData.putString("Vivo_CpID", "test-cp-id");
        mMetaData.putString("Vivo_AppID", "test-app-id");
        mMetaData.putString("Vivo_AppKey", APP_KEY);
        mMetaData.putString("Zeus_NotifyUrl", "http://localhost/notify");
        shadowOf(mApplication.getPackageManager()).getInternalMutablePackageInfo(mApplication.getPackageName())
                .applicationInfo.metaData = mMetaData;
        ZeusSDK.getInstance().init(mApplication);
    }

    /** A new process of the game: vivo's side (the stand-in) and the stored cache stay. */
    protected void restartProcess() throws Exception {
        resetSingletons();
        ZeusSDK.getInstance().init(mApplication);
    }

    private static void resetSingletons(Class<?>... more) throws Exception {
        Class<?>[] singletons = {VivoSDK.class, ZeusSDK.class, ActivityLifecycleManager.class, UserFeatureManager.class};
        for (Class<?>[] classes : new Class<?>[][]{singletons, more}) {
            for (Class<?> singleton : classes) {
                // Each listed class must have a static field named sInstance, or getDeclaredField
                // throws.
                Field field = singleton.getDeclaredField("sInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }

    /** The game's start: consent recorded, the vivo plug-in started, an activity opened. */
    protected Activity startVivo() {
        // Consent is saved before the plug-in starts.
        ZeusSDK.getInstance().setAgreePrivacyPolicy(true);
        VivoSDK.getInstance().init(mApplication);
        return openActivity();
    }

    protected static Activity openActivity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected static void runMainLooperFor(long ms) {
        // Advances the main looper's clock by ms, running delayed posts that fall due in that
        // time, such as those from runOnMainThread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
