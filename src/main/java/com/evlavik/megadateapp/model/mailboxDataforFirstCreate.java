/*
 * Carries user_id, mailbox and pincode strings, set together by the constructor and each
 * replaceable by its setter.
 */
package com.evlavik.megadateapp.model;

public class mailboxDataforFirstCreate {
    private String user_id;
    private String mailbox;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    /**
     * Order is user_id, mailbox, pincode; all three are strings, so a call with them swapped still
     * compiles.
     */
    public mailboxDataforFirstCreate(String user_id, String mailbox, String pincode) {

        this.user_id = user_id;
        this.mailbox = mailbox;
        this.pincode = pincode;
    }

    private String pincode;
}
