/*
 * Holds a room count and two org.json JSONArray values, index and user, all given to the
 * constructor.
 */
package com.evlavik.megadateapp.model;

import org.json.JSONArray;

public class spielwieseResponse {

    private Integer countRooms;
    /**
     * Has no setter, so after construction only changes made to the returned JSONArray alter it;
     * the constructor overwrites the null initialiser.
     */
    private JSONArray index = null;
    private JSONArray user;

    public spielwieseResponse(Integer countRooms, JSONArray index, JSONArray user) {
        this.countRooms = countRooms;
        this.index = index;
        this.user = user;
    }

    public Integer getCountRooms() {
        return countRooms;
    }

    public void setCountRooms(Integer countRooms) {
        this.countRooms = countRooms;
    }

    public JSONArray getIndex() {
        return index;
    }
    public JSONArray getUser() {
        return user;
    }

    public void setUser(JSONArray user) {
        this.user = user;
    }
}
