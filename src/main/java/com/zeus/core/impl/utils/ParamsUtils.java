/*
 * Reads one SDK param from the application's meta-data on each call through ZeusSDK's context, so
 * ZeusSDK.init must have run.
 */
package com.zeus.core.impl.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.zeus.core.impl.ZeusSDK;
import com.zeus.log.api.LogUtils;

/**
 * 游戏的SDK参数，配置在AndroidManifest的meta-data里
 */
public class ParamsUtils {
    private static final String TAG = ParamsUtils.class.getName();

    public static String getString(String key) {
        Context context = ZeusSDK.getInstance().getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // No meta-data at all and an absent key both give null.
            Object value = metaData == null ? null : metaData.get(key);
            if (value != null) {
                // Non-string values come back as text, e.g. an integer 5 gives "5".
                return String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e(TAG, "Exception", e);
        }
        return null;
    }
}
