// Stand-in for Google Play Billing Library's PurchasesUpdatedListener: the end of a purchase
// flow, with the purchases made (null when none was paid).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
