package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: user_id, params.
 */
public class notificationData {
    public notificationData(String user_id, notificationParams params) {
        this.user_id = user_id;
        this.params = params;
    }

    private String user_id;
    private notificationParams params;
}
