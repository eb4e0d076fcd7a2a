package com.evlavik.megadateapp.premiumActivities.skulist.row;

import android.widget.Toast;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.premiumActivities.Billing.BillingProvider;

/**
 * Base class for handling something after the SKUs are re-queried and when a user request an action (e.g. a button
 * click).
 */
public abstract class UiManagingDelegate {
    /**
     * Subclasses start purchases and show toasts through this provider's billing manager.
     */
    protected final BillingProvider mBillingProvider;

    public abstract String getType();

    public UiManagingDelegate(final BillingProvider billingProvider) {
        mBillingProvider = billingProvider;
    }

    /**
     * Here you should set the UI elements, e.g. label and button state.
     */
    public void onBindViewHolder(final SkuRowData data, final RowViewHolder holder) {
        // Enable the button and pick the price image for the row's SKU.

        holder.button.setEnabled(true);

        // SKUs are matched by exact string. Any SKU other than these four leaves the icon as it
        // is, because no branch resets it.
        if (data.getSku().equals("com.evlavik.megadating.4.extrapaket50")){
            holder.skuIcon.setImageResource(R.drawable.preis05);
        } else if (data.getSku().equals("com.evlavik.megadating.1.subscription.weekly")) {
            holder.skuIcon.setImageResource(R.drawable.preis02);
        } else if (data.getSku().equals("com.evlavik.megadating.2.subscription.monthly")) {
            holder.skuIcon.setImageResource(R.drawable.preis03);
        } else if (data.getSku().equals("com.evlavik.megadating.3.subscription.vip.monthly")) {
            holder.skuIcon.setImageResource(R.drawable.preis04);
        }
    }


    /**
     * Called when button is clicked. Starts the purchase flow with the row's SKU and SKU type.
     * @param data the clicked row
     */
    public void onButtonClicked(final SkuRowData data) {
        // The row's own SKU type is passed along with the SKU, so subscriptions and one-time
        // products go through the same call.
        mBillingProvider.getBillingManager().initiatePurchaseFlow(
                data.getSku(),
                data.getSkuType());
    }

    /**
     * Uses the billing manager's context, so no Activity reference is needed here.
     */
    protected void showAlreadyPurchasedToast() {
        Toast.makeText(mBillingProvider.getBillingManager().getContext(),
                R.string.alert_already_purchased,
                Toast.LENGTH_SHORT).show();
    }
}
