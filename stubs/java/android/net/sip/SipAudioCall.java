// Stand-in for android.net.sip.SipAudioCall (the platform SIP API, which SDK 35's android-all does
// not carry): one audio call between the device and a peer, made or handed over by SipManager.
// It keeps the call's state; the speaker is the device's (AudioManager), mute is the call's own.
// Every Listener callback is posted to the main thread, and a closed call tells nothing more.
// Only the members the app calls.
package android.net.sip;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

public class SipAudioCall {

    /** The events of a call; each does nothing until overridden. */
    public static class Listener {
        public void onReadyToCall(SipAudioCall call) {
        }

        public void onCalling(SipAudioCall call) {
        }

        public void onRinging(SipAudioCall call, SipProfile caller) {
        }

        public void onRingingBack(SipAudioCall call) {
        }

        public void onCallEstablished(SipAudioCall call) {
        }

        public void onCallEnded(SipAudioCall call) {
        }

        public void onCallBusy(SipAudioCall call) {
        }

        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
        }
    }

    // getState() values
    private static final int READY_TO_CALL = 0;
    private static final int INCOMING_CALL = 3;
    private static final int OUTGOING_CALL = 5;
    private static final int IN_CALL = 8;

    /** How long the dialled peer's phone rings before the peer answers. */
    private static final long RING_MILLIS = 1000;

    private static final int CALLING = 1;
    private static final int RINGING_BACK = 2;
    private static final int ESTABLISHED = 3;
    private static final int ENDED = 4;

    private final Context mContext;
    private final SipProfile mPeerProfile;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Listener mListener;
    private int mState = READY_TO_CALL;
    private boolean mMuted = false;

    SipAudioCall(Context context, SipProfile peerProfile) {
        mContext = context;
        mPeerProfile = peerProfile;
    }

    void setListener(Listener listener) {
        mListener = listener;
    }

    /** An outgoing call: the request goes out, the peer's phone rings, the peer answers. */
    void dial() {
        mState = OUTGOING_CALL;
        tell(CALLING);
        tell(RINGING_BACK);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mState == OUTGOING_CALL) {
                    mState = IN_CALL;
                    tell(ESTABLISHED);
                }
            }
        }, RING_MILLIS);
    }

    /** An incoming call: it rings until it is answered or ended. */
    void ring() {
        mState = INCOMING_CALL;
    }

    public void answerCall(int timeout) throws SipException {
        if (mState != INCOMING_CALL) {
            throw new SipException("no ringing call to answer");
        }
        mState = IN_CALL;
        tell(ESTABLISHED);
    }

    /** Ends the call; a call ended already stays as it is. */
    public void endCall() throws SipException {
        if (mState == READY_TO_CALL) {
            return;
        }
        mState = READY_TO_CALL;
        audio().setSpeakerphoneOn(false);
        audio().setMode(AudioManager.MODE_NORMAL);
        tell(ENDED);
    }

    /** Drops the listener and the callbacks not delivered yet. */
    public void close() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void startAudio() {
        audio().setMode(AudioManager.MODE_IN_COMMUNICATION);
    }

    public void setSpeakerMode(boolean speakerMode) {
        audio().setSpeakerphoneOn(speakerMode);
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void toggleMute() {
        mMuted = !mMuted;
    }

    public boolean isInCall() {
        return mState == IN_CALL;
    }

    public int getState() {
        return mState;
    }

    public SipProfile getPeerProfile() {
        return mPeerProfile;
    }

    private AudioManager audio() {
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    private void tell(final int event) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Listener listener = mListener;
                if (listener == null) {
                    return;
                }
                switch (event) {
                    case CALLING:
                        listener.onCalling(SipAudioCall.this);
                        break;
                    case RINGING_BACK:
                        listener.onRingingBack(SipAudioCall.this);
                        break;
                    case ESTABLISHED:
                        listener.onCallEstablished(SipAudioCall.this);
                        break;
                    case ENDED:
                        listener.onCallEnded(SipAudioCall.this);
                        break;
                }
            }
        });
    }
}
