package com.evlavik.megadateapp.modelforMenu.searchActivityModel;

/**
 * Gson reads the fields directly, so the JSON keys are: user_id, params.
 */
public class searchActivityData {
    public searchActivityData(String user_id, searchActivityParameters params) {
        this.user_id = user_id;
        this.params = params;
    }

    private String user_id;
    private searchActivityParameters params;
}
