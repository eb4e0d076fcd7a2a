package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: user_id.
 */
public class userDelete {
    public userDelete(String user_id) {
        this.user_id = user_id;
    }

    private String user_id;
}
