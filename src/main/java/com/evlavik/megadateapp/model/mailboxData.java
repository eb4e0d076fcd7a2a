package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: user_id, gender.
 */
public class mailboxData {
    public mailboxData(String user_id, String gender) {
        this.user_id = user_id;
        this.gender = gender;
    }

    private String user_id;
    private String gender;
}
