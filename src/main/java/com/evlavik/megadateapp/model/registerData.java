/*
 * Holds a single msisdn string, set by the constructor or the setter.
 */
package com.evlavik.megadateapp.model;

public class registerData {
    public String getMsisdn() {
        return msisdn;
    }

    public registerData(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    private String msisdn;
}
