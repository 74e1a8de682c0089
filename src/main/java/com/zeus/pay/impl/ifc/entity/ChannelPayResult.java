/*
 * Data holder for one completed channel payment, handed to the game through OnChannelPayListener
 * and OnQueryPayOrderInfoListener; fastjson serialises it through these getters.
 */
package com.zeus.pay.impl.ifc.entity;

public class ChannelPayResult {
    /**
     * orderId, price, productId, productName and developerPayload carry the same names as in
     * PayParams, and zeusOrderId and channelOrderId the same names as in PayInfo.
     */
    private String orderId;
    private String zeusOrderId;
    private String channelOrderId;
    /**
     * Price is kept as an int with no unit in this class; PayParams states its price in fen.
     */
    private int price;
    private String productId;
    private String productName;
    private String developerPayload;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getZeusOrderId() {
        return zeusOrderId;
    }

    public void setZeusOrderId(String zeusOrderId) {
        this.zeusOrderId = zeusOrderId;
    }

    public String getChannelOrderId() {
        return channelOrderId;
    }

    public void setChannelOrderId(String channelOrderId) {
        this.channelOrderId = channelOrderId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
