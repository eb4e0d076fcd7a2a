/*
 * Holds two okhttp pieces of an intro upload: a RequestBody for the user id and a
 * MultipartBody.Part for the audio.
 */
package com.evlavik.megadateapp.model;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class introUploadModel {
    public RequestBody getUser_id() {
        return user_id;
    }

    public void setUser_id(RequestBody user_id) {
        this.user_id = user_id;
    }

    public MultipartBody.Part getAudioFiles() {
        return audioFiles;
    }

    public void setAudioFiles(MultipartBody.Part audioFiles) {
        this.audioFiles = audioFiles;
    }

    /**
     * The field is public, so callers can bypass the setter; the getter returns the same
     * reference.
     */
    public RequestBody user_id;
    public introUploadModel(RequestBody user_id, MultipartBody.Part audioFiles) {

        this.user_id = user_id;
        this.audioFiles = audioFiles;
    }

    public MultipartBody.Part audioFiles;
}
