/*
 * Mailbox record read from JSON: each field is bound to a snake_case key by @SerializedName and
 * marked @Expose, so it is still kept when Gson is set to skip unexposed fields. It implements
 * Serializable, so instances can also go through Java serialization.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Mailbox implements Serializable {

    /**
     * Fixed version id; changing it makes Mailbox instances serialized earlier fail to load with
     * InvalidClassException.
     */
    private final static long serialVersionUID = 7123495379806183421L;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("mailbox")
    @Expose
    private String mailbox;

    /**
     * Only the annotation ties this field to the key mailbox_status, so renaming the Java field is
     * harmless but editing the string breaks parsing.
     */
    @SerializedName("mailbox_status")
    @Expose
    private String mailboxStatus;
    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("search_gender")
    @Expose
    private String search_gender;

    /**
     * Nested object parsed into userSearch; it stays null when the key is absent.
     */
    @SerializedName("user")
    @Expose
    private userSearch user;

    @SerializedName("mailbox_id")
    @Expose
    private String mailbox_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMailboxStatus() {
        return mailboxStatus;
    }

    public void setMailboxStatus(String mailboxStatus) {
        this.mailboxStatus = mailboxStatus;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public userSearch getUser() {
        return user;
    }

    public void setUser(userSearch user) {
        this.user = user;
    }

    public void setMailbox_id(String mailbox_id){this.mailbox_id = mailbox_id;}

    public String getMailbox_id(){ return this.mailbox_id;}
    public void setSearch_gender(String search_gender) {
        this.search_gender = search_gender;
    }
    public String getSearch_gender() {
        return search_gender;
    }
}
