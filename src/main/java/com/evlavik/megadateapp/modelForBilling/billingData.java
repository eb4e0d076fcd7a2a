/*
 * Carries four strings that describe one purchase: a transaction id, package name, product id and
 * purchase token. All four are package-private and mutable.
 */
package com.evlavik.megadateapp.modelForBilling;

public class billingData {

    String transaction_id;
    String packageName;
    String productId;
    String token;

    /**
     * The arguments run transaction id, package name, token, then product id, which differs from
     * the field order; swapping the last two still compiles, because both are Strings.
     */
    public billingData(String transaction_id, String packageName, String token, String productId) {
        this.transaction_id = transaction_id;
        this.packageName = packageName;
        this.productId = productId;
        this.token = token;
    }


    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
