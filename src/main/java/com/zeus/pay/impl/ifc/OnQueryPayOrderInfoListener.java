/*
 * Reports an order query's outcome: the pay results found, or failure with a code and message.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.pay.impl.ifc.entity.ChannelPayResult;

import java.util.List;

public interface OnQueryPayOrderInfoListener {
    void onQuerySuccess(List<ChannelPayResult> channelPayResults);

    void onQueryFailed(int code, String msg);
}
