/*
 * Wraps one notification_client_id string, set by the constructor and replaceable by the setter.
 */
package com.evlavik.megadateapp.model;

public class notificationParams {
    public notificationParams(String notification_client_id) {
        this.notification_client_id = notification_client_id;
    }

    /**
     * The only state of the class; it holds whatever the caller passes, null included.
     */
    private String notification_client_id;

    public String getNotification_client_id() {
        return notification_client_id;
    }

    public void setNotification_client_id(String notification_client_id) {
        this.notification_client_id = notification_client_id;
    }
}
