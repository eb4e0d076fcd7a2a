package com.evlavik.megadateapp.inChatActivities;

/**
 * One mail of a conversation. text is "AudioFile" for a voice mail; date is in epoch seconds.
 */
public class inChatItem {
    private String from_id;
    private String to_id;
    private String mail_id;
    private String text;
    private String date;
    private String image;

    public inChatItem(String from_id, String to_id, String mail_id, String text, String date, String image) {
        this.from_id = from_id;
        this.to_id = to_id;
        this.mail_id = mail_id;
        this.text = text;
        this.date = date;
        this.image = image;
    }

    public String getFrom_id() {
        return from_id;
    }

    public String getTo_id() {
        return to_id;
    }

    public String getMail_id() {
        return mail_id;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }
}
