/*
 * Four strings Gson reads from a reply: status, verify_id, msisdn_verify_code and message. A JSON
 * number under one of these keys is still read into the String field, and a missing key reads back
 * as null.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class registerResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("verify_id")
    @Expose
    private String verify_id;
    @SerializedName("msisdn_verify_code")
    @Expose
    private String msisdn_verify_code;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getVerify_id() {
        return verify_id;
    }

    public String getMsisdn_verify_code() {
        return msisdn_verify_code;
    }

    public String getMessage() {
        return message;
    }
}
