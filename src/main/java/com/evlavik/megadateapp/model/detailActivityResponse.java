/*
 * Only the status key of the reply is mapped; Gson skips any other keys by default.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class detailActivityResponse {
    @SerializedName("status")
    @Expose
    private String status;

    public String getStatus() {
        return status;
    }
}
