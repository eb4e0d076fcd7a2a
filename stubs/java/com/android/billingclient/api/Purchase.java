// Stand-in for Google Play Billing Library's Purchase: a paid purchase as the store reports it.
package com.android.billingclient.api;

public class Purchase {
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final String mPurchaseToken;

    /**
     * Takes its fields directly, while the library's public constructor reads them from the
     * purchase JSON and its signature.
     */
    Purchase(String orderId, String packageName, String sku, long purchaseTime, String purchaseToken) {
        mOrderId = orderId;
        mPackageName = packageName;
        mSku = sku;
        mPurchaseTime = purchaseTime;
        mPurchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }
}
