package com.android.billingclient.api;

/** Test side of the billing stand-in: makes its purchase flows end paid, and tells what it still owns. */
public final class StoreForTests {
    private StoreForTests() {
    }

    public static void answerPaid(boolean paid) {
        BillingClient.setPaidForTests(paid);
        BillingClient.sOwned.clear();
    }

    /** One-time purchases not yet consumed. */
    public static int unconsumed() {
        return BillingClient.sOwned.size();
    }
}
