package com.evlavik.megadateapp.modelforMenu.searchActivityModel;

/**
 * Gson reads the fields directly, so the JSON keys are: from, to.
 */
public class searchActivityHeightParams {
    public searchActivityHeightParams(String from, String to) {
        this.from = from;
        this.to = to;
    }

    private String from;
    private String to;
}
