/*
 * Writes an SDK debug event to the info log under this class's name as [type][result] msg, e.g.
 * [PAY_PLAT][OK] paid.
 */
package com.zeus.core.impl;

import com.zeus.core.impl.base.LogResult;
import com.zeus.core.impl.base.LogType;
import com.zeus.log.api.LogUtils;

public class DebugLogManager {
    private static final String TAG = DebugLogManager.class.getName();

    public static void log(LogType type, LogResult result, String msg) {
        LogUtils.i(TAG, "[" + type + "][" + result + "] " + msg);
    }
}
