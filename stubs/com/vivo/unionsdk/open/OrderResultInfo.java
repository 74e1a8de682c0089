/*
 * Stand-in for vivo's union SDK (a sign-in and billing service that can't be had here), see README.md.
 */
package com.vivo.unionsdk.open;

public class OrderResultInfo {
    private final String mTransNo;
    private final String mCpOrderNumber;

    OrderResultInfo(String transNo, String cpOrderNumber) {
        mTransNo = transNo;
        mCpOrderNumber = cpOrderNumber;
    }

    /** vivo's order number, null while the order is unpaid */
    public String getTransNo() {
        return mTransNo;
    }

    public String getCpOrderNumber() {
        return mCpOrderNumber;
    }
}
