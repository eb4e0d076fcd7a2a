package com.evlavik.megadateapp.premiumActivities.Billing;

/**
 * Gives the purchase dialog and its rows the BillingManager that the Activity owns.
 */
public interface BillingProvider {
    BillingManager getBillingManager();
}
