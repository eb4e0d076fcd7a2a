// Stand-in for Google Play Billing Library's SkuDetailsResponseListener: the store's product
// list for a query.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
