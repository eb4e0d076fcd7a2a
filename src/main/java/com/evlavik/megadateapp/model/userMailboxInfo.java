package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no declared serialVersionUID, any class change breaks reading older serialized copies.
 */
public class userMailboxInfo implements Serializable {
    /**
     * The key mailbox_info holds a nested object (register/status keeps "mailbox" for the "0"/"1" flag).
     */
    @SerializedName("mailbox_info")
    @Expose
    private userMailboxInfoDetails userMailboxInfodetails;

    public void setMailbox(userMailboxInfoDetails userMailboxInfodetails) {
        this.userMailboxInfodetails = userMailboxInfodetails;
    }

    public userMailboxInfoDetails getMailbox() {
        return userMailboxInfodetails;
    }
}
