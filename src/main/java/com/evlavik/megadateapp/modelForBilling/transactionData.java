/*
 * Bundles one transaction record: user, transaction id and date, product, provider and an error
 * string. All six are given at construction as Strings, with no parsing or validation.
 */
package com.evlavik.megadateapp.modelForBilling;

public class transactionData {
    private String user_id;
    private String transaction_id;
    private String transaction_date;
    private String product_id;
    private String provider_id;
    private String error;

    /**
     * All six values are stored as passed, nulls included; transaction_date stays a String, so its
     * format is whatever the caller supplies.
     */
    public transactionData(String user_id, String transaction_id, String transaction_date, String product_id, String provider_id, String error) {
        this.user_id = user_id;
        this.transaction_id = transaction_id;
        this.transaction_date = transaction_date;
        this.product_id = product_id;
        this.provider_id = provider_id;
        this.error = error;
    }


    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * error is an ordinary field; nothing here ties it to the other values, so a record may carry
     * both an error and a product.
     */
    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProvider_id(String provider_id) {
        this.provider_id = provider_id;
    }

    public String getProvider_id() {
        return provider_id;
    }

    public void setTransaction_date(String transaction_date) {
        this.transaction_date = transaction_date;
    }

    public String getTransaction_date() {
        return transaction_date;
    }
}
