package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, any class change breaks reading older serialized copies.
 */
public class userMailboxInfo implements Serializable {
    /**
     * The key mailbox holds a nested object, unlike the string mailbox inside it.
     */
    @SerializedName("mailbox")
    @Expose
    private userMailboxInfoDetails userMailboxInfodetails;

    public void setMailbox(userMailboxInfoDetails userMailboxInfodetails) {
        this.userMailboxInfodetails = userMailboxInfodetails;
    }

    public userMailboxInfoDetails getMailbox() {
        return userMailboxInfodetails;
    }
}
