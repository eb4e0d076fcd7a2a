/*
 * Wraps a callSwNumberParameter as params; with no getter, only reflection can read it.
 */
package com.evlavik.megadateapp.model;

public class callSwNumberData {
    public callSwNumberData(callSwNumberParameter params) {
        this.params = params;
    }

    private callSwNumberParameter params;
}
