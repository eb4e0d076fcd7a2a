/*
 * Holds a list of user objects.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class userResponse {
    /**
     * Despite the blank line, this annotation binds the users field to the JSON key
     * responseString.
     */
    @SerializedName("responseString")
    @Expose

    private List<user> users;

    public void setUsers(List<user> users) {
        this.users = users;
    }

    public List<user> getUsers() {
        return users;
    }
}
