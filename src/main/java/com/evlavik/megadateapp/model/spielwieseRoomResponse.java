/*
 * Pairs a numeric mailboxId with a mailbox string.
 */
package com.evlavik.megadateapp.model;

public class spielwieseRoomResponse {
    /**
     * Integer rather than String, so it is null when unset and needs converting before it is
     * compared with string ids.
     */
    private Integer mailboxId;

    public Integer getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(Integer mailboxId) {
        this.mailboxId = mailboxId;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    private String mailbox;
}
