/*
 * Serves as the top-level Gson target for a status reply and hands the nested objects to the
 * userStatusCheck and mailboxStatus types.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wraps the "status", "user" and "mailbox_info" JSON objects. The accessors are named after the JSON
 * keys, not the fields.
 */
public class userStatus implements Serializable {
    /**
     * Nested values are part of the serialized form, so a non-null one whose class isn't
     * Serializable makes ObjectOutputStream throw NotSerializableException.
     */
    private static final long serialVersionUID = 7384688812842821266L;
    @Expose
    @SerializedName("mailbox_info")
    private mailboxStatus mailboxStatus;
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("user")
    private userStatusCheck userStatusCheck;

    /**
     * Boxed Integer, so it is null when the key is absent; unboxing it into an int would then
     * throw NullPointerException.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public userStatusCheck getUser() {
        return userStatusCheck;
    }

    public void setUser(userStatusCheck userStatusCheck) {
        this.userStatusCheck = userStatusCheck;
    }

    public mailboxStatus getMailbox() {
        return mailboxStatus;
    }

    public void setMailbox(mailboxStatus mailboxStatus) {
        this.mailboxStatus = mailboxStatus;
    }


}
