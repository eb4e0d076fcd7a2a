package com.evlavik.megadateapp.premiumActivities.skulist.row;

import com.android.billingclient.api.BillingClient;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of the one-time products: the coin package, consumed after purchase so it can be bought
 * again.
 */
public class InAppDelegate extends UiManagingDelegate {

    public static final List<String> SKUS = Arrays.asList("com.evlavik.megadating.4.extrapaket50");

    public InAppDelegate(BillingProvider billingProvider) {
        super(billingProvider);
    }

    @Override
    public String getType() {
        return BillingClient.SkuType.INAPP;
    }
}
