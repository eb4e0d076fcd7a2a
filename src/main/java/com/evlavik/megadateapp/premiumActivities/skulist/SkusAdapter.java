package com.evlavik.megadateapp.premiumActivities.skulist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingProvider;
import com.evlavik.megadateapp.premiumActivities.skulist.row.InAppDelegate;
import com.evlavik.megadateapp.premiumActivities.skulist.row.RowViewHolder;
import com.evlavik.megadateapp.premiumActivities.skulist.row.SkuRowData;
import com.evlavik.megadateapp.premiumActivities.skulist.row.SubscriptionsDelegate;
import com.evlavik.megadateapp.premiumActivities.skulist.row.UiManagingDelegate;

import java.util.List;

/**
 * Shows one row per product; the delegate of the row's type binds it and handles its button.
 */
public class SkusAdapter extends RecyclerView.Adapter<RowViewHolder> {

    private List<SkuRowData> rows;
    private UiManagingDelegate inAppDelegate;
    private UiManagingDelegate subscriptionsDelegate;

    public SkusAdapter(List<SkuRowData> rows, BillingProvider billingProvider) {
        this.rows = rows;
        inAppDelegate = new InAppDelegate(billingProvider);
        subscriptionsDelegate = new SubscriptionsDelegate(billingProvider);
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sku_row, parent, false);
        return new RowViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        final SkuRowData data = rows.get(position);
        final UiManagingDelegate delegate = data.getSkuType().equals(inAppDelegate.getType())
                ? inAppDelegate : subscriptionsDelegate;
        delegate.onBindViewHolder(data, holder);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.onButtonClicked(data);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
