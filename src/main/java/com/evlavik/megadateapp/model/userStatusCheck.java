package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The object under userStatus's "user" key. Serializable because userStatus is.
 */
public class userStatusCheck implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    @SerializedName("msisdn")
    private String msisdn;

    public String getMsisdn() {
        return msisdn;
    }
}
