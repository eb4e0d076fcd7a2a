/*
 * Callback that hands over a user id together with a mailbox id.
 */
package com.evlavik.megadateapp.interfaces;

public interface chatPass {
    void getUserID(String userID, String mailboxID);
}
