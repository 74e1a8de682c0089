/*
 * Logs a login event at info level, turning it into JSON through fastjson and LoginEvent's
 * getters.
 */
package com.zeus.user.impl.ifc;

import com.alibaba.fastjson.JSON;
import com.zeus.analytics.impl.ifc.entity.LoginEvent;
import com.zeus.log.api.LogUtils;

/**
 * 渠道登录事件，写入SDK日志
 */
public class ChannelLoginAnalytics {
    private static final String TAG = ChannelLoginAnalytics.class.getName();

    public static void loginAnalytics(LoginEvent loginEvent) {
        LogUtils.i(TAG, "[login analytics] " + JSON.toJSONString(loginEvent));
    }
}
