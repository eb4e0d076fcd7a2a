/*
 * Pairs an audio File with a user_id string for an upload.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class SoundUploadModel {

    @SerializedName("audioFiles")
    @Expose
    private File audioFiles;
    @SerializedName("user_id")
    @Expose
    private String user_id;

    public File getAudioFiles() {
        return audioFiles;
    }

    public void setAudioFiles(File audioFiles) {
        this.audioFiles = audioFiles;
    }

    /**
     * Reads the user_id field, which setMailbox_id writes; the JSON key for this value is user_id,
     * not mailbox_id.
     */
    public String getMailbox_id() {
        return user_id;
    }

    public void setMailbox_id(String user_id) {
        this.user_id = user_id;
    }
}
