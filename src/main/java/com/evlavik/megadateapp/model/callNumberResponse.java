/*
 * Holds the status, message and did strings Gson reads from a JSON reply by their @SerializedName
 * keys; any key absent from the reply leaves its getter returning null.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class callNumberResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("did")
    @Expose
    private String did;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getDid() {
        return did;
    }
}
