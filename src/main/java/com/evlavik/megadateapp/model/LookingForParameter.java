/*
 * Holds one search_gender string, set by the constructor or the setter; lookingForData carries it
 * as its params field.
 */
package com.evlavik.megadateapp.model;

public class LookingForParameter {
    public LookingForParameter(String search_gender) {
        this.search_gender = search_gender;
    }

    private String search_gender;


    public String getSearch_gender() {
        return search_gender;
    }

    public void setSearch_gender(String search_gender) {
        this.search_gender = search_gender;
    }
}
