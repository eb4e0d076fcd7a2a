package com.evlavik.megadateapp.premiumActivities.skulist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingProvider;
import com.evlavik.megadateapp.premiumActivities.skulist.row.InAppDelegate;
import com.evlavik.megadateapp.premiumActivities.skulist.row.SkuRowData;
import com.evlavik.megadateapp.premiumActivities.skulist.row.SubscriptionsDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase dialog: lists the products the billing service knows, the coin package first,
 * then the subscriptions. The list is loaded once both the view and the manager are ready.
 */
public class AcquireFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private TextView message;
    private SkusAdapter adapter;
    private BillingProvider billingProvider;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.acquire_fragment, container, false);
        recyclerView = root.findViewById(R.id.acquire_list);
        message = root.findViewById(R.id.acquire_message);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        if (billingProvider != null) {
            querySkus();
        }
        return root;
    }

    /**
     * Called by the Activity once the billing setup has finished.
     */
    public void onManagerReady(BillingProvider billingProvider) {
        this.billingProvider = billingProvider;
        if (recyclerView != null) {
            querySkus();
        }
    }

    /**
     * Rebinds the rows after a purchase or a consumption.
     */
    public void refreshUI() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void querySkus() {
        final List<SkuRowData> rows = new ArrayList<>();
        billingProvider.getBillingManager().querySkuDetailsAsync(SkuType.INAPP,
                InAppDelegate.SKUS, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        addRows(rows, responseCode, skuDetailsList);
                        billingProvider.getBillingManager().querySkuDetailsAsync(
                                SkuType.SUBS, SubscriptionsDelegate.SKUS,
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                                        addRows(rows, responseCode, skuDetailsList);
                                        showRows(rows);
                                    }
                                });
                    }
                });
    }

    private void addRows(List<SkuRowData> rows, int responseCode, List<SkuDetails> skuDetailsList) {
        if (responseCode == BillingResponse.OK && skuDetailsList != null) {
            for (SkuDetails details : skuDetailsList) {
                rows.add(new SkuRowData(details.getSku(), details.getType()));
            }
        }
    }

    private void showRows(List<SkuRowData> rows) {
        if (rows.isEmpty()) {
            message.setText(R.string.billing_no_products);
        } else {
            message.setVisibility(View.GONE);
            adapter = new SkusAdapter(rows, billingProvider);
            recyclerView.setAdapter(adapter);
        }
    }
}
