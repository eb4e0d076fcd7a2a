/*
 * Handles an incoming-call broadcast: takes the SIP call from SipMain.sipManager, then asks on
 * SipApplication's current activity whether to accept. Accept answers, starts audio, records
 * SipMain.CALL_START_TIME and opens SipMain; decline ends and closes the call. The call is kept
 * static so endCall can hang it up later.
 */
package com.evlavik.megadateapp.sipActivities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipProfile;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.mainMenu;

public class IncomingCallReceiver extends BroadcastReceiver {
    static SipAudioCall call = null;
    protected SipApplication application = null;

    public IncomingCallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SipAudioCall.Listener listener;
        context.toString();

        // The cast requires the manifest's application class to be SipApplication; otherwise it
        // throws ClassCastException.
        application = (SipApplication) context.getApplicationContext();
        // Must be a non-null Activity: its resources build the dialog strings, and AlertDialog
        // needs an Activity context to show.
        final Context activity=application.getmCurrentActivity();

        listener = new SipAudioCall.Listener() {
            @Override
            public void onRinging(SipAudioCall call, SipProfile caller) {
                try {
                    call.answerCall(30);
                } catch (SipException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCalling(SipAudioCall call) {
                super.onCalling(call);
            }

            @Override
            public void onCallEnded(SipAudioCall call) {
                super.onCallEnded(call);
                // Returns to mainMenu whenever the call ends, whichever side hung up.
                Intent goMenu = new Intent(context, mainMenu.class);
                context.startActivity(goMenu);
            }
        };

        try {
            // If the call cannot be taken, no dialog is shown and the static call keeps its
            // previous value.
            call = SipMain.sipManager.takeAudioCall(intent, listener);
        } catch (SipException e) {
            e.printStackTrace();
            return;
        }
        final String from = activity.getResources().getString(R.string.from);
        final String accept = activity.getResources().getString(R.string.accept);
        final String decline = activity.getResources().getString(R.string.decline);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.incoming_call)).setMessage(from + " " + call.getPeerProfile().getUserName())
                .setCancelable(false)
                .setPositiveButton(accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            call.answerCall(30);
                            call.startAudio();
                            // Uses the earpiece rather than the speaker, and the mute toggle runs
                            // only if muted, so the microphone ends up live.
                            call.setSpeakerMode(false);
                            if (call.isMuted()) {
                                call.toggleMute();
                            }

                            // Whole seconds since the epoch.
                            SipMain.CALL_START_TIME = (System.currentTimeMillis()/1000l);
                            Intent sip = new Intent(activity,SipMain.class);
                            sip.putExtra("callname",call.getPeerProfile().getUserName());
                            // The extras tell SipMain who the peer is and that the call was
                            // incoming.
                            sip.putExtra("incomingC",true);
                            activity.startActivity(sip);


                        } catch (SipException e) {
                            e.printStackTrace();
                        }
                    }
                })
            .setNegativeButton(decline, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        call.endCall();
                        // close releases the call's resources after endCall; a SipException from
                        // endCall skips close and is only printed.
                        call.close();

                    } catch (SipException e) {
                        e.printStackTrace();
                    }
                }
            });

        builder.create().show();

    }

    public static void endCall() {
        try {
            // The null check makes this a no-op when no call was ever taken.
            if (call != null) {
                call.endCall();
                call.close();
            }
        } catch (SipException e) {
            e.printStackTrace();
        }
    }
}
