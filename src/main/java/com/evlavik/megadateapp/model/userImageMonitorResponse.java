/*
 * Gson fills status and id from the JSON keys of the same names. Both are Integer, so a missing
 * key gives null rather than zero.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class userImageMonitorResponse {
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("id")
    @Expose
    private Integer id;

    public Integer getStatus() {
        return status;
    }

    public Integer getId() {
        return id;
    }
}
