/*
 * Gson fills status, user_id and message from the JSON keys of the same names. status is kept as a
 * String, unlike the Integer status of userImageMonitorResponse, and absent keys give null.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class verifyResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("user_id")
    @Expose
    private String user_id;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getMessage() {
        return message;
    }
}
