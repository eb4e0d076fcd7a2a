/*
 * Request parameters that pair a gender string with a user_mailbox_id string.
 */
package com.evlavik.megadateapp.model;

public class browseKarusselParams {
    /**
     * Order is gender, then user_mailbox_id; both are strings, so a call with them swapped still
     * compiles.
     */
    public browseKarusselParams(String gender, String user_mailbox_id) {
        this.gender = gender;
        this.user_mailbox_id = user_mailbox_id;
    }

    private String gender;
    private String user_mailbox_id;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getUser_mailbox_id() {
        return user_mailbox_id;
    }

    public void setUser_mailbox_id(String user_mailbox_id) {
        this.user_mailbox_id = user_mailbox_id;
    }
}
