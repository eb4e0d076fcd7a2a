package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: user_mailbox_id, chat_id.
 */
public class chatDelete {
    public chatDelete(String user_mailbox_id, String chat_id) {
        this.user_mailbox_id = user_mailbox_id;
        this.chat_id = chat_id;
    }

    private String user_mailbox_id;
    private String chat_id;
}
