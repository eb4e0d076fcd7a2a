package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: height, weight.
 */
public class detailActivityParameter {
    public detailActivityParameter(String height, String weight) {
        this.height = height;
        this.weight = weight;
    }

    private String height;
    private String weight;
}
