/*
 * Fans out SipAudioCall.Listener callbacks to a list of registered listeners. Each callback logs,
 * sets the static lastaction to the current time, takes a stamp right after, and forwards to each
 * listener only while canPushStatus accepts that stamp. Listeners are called in the order added,
 * and close empties the list. Because lastaction is static, every instance of this class shares
 * it.
 */
package com.evlavik.megadateapp.sipActivities;

import android.net.sip.SipAudioCall;
import android.net.sip.SipProfile;
import android.util.Log;

import java.util.ArrayList;

public class MEGADateCallManager extends SipAudioCall.Listener {

    protected static String TAG = "SipCallManager";
    /**
     * Starts at class-load time and is overwritten by each callback in any instance.
     */
    protected static int lastaction = (int) System.currentTimeMillis();

    /**
     * ArrayList allows duplicates: a listener added twice is notified twice, and removeListener
     * removes only one copy.
     */
    private ArrayList<SipAudioCall.Listener> mListener = new ArrayList();

    public MEGADateCallManager(){
        mListener = new ArrayList<SipAudioCall.Listener>();
    }

    /**
     * Example: a callback stamps 1000, then another callback sets lastaction to 1005 before the
     * loop ends; the remaining listeners of the first callback are skipped.
     */
    protected boolean canPushStatus(int stamp){
        if(stamp < lastaction) {
            Log.i(TAG,"skip cause to old");
            return false;
        }
        return true;
    }

    public void addListener(SipAudioCall.Listener listener){
        Log.i(TAG,"add listener: "+listener.toString());
        // Avoid calling this from inside a forwarded callback, since changing the list during the
        // for-each loops can throw ConcurrentModificationException.
        mListener.add(listener);
    }

    public void removeListener(SipAudioCall.Listener listener){
        Log.i(TAG,"remove listener: "+listener.toString());
        mListener.remove(listener);
    }

    public void close(){
        Log.i(TAG,"remove all listener");
        // removeAll on the list itself removes every element, the same result as clear.
        mListener.removeAll(mListener);
    }

    @Override
    public void onRinging(SipAudioCall call, SipProfile caller) {
        Log.i(TAG,"onRinging");
        // lastaction is set before stamp, so stamp passes the check unless another callback moves
        // lastaction forward meanwhile.
        lastaction = (int) System.currentTimeMillis();

        int stamp =  (int) System.currentTimeMillis();

        for (SipAudioCall.Listener listener : mListener) {
            if(canPushStatus(stamp)) {listener.onRinging(call, caller);}
        }
    }

    @Override
    public void onCallEstablished(SipAudioCall call) {
        Log.i(TAG,"onCallEstablished");
        lastaction = (int) System.currentTimeMillis();

        int stamp =  (int) System.currentTimeMillis();

        for (SipAudioCall.Listener listener : mListener) {
                if (canPushStatus(stamp)) {
                    listener.onCallEstablished(call);
                }
        }
    }

    @Override
    public void onCalling(SipAudioCall call) {

        Log.i(TAG,"onCalling: "+call.getState());
        lastaction = (int) System.currentTimeMillis();

        int stamp =  (int) System.currentTimeMillis();

        for (SipAudioCall.Listener listener : mListener) {
            if (canPushStatus(stamp)) {
                listener.onCalling(call);
            }
        }
    }

    @Override
    public void onCallBusy(SipAudioCall call) {
        Log.i(TAG,"onCallBusy: "+call.getState());
        lastaction = (int) System.currentTimeMillis();

        int stamp =  (int) System.currentTimeMillis();

        for (SipAudioCall.Listener listener : mListener) {
            if (canPushStatus(stamp)) {
                listener.onCallBusy(call);
            }
        }
    }

    @Override
    public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        // Logs the call state, error code and message before forwarding them unchanged.
        Log.i(TAG,"onError: "+call.getState()+" | errorCode: "+errorCode+" | msg: "+errorMessage);
        lastaction = (int) System.currentTimeMillis();
        int stamp =  (int) System.currentTimeMillis();
        for (SipAudioCall.Listener listener : mListener) {
            if (canPushStatus(stamp)) {
                listener.onError(call, errorCode, errorMessage);
            }
        }
    }

    @Override
    public void onRingingBack(SipAudioCall call) {

        Log.i(TAG,"onRingingBack...");
        lastaction = (int) System.currentTimeMillis();

        int stamp =  (int) System.currentTimeMillis();

        for (SipAudioCall.Listener listener : mListener) {
            if (canPushStatus(stamp)) {
                listener.onRingingBack(call);
            }
        }
    }

    @Override
    public void onReadyToCall(SipAudioCall call) {
        Log.i(TAG,"onReadyToCall: "+call.getState());
        lastaction = (int) System.currentTimeMillis();

        int stamp =  (int) System.currentTimeMillis();

        for (SipAudioCall.Listener listener : mListener) {
            if (canPushStatus(stamp)) {
                listener.onReadyToCall(call);
            }
        }
    }

    @Override
    public void onCallEnded(SipAudioCall call) {
        Log.i(TAG,"onCallEnded...");
        lastaction = (int) System.currentTimeMillis();

        int stamp =  (int) System.currentTimeMillis();

        // Same guard as the other callbacks; the ended call is passed on here, not closed.
        for (SipAudioCall.Listener listener : mListener) {
            if (canPushStatus(stamp)) {
                listener.onCallEnded(call);
            }
        }

    }
}
