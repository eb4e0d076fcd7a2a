/*
 * Wraps a callNumberParameter as params; with no getter, only reflection can read it.
 */
package com.evlavik.megadateapp.model;

public class callNumberData {
    public callNumberData(callNumberParameter params) {
        this.params = params;
    }

    private callNumberParameter params;
}
