// Stand-in for android.net.sip.SipRegistrationListener (the platform SIP API, which SDK 35's
// android-all does not carry): told how the registration of a local profile at its SIP server goes.
package android.net.sip;

public interface SipRegistrationListener {

    void onRegistering(String localProfileUri);

    void onRegistrationDone(String localProfileUri, long expiryTime);

    void onRegistrationFailed(String localProfileUri, int errorCode, String errorMessage);
}
