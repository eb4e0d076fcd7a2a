// Stand-in for android.net.sip.SipManager (the platform SIP API: a device feature that SDK 35's
// android-all does not carry). It plays the device's SIP service and the SIP server behind it,
// inside the process: open() registers a profile at its own domain, and the registration succeeds;
// a call made with makeAudioCall() rings the peer, who answers; an incoming call reaches the app
// as the broadcast of the PendingIntent given to open(), carrying the call's id, and
// takeAudioCall() hands that call over. Callbacks arrive on the main thread. The host (a test)
// rings the app through incomingCall(). Only the members the app calls, and that entry.
package android.net.sip;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class SipManager {

    /** The extra of the incoming-call broadcast that names the call. */
    private static final String EXTRA_CALL_ID = "sip_call_id";
    /** Seconds a registration lasts. */
    private static final long EXPIRY_SECONDS = 3600;

    /** A profile open on this device: the server's registration of it. */
    private static class Registration {
        SipProfile profile;
        PendingIntent incomingCallIntent;
        SipRegistrationListener listener;
        Context context;
        boolean registered = false;
    }

    /** The open profiles, by URI. */
    private static final Map<String, Registration> sOpen = new HashMap<>();
    /** Incoming calls sent to the app and not taken yet, by call id. */
    private static final Map<String, SipAudioCall> sIncoming = new HashMap<>();
    private static int sNextCallId = 1;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private SipManager(Context context) {
        mContext = context;
    }

    public static SipManager newInstance(Context context) {
        return new SipManager(context);
    }

    public void open(SipProfile localProfile, PendingIntent incomingCallPendingIntent,
                     SipRegistrationListener listener) throws SipException {
        final String uri = localProfile.getUriString();
        final Registration r = new Registration();
        r.profile = localProfile;
        r.incomingCallIntent = incomingCallPendingIntent;
        r.listener = listener;
        r.context = mContext;
        sOpen.put(uri, r);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sOpen.get(uri) != r) {
                    return;
                }
                r.registered = true;
                if (r.listener != null) {
                    r.listener.onRegistering(uri);
                    r.listener.onRegistrationDone(uri, EXPIRY_SECONDS);
                }
            }
        });
    }

    public void setRegistrationListener(final String localProfileUri, final SipRegistrationListener listener)
            throws SipException {
        Registration r = registration(localProfileUri);
        r.listener = listener;
        if (r.registered) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRegistrationDone(localProfileUri, EXPIRY_SECONDS);
                }
            });
        }
    }

    public SipAudioCall makeAudioCall(String localProfileUri, String peerProfileUri,
                                      SipAudioCall.Listener listener, int timeout) throws SipException {
        registration(localProfileUri);
        SipProfile peer;
        try {
            peer = SipProfile.fromUriString(peerProfileUri);
        } catch (ParseException e) {
            throw new SipException(e.getMessage(), e);
        }
        SipAudioCall call = new SipAudioCall(mContext, peer);
        call.setListener(listener);
        call.dial();
        return call;
    }

    public SipAudioCall takeAudioCall(Intent incomingCallIntent, SipAudioCall.Listener listener)
            throws SipException {
        String id = incomingCallIntent.getStringExtra(EXTRA_CALL_ID);
        SipAudioCall call = id == null ? null : sIncoming.remove(id);
        if (call == null) {
            throw new SipException("no incoming call in " + incomingCallIntent);
        }
        call.setListener(listener);
        return call;
    }

    public void close(String localProfileUri) throws SipException {
        sOpen.remove(localProfileUri);
    }

    /**
     * The host's entry: the user callerUserName on the same server calls the open profile
     * localProfileUri. The call rings until the app answers or ends it; the PendingIntent given to
     * open() is sent with the call's id, which takeAudioCall reads.
     */
    public static void incomingCall(String localProfileUri, String callerUserName) throws SipException {
        Registration r = registration(localProfileUri);
        SipProfile caller;
        try {
            caller = new SipProfile.Builder(callerUserName, r.profile.getSipDomain()).build();
        } catch (ParseException e) {
            throw new SipException(e.getMessage(), e);
        }
        SipAudioCall call = new SipAudioCall(r.context, caller);
        call.ring();
        String id = String.valueOf(sNextCallId++);
        sIncoming.put(id, call);
        try {
            r.incomingCallIntent.send(r.context, 0, new Intent().putExtra(EXTRA_CALL_ID, id));
        } catch (PendingIntent.CanceledException e) {
            sIncoming.remove(id);
            throw new SipException("the incoming-call intent is canceled", e);
        }
    }

    private static Registration registration(String localProfileUri) throws SipException {
        Registration r = sOpen.get(localProfileUri);
        if (r == null) {
            throw new SipException("profile not open: " + localProfileUri);
        }
        return r;
    }
}
