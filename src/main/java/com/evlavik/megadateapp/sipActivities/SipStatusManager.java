/*
 * Tracks SIP registration state and relays it to MEGADateSipRegisterListener listeners. Each
 * SipRegistrationListener callback stores the new state in the static SIP_STATUS, sets the static
 * lastaction, takes a stamp, and notifies each listener while the stamp is not older than
 * lastaction. State is static, so all instances report the same status, which starts as
 * DISCONNECTED. close tells every listener closed() and then empties the list.
 */
package com.evlavik.megadateapp.sipActivities;

import android.net.sip.SipRegistrationListener;
import android.util.Log;

import java.util.ArrayList;

public class SipStatusManager implements SipRegistrationListener {


    /**
     * | UNREGISTERED | -> | CONNECTING |
     */
    public static int SIP_STATUS_CONNECTING = 1;
    /**
     * | CONNECTING |    -> | CONNECTED |
     */
    public static int SIP_STATUS_CONNECTED = 2;
    /**
     * | CONNECTED |     -> | UNREGISTERED |
     */
    public static int SIP_STATUS_DISCONNECTED = 3;
    public static int SIP_STATUS_ERROR = 4;

    public static int SIP_STATUS_FAILED = 5;

    protected static String TAG = "SipStatusManager";
    protected static int lastaction = (int) System.currentTimeMillis();
    /**
     * Read by getCurrentStatus and overwritten by each registration callback.
     */
    protected static int SIP_STATUS = SIP_STATUS_DISCONNECTED;

    private ArrayList<MEGADateSipRegisterListener> mListener = new ArrayList();

    public SipStatusManager() {
        mListener = new ArrayList<MEGADateSipRegisterListener>();
        Log.i(TAG, "create new sip status manager");
    }

    protected boolean canPushStatus(int stamp) {
        // False only when a later callback has moved lastaction past this stamp, which skips the
        // remaining listeners.
        return stamp >= lastaction;
    }

    public int getCurrentStatus() {
        return SIP_STATUS;
    }

    public void addListener(MEGADateSipRegisterListener listener) {
        mListener.add(listener);
    }

    public void removeListener(MEGADateSipRegisterListener listener) {
        mListener.remove(listener);
    }

    public void close() {
        for (MEGADateSipRegisterListener listener : mListener) {
            listener.closed();
        }
        // Listeners must not remove themselves in closed(), because changing the list during the
        // loop above can throw ConcurrentModificationException.
        mListener.removeAll(mListener);
    }

    @Override
    public void onRegistering(String localProfileUri) {
        Log.i(TAG, "onRegistering");
        // The status is updated before listeners are notified, so a listener calling
        // getCurrentStatus sees the new value.
        SIP_STATUS = SIP_STATUS_CONNECTING;

        lastaction = (int) System.currentTimeMillis();

        int stamp = (int) System.currentTimeMillis();

        for (MEGADateSipRegisterListener listener : mListener) {
            if (canPushStatus(stamp)) {
                Log.i(TAG, "onRegistering: " + listener.toString() + " notify");
                listener.registering();
            }
        }
    }

    @Override
    public void onRegistrationDone(String localProfileUri, long expiryTime) {
        Log.i(TAG, "onRegistrationDone");
        SIP_STATUS = SIP_STATUS_CONNECTED;

        lastaction = (int) System.currentTimeMillis();

        int stamp = (int) System.currentTimeMillis();

        for (MEGADateSipRegisterListener listener : mListener) {
            if (canPushStatus(stamp)) {
                Log.i(TAG, "onRegistrationDone: " + listener.toString() + " notify");
                listener.registered();
            }
        }

    }

    @Override
    public void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage) {
        Log.i(TAG, "onRegistrationFailed: -> " + errorCode + " -> " + errorMessage);

        // Error code -10 is treated as a disconnect; any other code counts as an error.
        if (errorCode == -10) {
            SIP_STATUS = SIP_STATUS_DISCONNECTED;
        } else {
            SIP_STATUS = SIP_STATUS_ERROR;
        }

        lastaction = (int) System.currentTimeMillis();

        int stamp = (int) System.currentTimeMillis();

        for (MEGADateSipRegisterListener listener : mListener) {
            if (canPushStatus(stamp)) {
                Log.i(TAG, "onRegistrationFailed: " + listener.toString() + " notify");
                // Reads the static status again for each listener; with code -10 disconnected() is
                // called, otherwise failed().
                if (SIP_STATUS == SIP_STATUS_DISCONNECTED) {
                    listener.disconnected();
                } else {
                    listener.failed();
                }
            }

        }

    }
}
