/*
 * Reports a channel payment's outcome: success with a result, cancel, or failure with a code and
 * message.
 */
package com.zeus.pay.impl.ifc;

import com.zeus.pay.impl.ifc.entity.ChannelPayResult;

public interface OnChannelPayListener {
    void onPaySuccess(ChannelPayResult channelPayResult);

    void onPayCancel();

    void onPayFailed(int code, String msg);
}
