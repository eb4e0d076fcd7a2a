package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: user_id, type, mailbox_id.
 */
public class callNumberParameter {
    public callNumberParameter(String user_id, String type, String mailbox_id) {
        this.user_id = user_id;
        this.type = type;
        this.mailbox_id = mailbox_id;
    }

    private String user_id;
    private String type;
    private String mailbox_id;
}
