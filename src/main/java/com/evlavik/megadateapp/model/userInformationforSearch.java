/*
 * Gson fills status, message and mailbox from the JSON keys of the same names. mailbox is read as
 * a nested Mailbox object, and any absent key reads back as null.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class userInformationforSearch {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("mailbox")
    @Expose
    private Mailbox mailbox;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }
}
