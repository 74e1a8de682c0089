/*
 * Core singleton holding the application context, a main-thread handler, the manifest's requested
 * permissions and the player's real-name state. init must run first: the context it stores is what
 * ZeusCache and ParamsUtils use, and the handler is what runOnMainThread posts to. Consent is
 * persisted through ZeusCache, while real-name state and age live only in memory for this process.
 */
package com.zeus.core.impl;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.zeus.core.impl.cache.ZeusCache;
import com.zeus.core.impl.utils.ParamsUtils;
import com.zeus.log.api.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZeusSDK {
    private static final String TAG = ZeusSDK.class.getName();
    private static final String PREF_KEY_AGREE_PRIVACY_POLICY = "ZEUS_AGREE_PRIVACY_POLICY";

    private static ZeusSDK sInstance;

    private Context mContext;
    private Handler mMainHandler;
    // 需要申请的权限，渠道可以去掉不需要的
    private final List<String> mPermissions = new ArrayList<>();
    /**
     * In memory only, so both reset to false and 0 in a new process.
     */
    private boolean mRealNameCertification;
    private int mPlayerAge;

    public static ZeusSDK getInstance() {
        if (sInstance == null) {
            synchronized (ZeusSDK.class) {
                if (sInstance == null) {
                    sInstance = new ZeusSDK();
                }
            }
        }
        return sInstance;
    }

    public void init(Application application) {
        LogUtils.i(TAG, "[zeus sdk init] ");
        mContext = application;
        mMainHandler = new Handler(Looper.getMainLooper());
        try {
            PackageInfo packageInfo = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares none, and the list then
            // stays empty.
            if (packageInfo.requestedPermissions != null) {
                // Calling init twice appends the same permissions again.
                mPermissions.addAll(Arrays.asList(packageInfo.requestedPermissions));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Exception", e);
        }
        // Registration here is why activities created after init are tracked; ones created earlier
        // are not.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
    }

    public Context getContext() {
        return mContext;
    }

    public void removePermission(String permission) {
        mPermissions.remove(permission);
    }

    public boolean isAgreePrivacyPolicy() {
        // Comparing from the literal is null-safe: with nothing saved yet getString gives null and
        // the result is false.
        return "true".equals(ZeusCache.getInstance().getString(PREF_KEY_AGREE_PRIVACY_POLICY));
    }

    public void setAgreePrivacyPolicy(boolean agree) {
        ZeusCache.getInstance().saveString(PREF_KEY_AGREE_PRIVACY_POLICY, String.valueOf(agree));
    }

    public void runOnMainThread(Runnable runnable, long delayMs) {
        // Requires init, which creates the handler.
        mMainHandler.postDelayed(runnable, delayMs);
    }

    public boolean isRealNameCertification() {
        return mRealNameCertification;
    }

    public void setRealNameCertification(boolean realNameCertification) {
        mRealNameCertification = realNameCertification;
    }

    public int getPlayerAge() {
        return mPlayerAge;
    }

    public void setPlayerAge(int playerAge) {
        mPlayerAge = playerAge;
    }

    public String getNotifyUrl() {
        return ParamsUtils.getString("Zeus_NotifyUrl");
    }

    public String getGameName() {
        return ParamsUtils.getString("Zeus_GameName");
    }

    /**
     * 是否分包，分包时不按渠道打开商店
     */
    public boolean isNeedPackage() {
        // parseBoolean yields false for a missing key (null) and for any text other than a
        // case-insensitive true.
        return Boolean.parseBoolean(ParamsUtils.getString("Zeus_NeedPackage"));
    }
}
