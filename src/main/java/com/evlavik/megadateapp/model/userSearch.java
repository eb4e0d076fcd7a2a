/*
 * Holds one user profile record for Gson: each field's @SerializedName gives its snake_case JSON
 * key, and @Expose keeps the field when the Gson instance only includes exposed fields. Every
 * value is kept as a String, including age, height and weight. The getters for nickname, age,
 * region, hair colour, eye colour, height and weight replace null with the fixed text "Keine
 * Angabe". The account getters, such as those for id, msisdn and status, return null unchanged.
 */
package com.evlavik.megadateapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class userSearch implements Serializable {
    /**
     * Fixes the Java serialization identity; changing it makes instances written with the old
     * value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -5265936591370464966L;
    @Expose
    @SerializedName("age")
    private String age;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    @Expose
    @SerializedName("disable_date")
    private String disableDate;
    @Expose
    @SerializedName("eye_color")
    private String eyeColor;
    @Expose
    @SerializedName("hair_color")
    private String hairColor;
    @Expose
    @SerializedName("height")
    private String height;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("mailbox_id")
    private String mailboxId;
    @Expose
    @SerializedName("msisdn")
    private String msisdn;
    @Expose
    @SerializedName("msisdn_verify_code")
    private String msisdnVerifyCode;
    @Expose
    @SerializedName("nickname")
    private String nickname;
    @Expose
    @SerializedName("notification_client_id")
    private String notificationClientId;
    @Expose
    @SerializedName("region")
    private String region;
    /**
     * Unlike the other fields, this one keeps the JSON key's underscore in its Java name, so its
     * accessors are getSearch_gender and setSearch_gender.
     */
    @Expose
    @SerializedName("search_gender")
    private String search_gender;
    @Expose
    @SerializedName("sipuser_id")
    private String sipuserId;
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    @Expose
    @SerializedName("weight")
    private String weight;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getDisableDate() {
        return disableDate;
    }

    public void setDisableDate(String disableDate) {
        this.disableDate = disableDate;
    }

    /**
     * Only null is replaced: an empty string is returned unchanged, and a stored value that equals
     * "Keine Angabe" cannot be told apart from a missing one. Gson fills fields by reflection
     * without calling setters, so a JSON object that lacks "nickname" or holds null for it also
     * ends up here.
     */
    public String getNickname() {
        if (nickname != null) {
            return nickname;
        }
        return ("Keine Angabe");
    }

    /**
     * Null is accepted; getNickname then reports the placeholder, while Gson serialization reads
     * the field itself and so sees null, not the placeholder.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMailboxId() {
        return mailboxId;
    }

    public void setMailboxId(String mailboxId) {
        this.mailboxId = mailboxId;
    }

    public String getSipuserId() {
        return sipuserId;
    }

    public void setSipuserId(String sipuserId) {
        this.sipuserId = sipuserId;
    }

    public String getMsisdnVerifyCode() {
        return msisdnVerifyCode;
    }

    public void setMsisdnVerifyCode(String msisdnVerifyCode) {
        this.msisdnVerifyCode = msisdnVerifyCode;
    }

    /**
     * Same null fallback as getNickname; the value stays a String, so a caller that needs a number
     * must parse it and also handle the non-numeric placeholder text.
     */
    public String getAge() {
        if (age != null) {
            return age;
        }
        return ("Keine Angabe");
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getRegion() {
        if (region != null) {
            return region;
        }
        return ("Keine Angabe");
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getHairColor() {
        if (hairColor != null) {
            return hairColor;
        }
        return ("Keine Angabe");
    }

    public void setHairColor(String hairColor) {
        this.hairColor = hairColor;
    }

    public String getEyeColor() {
        if (eyeColor != null) {
            return eyeColor;
        }
        return ("Keine Angabe");
    }

    public void setEyeColor(String eyeColor) {
        this.eyeColor = eyeColor;
    }

    public String getHeight() {
        if (height != null) {
            return height;
        }
        return ("Keine Angabe");
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        if (weight != null) {
            return weight;
        }
        return ("Keine Angabe");
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getNotificationClientId() {
        return notificationClientId;
    }

    public void setNotificationClientId(String notificationClientId) {
        this.notificationClientId = notificationClientId;
    }

    /**
     * Returns null when unset, with no placeholder, unlike the profile getters above.
     */
    public String getSearch_gender() {
        return search_gender;
    }

    public void setSearch_gender(String search_gender) {
        this.search_gender = search_gender;
    }

}
