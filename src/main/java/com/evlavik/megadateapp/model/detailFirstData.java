/*
 * Pairs a user_id with detailFirstParameter params; the constructor is the only way to set either,
 * and neither has a getter.
 */
package com.evlavik.megadateapp.model;

public class detailFirstData {
    public detailFirstData(String user_id, detailFirstParameter params) {
        this.user_id = user_id;
        this.params = params;
    }

    private String user_id;
    private detailFirstParameter params;
}
