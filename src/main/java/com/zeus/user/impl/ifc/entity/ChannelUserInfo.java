/*
 * Data holder for the user a channel login returns, passed to OnChannelLoginListener; the example
 * prints it as fastjson text.
 */
package com.zeus.user.impl.ifc.entity;

public class ChannelUserInfo {
    private String channelName;
    private String channelUserId;
    private String channelUserName;
    /**
     * Kept as a single string; nothing in this class parses it.
     */
    private String channelExtraInfo;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelUserId() {
        return channelUserId;
    }

    public void setChannelUserId(String channelUserId) {
        this.channelUserId = channelUserId;
    }

    public String getChannelUserName() {
        return channelUserName;
    }

    public void setChannelUserName(String channelUserName) {
        this.channelUserName = channelUserName;
    }

    public String getChannelExtraInfo() {
        return channelExtraInfo;
    }

    public void setChannelExtraInfo(String channelExtraInfo) {
        this.channelExtraInfo = channelExtraInfo;
    }
}
