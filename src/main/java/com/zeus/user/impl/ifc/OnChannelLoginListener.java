/*
 * Receives the channel user once a channel login succeeds; it has no failure callback.
 */
package com.zeus.user.impl.ifc;

import com.zeus.user.impl.ifc.entity.ChannelUserInfo;

public interface OnChannelLoginListener {
    void onLoginSuccess(ChannelUserInfo channelUserInfo);
}
