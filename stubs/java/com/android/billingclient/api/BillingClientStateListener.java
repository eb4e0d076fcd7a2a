// Stand-in for Google Play Billing Library's BillingClientStateListener: told when the
// connection to the store is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);
}
