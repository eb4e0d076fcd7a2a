/*
 * Immutable holder of a SIP username, password and domain, set once by the constructor and read
 * back only through the three getters.
 */
package com.evlavik.megadateapp.sipActivities.data;

/**
 * The SIP credentials SipApplication keeps in its "authinfo" preferences.
 */
public class Account {
    private String username;
    private String password;
    private String domain;

    public Account(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }
}
