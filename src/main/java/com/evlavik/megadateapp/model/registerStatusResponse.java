/*
 * Holds the fields of a register status reply: status, message, freevipweek, intro, mailbox and
 * mailbox_id, plus nested Credits and User objects. Nothing here parses or checks values; every
 * leaf field, numeric or not, is stored as a String and returned as set. The nested classes are
 * inner (non-static), so creating one in code needs an enclosing instance, as in response.new
 * Credits().
 */
package com.evlavik.megadateapp.model;

public class registerStatusResponse {
    public String getFreevipweek() {
        return freevipweek;
    }

    public void setFreevipweek(String freevipweek) {
        this.freevipweek = freevipweek;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setCredits(Credits credits) {
        this.credits = credits;
    }

    public Credits getCredits() {
        return credits;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getMailbox() {
        return mailbox;
    }

    public void setMailbox(String mailbox) {
        this.mailbox = mailbox;
    }

    public String getMailbox_id() {
        return mailbox_id;
    }

    public void setMailbox_id(String mailbox_id) {
        this.mailbox_id = mailbox_id;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    /**
     * Null until setCredits is called or a parser fills it, so check it before reading coin
     * values.
     */
    private Credits credits;
    private String freevipweek;
    private String status;
    private String message;
    private String intro;
    private String mailbox;
    private String mailbox_id;
    private User user;

    /**
     * Coin counts and subscription fields, all held as strings; turning them into numbers is left
     * to the caller, who must handle null or non-numeric text.
     */
    public class Credits {

        private String abo_coins;

        public String getAbo_expiration_date() {
            return abo_expiration_date;
        }

        public void setAbo_expiration_date(String abo_expiration_date) {
            this.abo_expiration_date = abo_expiration_date;
        }

        /**
         * Expiration date kept as raw text; no format is enforced.
         */
        private String abo_expiration_date;

        public String getAbo_coins() {
            return abo_coins;
        }

        public void setAbo_coins(String abo_coins) {
            this.abo_coins = abo_coins;
        }

        public String getPurchase_coins() {
            return purchase_coins;
        }

        public void setPurchase_coins(String purchase_coins) {
            this.purchase_coins = purchase_coins;
        }

        public String getAbo_type() {
            return abo_type;
        }

        public void setAbo_type(String abo_type) {
            this.abo_type = abo_type;
        }

        private String purchase_coins;
        private String abo_type;

    }

    /**
     * Two accessor pairs reach id: setUser_id and getUser_id read and write the same field as
     * setId and getId.
     */
    public class User {
        private String id;

        public void setMsisdn(String msisdn) {
            this.msisdn = msisdn;
        }

        public String getMsisdn() {
            return msisdn;
        }

        private String msisdn;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * Writes id, so a later getId returns this value.
         */
        public void setUser_id(String user_id) {
            this.id = user_id;
        }

        public String getUser_id() {
            return id;
        }

        public void setMailbox_id(String mailbox_id) {
            this.mailbox_id = mailbox_id;
        }

        public String getMailbox_id() {
            return mailbox_id;
        }

        private String mailbox_id;

    }
}
