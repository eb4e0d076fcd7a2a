package com.evlavik.megadateapp.premiumActivities.skulist.row;

/**
 * One product row of the purchase dialog: the product id and its type (in-app or subscription).
 */
public class SkuRowData {
    private final String sku;
    private final String skuType;

    public SkuRowData(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }
}
