package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: user_mailbox_id, contact_mailbox_id.
 */
public class userBlock {
    public userBlock(String user_mailbox_id, String contact_mailbox_id) {
        this.user_mailbox_id = user_mailbox_id;
        this.contact_mailbox_id = contact_mailbox_id;
    }

    private String user_mailbox_id;
    private String contact_mailbox_id;
}
