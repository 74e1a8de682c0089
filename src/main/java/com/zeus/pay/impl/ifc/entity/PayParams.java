/*
 * The game's side of a pay request, held inside PayInfo; the caller sets every field and nothing
 * here checks them.
 */
package com.zeus.pay.impl.ifc.entity;

/**
 * 游戏的支付参数，价格单位为分
 */
public class PayParams {
    private String orderId;
    private String productId;
    private String productName;
    private String productDesc;
    /**
     * An int in fen, e.g. 600 fen is 6.00 yuan.
     */
    private int price;
    /**
     * Opaque text the game sets, e.g. payload-1 in the example.
     */
    private String developerPayload;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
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

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
