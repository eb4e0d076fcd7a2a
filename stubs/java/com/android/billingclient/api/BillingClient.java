// Stand-in for Google Play Billing Library's com.android.billingclient.api.BillingClient: the
// device's store as the app's BillingManager talks to it. It ends every purchase flow unpaid
// (USER_CANCELED, no Purchase). Only test code can make it answer paid, through setPaidForTests.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Whether a purchase flow ends paid. Set by tests only; no main code calls the setter. */
    private static boolean sPaid = false;

    /** The store's one-time purchases not yet consumed, by purchase token. */
    static final Map<String, Purchase> sOwned = new HashMap<>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * For tests only (package-private: a test helper in this package calls it). With true, the
     * next purchase flows end paid and deliver a Purchase; with false (the default) they end
     * USER_CANCELED.
     */
    static void setPaidForTests(boolean paid) {
        sPaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    /** Drops the answers not yet delivered. */
    public void endConnection() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sPaid) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            });
            return;
        }
        final Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), activity.getPackageName(),
                params.getSku(), System.currentTimeMillis(), UUID.randomUUID().toString());
        // Only one-time products can be consumed (and bought again); subscriptions cannot.
        if (SkuType.INAPP.equals(params.getSkuType())) {
            sOwned.put(purchase.getPurchaseToken(), purchase);
        }
        final List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(BillingResponse.OK, purchases);
            }
        });
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int responseCode = sOwned.remove(purchaseToken) != null
                ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }
}
