/*
 * Turns billing events from BillingManager into state and into UI calls on the purchase Activity.
 * The inner UpdateListener is handed to BillingManager. Setup completion is forwarded to the
 * activity. Each updated purchase is matched by product id, either setting the subscription flag
 * or starting consumption. Both purchase updates and consumption results end with showRefreshedUi.
 */
package com.evlavik.megadateapp.premiumActivities;

import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingManager;

import java.util.List;

public class MainViewController {
    private static final String TAG = "MainViewController";

    // Member variables
    private boolean mPremiumMonthly;
    private final UpdateListener mUpdateListener = new UpdateListener();
    private Activity mActivity;
    public MainViewController(Activity activity) {
        mActivity = activity;
    }

    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    public boolean isPremiumMonthlySubscribed() {
        return mPremiumMonthly;
    }
    /**
     * Listener for billing setup, consumption results and purchase updates
     */
    class UpdateListener implements BillingManager.BillingUpdatesListener {
        @Override
        public void onBillingClientSetupFinished() {
            mActivity.onBillingManagerSetupFinished();
        }

        @Override
        public void onConsumeFinished(String token, int result) {
            Log.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result);

            // 0 is the Play Billing OK response code; other codes are only logged, and the UI is
            // refreshed in either case.
            if (result == 0) {
                Log.d(TAG, "Consumption successful. Provisioning.");
            }
            mActivity.showRefreshedUi();
            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Several purchases can arrive in one update and each is handled in turn; ids that
            // match no case are ignored. showRefreshedUi runs once after the loop, even for an
            // empty list.
            for (Purchase purchase : purchases) {
                switch (purchase.getSku()) {
                    case "com.evlavik.megadating.2.subscription.monthly":
                        mPremiumMonthly = true;
                        break;
                    case "com.evlavik.megadating.3.subscription.vip.monthly":
                        mPremiumMonthly = true;
                        break;
                    case "com.evlavik.megadating.4.extrapaket50":
                        // The extra package is consumed so that it can be bought again; the
                        // outcome comes back through onConsumeFinished.
                        mActivity.getBillingManager().consumeAsync(purchase.getPurchaseToken());
                        break;
                    case "com.evlavik.megadating.1.subscription.weekly":
                        mPremiumMonthly = true;
                        break;
                    // Google Play's reserved test product id; consumption is requested with the
                    // fixed string below rather than with the token read on the previous line.
                    case "android.test.purchased":
                        Log.d(TAG, "We have a test.");
                        purchase.getPurchaseToken();
                        mActivity.getBillingManager().consumeAsync("inapp:com.evlavik.megadate:android.test" +
                                ".purchased");
                        break;
                }
            }
            mActivity.showRefreshedUi();
        }
    }
}
