package com.evlavik.megadateapp.chatActivities;

/**
 * One row of the chat list. image holds the contact's mailbox id (the key of the picture and of
 * the chat), id the contact's user id, date the last mail as "yyyy-MM-dd HH:mm:ss".
 */
public class chatItem {
    private String image;
    private String nickname;
    private String date;
    private String id;

    public chatItem(String image, String nickname, String date, String id) {
        this.image = image;
        this.nickname = nickname;
        this.date = date;
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }
}
