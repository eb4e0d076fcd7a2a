package com.evlavik.megadateapp.premiumActivities.skulist.row;

import com.android.billingclient.api.BillingClient;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Rows of the subscriptions: weekly, monthly and VIP monthly.
 */
public class SubscriptionsDelegate extends UiManagingDelegate {

    public static final List<String> SKUS = Arrays.asList(
            "com.evlavik.megadating.1.subscription.weekly",
            "com.evlavik.megadating.2.subscription.monthly",
            "com.evlavik.megadating.3.subscription.vip.monthly");

    public SubscriptionsDelegate(BillingProvider billingProvider) {
        super(billingProvider);
    }

    @Override
    public String getType() {
        return BillingClient.SkuType.SUBS;
    }
}
