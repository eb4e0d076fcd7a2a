/*
 * Receives SipStatusManager's registration events, one method per state change.
 */
package com.evlavik.megadateapp.sipActivities;

public interface MEGADateSipRegisterListener {

    void registering();

    void registered();

    void disconnected();

    void failed();

    void closed();
}
