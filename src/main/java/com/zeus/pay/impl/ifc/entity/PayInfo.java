/*
 * Pay request handed to the channel plug-in: the Zeus order id, an extension, the channel's order
 * id and the game's PayParams.
 */
package com.zeus.pay.impl.ifc.entity;

public class PayInfo {
    private String zeusOrderId;
    private String extension;
    private String channelOrderId;
    /**
     * Null unless set; the example sets it before calling pay.
     */
    private PayParams payParams;

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public PayParams getPayParams() {
        return payParams;
    }

    public void setPayParams(PayParams payParams) {
        this.payParams = payParams;
    }
}
