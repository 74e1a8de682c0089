/*
 * Stand-in for vivo's union SDK (a sign-in and billing service that can't be had here), see README.md.
 */
package com.vivo.unionsdk.open;

public class VivoPayInfo {
    private String mAppId;
    private String mCpOrderNo;
    private String mProductName;
    private String mProductDesc;
    private String mOrderAmount;
    private String mVivoSignature;
    private String mExtUid;
    private String mNotifyUrl;
    private String mExtInfo;

    public String getAppId() { return mAppId; }
    public String getCpOrderNo() { return mCpOrderNo; }
    public String getProductName() { return mProductName; }
    public String getProductDesc() { return mProductDesc; }
    public String getOrderAmount() { return mOrderAmount; }
    public String getVivoSignature() { return mVivoSignature; }
    public String getExtUid() { return mExtUid; }
    public String getNotifyUrl() { return mNotifyUrl; }
    public String getExtInfo() { return mExtInfo; }

    public static class Builder {
        private final VivoPayInfo mInfo = new VivoPayInfo();

        public Builder setAppId(String appId) { mInfo.mAppId = appId; return this; }
        public Builder setCpOrderNo(String cpOrderNo) { mInfo.mCpOrderNo = cpOrderNo; return this; }
        public Builder setProductName(String productName) { mInfo.mProductName = productName; return this; }
        public Builder setProductDesc(String productDesc) { mInfo.mProductDesc = productDesc; return this; }
        public Builder setOrderAmount(String orderAmount) { mInfo.mOrderAmount = orderAmount; return this; }
        public Builder setVivoSignature(String signature) { mInfo.mVivoSignature = signature; return this; }
        public Builder setExtUid(String extUid) { mInfo.mExtUid = extUid; return this; }
        public Builder setNotifyUrl(String notifyUrl) { mInfo.mNotifyUrl = notifyUrl; return this; }
        public Builder setExtInfo(String extInfo) { mInfo.mExtInfo = extInfo; return this; }

        public VivoPayInfo build() {
            return mInfo;
        }
    }
}
