package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: from_id, to_id, text.
 */
public class chatSendData {
    public chatSendData(String from_id, String to_id, String text) {
        this.from_id = from_id;
        this.to_id = to_id;
        this.text = text;
    }

    private String from_id;
    private String to_id;
    private String text;
}
