package com.evlavik.megadateapp.modelForBilling;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The own server's answer, in the status/message form its other answers use.
 */
public class billingResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
