/*
 * Holds a pubKey and authHash string pair, set by the constructor and replaceable by setters.
 */
package com.evlavik.megadateapp.model;

public class loginResponse {
    public String getPubKey() {
        return pubKey;
    }

    public loginResponse(String pubKey, String authHash) {
        this.pubKey = pubKey;
        this.authHash = authHash;
    }

    public void setPubKey(String pubKey) {
        this.pubKey = pubKey;
    }

    public void setAuthHash(String authHash) {
        this.authHash = authHash;
    }

    public String getAuthHash() {
        return authHash;
    }

    /**
     * Package-private, so classes in this package can read and write it directly.
     */
    String pubKey;

    String authHash;

}
