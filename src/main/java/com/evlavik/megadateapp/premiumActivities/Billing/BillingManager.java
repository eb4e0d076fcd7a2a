/*
 * Connects a BillingClient for one Activity, starts purchase flows and consumption, and reports
 * results to a BillingUpdatesListener. The end of a purchase flow sends each purchase through two
 * chained asynchronous server calls, first the receipt check and then the transaction record. The
 * listener hears of a purchase only after both calls answer with status "1".
 * mBillingClientResponseCode is the one piece of changing state: it is -1 until setup answers and
 * then holds the setup's code.
 */
package com.evlavik.megadateapp.premiumActivities.Billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.modelForBilling.billingData;
import com.evlavik.megadateapp.modelForBilling.billingResponse;
import com.evlavik.megadateapp.modelForBilling.transactionData;
import com.evlavik.megadateapp.modelForBilling.transactionResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Talks to the billing service for the Activity: purchase flows and consumption.
 * A paid purchase counts only once the app's own server has checked its receipt and recorded
 * the transaction; only then is it passed on to the BillingUpdatesListener.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /** Response code until the billing service has answered the setup. */
    private static final int BILLING_MANAGER_NOT_INITIALIZED = -1;

    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private final BillingClient mBillingClient;
    /**
     * Stays -1 until onBillingSetupFinished runs, then keeps that code even when it is an error,
     * so a caller can tell "not answered yet" apart from "failed".
     */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    /**
     * Listener for the setup, the purchases checked by the own server and their consumption.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Registers this object as the PurchasesUpdatedListener, so every flow started by
        // initiatePurchaseFlow ends in onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).build();

        // The setup callback arrives after the constructor has returned, so setup is not finished
        // when construction ends.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                Log.d(TAG, "Setup finished. Response code: " + billingResponseCode);
                mBillingClientResponseCode = billingResponseCode;
                // Only a successful setup notifies the listener; on a failure the code is stored
                // and nothing else is told.
                if (billingResponseCode == BillingResponse.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                }
            }
        });
    }

    /**
     * End of a purchase flow. Only a paid purchase goes on, to the own server.
     */
    @Override
    public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {
        // Any non-OK code, or a null list with OK, only logs. Each purchase in an OK list gets its
        // own server check.
        if (resultCode == BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                validateViaOwnServer(purchase);
            }
        } else {
            Log.i(TAG, "Purchase not paid. Response code: " + resultCode);
        }
    }

    /**
     * POST billing/android-receipt with the purchase's receipt. A receipt the server accepts
     * (status "1") goes on to the transaction.
     */
    private void validateViaOwnServer(final Purchase purchase) {
        // A new Service is built for each purchase and handed on to transactionToServer, so both
        // requests for that purchase use it.
        final Service service = Client.getClient(mActivity).create(Service.class);
        Call<billingResponse> call = service.validateViaOwnServer(new billingData(purchase.getOrderId(),
                purchase.getPackageName(), purchase.getPurchaseToken(), purchase.getSku()));
        call.enqueue(new Callback<billingResponse>() {
            @Override
            public void onResponse(Call<billingResponse> call, Response<billingResponse> response) {
                // Only the exact text "1" in a successful response passes. Any other status, or an
                // unsuccessful response, drops the purchase here without recording or reporting
                // it.
                if (response.isSuccessful() && response.body().getStatus().equals("1")) {
                    transactionToServer(service, purchase);
                } else {
                    Log.d(TAG, "Receipt not accepted.");
                }
            }

            @Override
            public void onFailure(Call<billingResponse> call, Throwable t) {
                // A request failure only logs; the purchase is not retried and the listener is not
                // told.
                Log.d("Error", t.getMessage());
            }
        });
    }

    /**
     * POST billing/transaction for the stored userID. A transaction the server records
     * (status "1") is passed on to the listener.
     */
    private void transactionToServer(Service service, final Purchase purchase) {
        // With no stored userID, the literal text "null" is sent as the user id.
        String userID = mActivity.getSharedPreferences("myPref", 0).getString("userID", "null");
        // getPurchaseTime is in epoch milliseconds. It is formatted in the device's default time
        // zone as year-month-day hour:minute:second, which is 19 characters.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(purchase.getPurchaseTime()));
        Call<transactionResponse> call = service.transactionToServer(new transactionData(userID,
                purchase.getOrderId(), date, purchase.getSku(), "android", ""));
        call.enqueue(new Callback<transactionResponse>() {
            @Override
            public void onResponse(Call<transactionResponse> call, Response<transactionResponse> response) {
                if (response.isSuccessful() && response.body().getStatus().equals("1")) {
                    // The listener gets a one-element list for each recorded purchase, so several
                    // purchases from one flow reach it as separate calls, in whatever order the
                    // server answers.
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    mBillingUpdatesListener.onPurchasesUpdated(purchases);
                } else {
                    Log.d(TAG, "Transaction not recorded.");
                }
            }

            @Override
            public void onFailure(Call<transactionResponse> call, Throwable t) {
                Log.d("Error", t.getMessage());
            }
        });
    }

    /**
     * Returns nothing; the outcome arrives later in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, String billingType) {
        Log.d(TAG, "Launching purchase flow for " + skuId);
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(skuId)
                .setType(billingType)
                .build();
        mBillingClient.launchBillingFlow(mActivity, params);
    }

    public void consumeAsync(String purchaseToken) {
        // The code and token go straight to the listener whether or not consumption succeeded.
        // Note that the listener takes the token first, then the code.
        mBillingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                mBillingUpdatesListener.onConsumeFinished(token, responseCode);
            }
        });
    }

    /**
     * -1 means setup has not answered yet; any other value is the code from the setup callback.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Ends the billing connection. Server requests already enqueued are not cancelled and can
     * still call the listener afterwards.
     */
    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        mBillingClient.endConnection();
    }
}
