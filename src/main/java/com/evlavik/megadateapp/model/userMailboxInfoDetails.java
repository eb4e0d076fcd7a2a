/*
 * Mailbox detail record bound field by field to JSON keys through @SerializedName, with every
 * field marked @Expose so Gson's expose filter keeps it. Status flags and reputation are Integer,
 * so an absent key gives null from the getter, not zero. The last_checked values remain raw
 * strings. It implements Serializable with a fixed version id.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Same keys and types as mailboxStatus. This is the object nested under userMailboxInfo's mailbox_info
 * key.
 */
public class userMailboxInfoDetails implements Serializable {
    /**
     * Equal to the value in mailboxStatus, which has no effect because the id is compared only
     * against the same class; changing it stops copies serialized earlier from loading.
     */
    private final static long serialVersionUID = -875836368035070154L;
    @SerializedName("mailbox")
    @Expose
    private String mailbox;
    @SerializedName("livepool")
    @Expose
    private Integer livepool;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("deleted")
    @Expose
    private Integer deleted;
    @SerializedName("last_checked")
    @Expose
    private String lastChecked;
    @SerializedName("last_checked_status")
    @Expose
    private String lastCheckedStatus;
    /**
     * Boxed, so compare it with equals, or unbox it only after a null check; a missing key leaves
     * it null.
     */
    @SerializedName("conference_reputation")
    @Expose
    private Integer conferenceReputation;

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public Integer getLivepool() {
        return livepool;
    }

    public void setLivepool(Integer livepool) {
        this.livepool = livepool;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }

    public String getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(String lastChecked) {
        this.lastChecked = lastChecked;
    }

    public String getLastCheckedStatus() {
        return lastCheckedStatus;
    }

    public void setLastCheckedStatus(String lastCheckedStatus) {
        this.lastCheckedStatus = lastCheckedStatus;
    }

    public Integer getConferenceReputation() {
        return conferenceReputation;
    }

    public void setConferenceReputation(Integer conferenceReputation) {
        this.conferenceReputation = conferenceReputation;
    }

}
