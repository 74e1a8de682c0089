/*
 * Logs one pay event at info level with the platform, event, Zeus order id and raw result JSON.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.log.api.LogUtils;
import com.zeus.pay.impl.ifc.entity.PayInfo;

/**
 * 渠道支付事件，写入SDK日志
 */
public class ChannelPayAnalytics {
    private static final String TAG = ChannelPayAnalytics.class.getName();

    public static void payAnalytics(String payPlatform, String event, PayInfo payInfo, String resultJson) {
        // payInfo must not be null.
        LogUtils.i(TAG, "[pay analytics] platform=" + payPlatform + ", event=" + event
                + ", zeusOrderId=" + payInfo.getZeusOrderId() + ", result=" + resultJson);
    }
}
