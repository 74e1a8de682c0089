/*
 * Process and app helpers: whether this is the app's main process, ending the app, and reading
 * another package's version code.
 */
package com.zeus.core.impl.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import com.zeus.core.api.ZeusPlatform;
import com.zeus.log.api.LogUtils;

import java.util.List;

public class AppUtils {
    private static final String TAG = AppUtils.class.getName();

    public static boolean isMainProcess(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager == null ? null : activityManager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.pid == Process.myPid()) {
                    // The main process is the one named exactly after the package, e.g. a process
                    // named com.a.game:push gives false.
                    return context.getPackageName().equals(processInfo.processName);
                }
            }
        }
        // Also false when the process list is unavailable or this pid is not in it.
        return false;
    }

    /**
     * 结束当前Activity和进程
     */
    public static void exitApp() {
        LogUtils.i(TAG, "[exitApp] ");
        Activity activity = ZeusPlatform.getInstance().getActivity();
        // With no tracked activity, only the process is killed.
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }

    public static long getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 when the package is not installed.
            return 0;
        }
    }
}
