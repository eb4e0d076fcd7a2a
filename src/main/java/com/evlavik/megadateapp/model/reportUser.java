/*
 * Describes a report about an item: the reporter's mailbox id, the item's mailbox id, the item's
 * type and the item's id, all as strings.
 */
package com.evlavik.megadateapp.model;

public class reportUser {
    private String reporter_mailbox_id;
    private String item_mailbox_id;
    private String item_type;
    private String item_id;

    /**
     * All four arguments are strings, so a call with them out of order compiles; the order is
     * reporter_mailbox_id, item_mailbox_id, item_type, item_id. No value is checked, so null or
     * empty strings are stored as given.
     */
    public reportUser(String reporter_mailbox_id, String item_mailbox_id, String item_type, String item_id) {
        this.reporter_mailbox_id = reporter_mailbox_id;
        this.item_mailbox_id = item_mailbox_id;
        this.item_type = item_type;
        this.item_id = item_id;
    }

    public String getReporter_mailbox_id() {
        return reporter_mailbox_id;
    }

    public void setReporter_mailbox_id(String reporter_mailbox_id) {
        this.reporter_mailbox_id = reporter_mailbox_id;
    }

    public String getItem_mailbox_id() {
        return item_mailbox_id;
    }

    public void setItem_mailbox_id(String item_mailbox_id) {
        this.item_mailbox_id = item_mailbox_id;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }
}
