/*
 * Maps the JSON keys status, intro and mailbox to Integer fields.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class launchStatusCheck {
    /**
     * Boxed Integer, so each getter returns null when its key is missing; unboxing that null into
     * an int throws NullPointerException.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("intro")
    @Expose
    private Integer intro;
    @SerializedName("mailbox")
    @Expose
    private Integer mailbox;

    public Integer getIntro() {
        return intro;
    }

    public void setIntro(Integer intro) {
        this.intro = intro;
    }

    public Integer getMailbox() {
        return mailbox;
    }

    public void setMailbox(Integer mailbox) {
        this.mailbox = mailbox;
    }


    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
