/*
 * A dialog fragment that fills a RecyclerView with one row per product id, in-app ids first and
 * subscription ids after, bound through SkusAdapter. Rows need both the view from onCreateView and
 * the BillingProvider from onManagerReady, which can arrive in either order. Whichever arrives
 * second calls showRows. refreshUI only rebinds rows that already exist.
 */
package com.evlavik.megadateapp.premiumActivities.skulist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient.SkuType;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingProvider;
import com.evlavik.megadateapp.premiumActivities.skulist.row.InAppDelegate;
import com.evlavik.megadateapp.premiumActivities.skulist.row.SkuRowData;
import com.evlavik.megadateapp.premiumActivities.skulist.row.SubscriptionsDelegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase dialog: lists the products, the coin package first, then the subscriptions. The
 * list is shown once both the view and the manager are ready.
 */
public class AcquireFragment extends DialogFragment {

    private RecyclerView recyclerView;
    private SkusAdapter adapter;
    private BillingProvider billingProvider;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.acquire_fragment, container, false);
        recyclerView = root.findViewById(R.id.acquire_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Handles the order in which onManagerReady ran before the view existed.
        if (billingProvider != null) {
            showRows();
        }
        return root;
    }

    /**
     * Called by the Activity once the billing setup has finished.
     */
    public void onManagerReady(BillingProvider billingProvider) {
        this.billingProvider = billingProvider;
        // Handles the opposite order: before onCreateView, recyclerView is still null and the rows
        // wait for it.
        if (recyclerView != null) {
            showRows();
        }
    }

    /**
     * Rebinds the rows after a purchase or a consumption.
     */
    public void refreshUI() {
        // Before showRows has run there is no adapter, so a refresh then does nothing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a new list and adapter on each call and replaces any earlier adapter. For example, 1
     * in-app id and 2 subscription ids give 3 rows in that order.
     */
    private void showRows() {
        List<SkuRowData> rows = new ArrayList<>();
        for (String sku : InAppDelegate.SKUS) {
            rows.add(new SkuRowData(sku, SkuType.INAPP));
        }
        for (String sku : SubscriptionsDelegate.SKUS) {
            rows.add(new SkuRowData(sku, SkuType.SUBS));
        }
        adapter = new SkusAdapter(rows, billingProvider);
        recyclerView.setAdapter(adapter);
    }
}
