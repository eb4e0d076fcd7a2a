/*
 * Wraps a list of spielwieseRoomResponse entries read from the JSON key "4".
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class spielwieseRoomResponseFirst {
    /**
     * The key is the literal string "4"; the list stays null when that key is absent.
     */
    @SerializedName("4")
    @Expose
    private List<spielwieseRoomResponse> spielwieseRoomResponse = null;

    public List<spielwieseRoomResponse> getSpielwieseRoomResponse() {
        return spielwieseRoomResponse;
    }

    public void setSpielwieseRoomResponse(List<spielwieseRoomResponse> spielwieseRoomResponse) {
        this.spielwieseRoomResponse = spielwieseRoomResponse;
    }
}
