/*
 * Plain holder of three strings for one list row; the fragment fills image and intro with the same
 * mailbox id and mailbox with its number, and each field has a getter and a setter.
 */
package com.evlavik.megadateapp.spielwiese;

public class spielwieseItem {
    private String image;
    private String mailbox;
    private String intro;

    public spielwieseItem(String image, String mailbox, String intro) {
        this.image = image;
        this.mailbox = mailbox;
        this.intro = intro;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
