/*
 * One entry Gson reads from JSON: name and price as strings, coins as an Integer. coins stays null
 * when its key is missing, so unboxing it needs a null check.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One package of billing/products, as listed by myAdapterPackage.
 */
public class billing {
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("coins")
    @Expose
    private Integer coins;
    @SerializedName("price")
    @Expose
    private String price;

    public String getName() {
        return name;
    }

    public Integer getCoins() {
        return coins;
    }

    public String getPrice() {
        return price;
    }
}
