package com.evlavik.megadateapp.modelforMenu;

/**
 * Gson reads the fields directly, so the JSON keys are: user_id, params.
 */
public class profileParameterData {
    public profileParameterData(String user_id, profileDetailParameter params) {
        this.user_id = user_id;
        this.params = params;
    }

    private String user_id;
    private profileDetailParameter params;
}
