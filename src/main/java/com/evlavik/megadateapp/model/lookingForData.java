package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly and produces the keys user_id and params.
 */
public class lookingForData {
    public lookingForData(String user_id, LookingForParameter params) {
        this.user_id = user_id;
        this.params = params;
    }

    private String user_id;
    private LookingForParameter params;
}
