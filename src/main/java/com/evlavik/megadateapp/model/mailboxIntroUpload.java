/*
 * Pairs a mailbox_id string with a ParamsforIntro object.
 */
package com.evlavik.megadateapp.model;

public class mailboxIntroUpload {
    private String mailbox_id;

    public String getMailbox_id() {
        return mailbox_id;
    }

    public void setMailbox_id(String mailbox_id) {
        this.mailbox_id = mailbox_id;
    }

    public ParamsforIntro getParams() {
        return params;
    }

    public void setParams(ParamsforIntro params) {
        this.params = params;
    }

    public mailboxIntroUpload(String mailbox_id, ParamsforIntro params) {

        this.mailbox_id = mailbox_id;
        this.params = params;
    }

    /**
     * Stored by reference, so later changes to the ParamsforIntro that was passed in show through
     * getParams.
     */
    private ParamsforIntro params;
}
