/*
 * The settings reply Gson reads: status, message, name and secret strings, plus the server list.
 * Missing keys leave fields null. The server list is returned as Gson built it and may be empty,
 * and reading the first entry of an empty list throws.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class sipSettingsResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * SipMain takes the first entry as the SIP domain.
     */
    @SerializedName("server")
    @Expose
    private List<String> server;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("secret")
    @Expose
    private String secret;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getServer() {
        return server;
    }

    public String getName() {
        return name;
    }

    public String getSecret() {
        return secret;
    }
}
