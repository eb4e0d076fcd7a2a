// Stand-in for android.net.sip.SipException (the platform SIP API, which SDK 35's android-all does
// not carry): what the SIP calls throw when the device's SIP service cannot do what was asked.
package android.net.sip;

public class SipException extends Exception {

    public SipException(String message) {
        super(message);
    }

    public SipException(String message, Throwable cause) {
        super(message, cause);
    }
}
