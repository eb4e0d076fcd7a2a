/*
 * Holds four strings Gson reads from a reply: status, mailbox_id, mailbox and message. Field names
 * mirror the JSON keys, so getMailbox_id keeps the underscore; keys absent from the reply leave
 * their getters returning null.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class mailboxResponse {
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("mailbox_id")
    @Expose
    private String mailbox_id;
    @SerializedName("mailbox")
    @Expose
    private String mailbox;
    @SerializedName("message")
    @Expose
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMailbox_id() {
        return mailbox_id;
    }

    public String getMailbox() {
        return mailbox;
    }

    public String getMessage() {
        return message;
    }
}
