package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: user_id, type, cid.
 */
public class callSwNumberParameter {
    public callSwNumberParameter(String user_id, String type, String cid) {
        this.user_id = user_id;
        this.type = type;
        this.cid = cid;
    }

    private String user_id;
    private String type;
    private String cid;
}
