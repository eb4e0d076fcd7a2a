package com.evlavik.megadateapp.model;

/**
 * Gson reads the fields directly, so the JSON keys are: age, region.
 */
public class personActivityParameter {
    public personActivityParameter(String age, String region) {
        this.age = age;
        this.region = region;
    }

    private String age;
    private String region;
}
