// Stand-in for android.net.sip.SipProfile (the platform SIP API, which SDK 35's android-all does
// not carry): a SIP account, user@domain with its password, as the app builds it for itself and
// for the number it dials. Only the members the app calls.
package android.net.sip;

import java.text.ParseException;

public class SipProfile {

    private String userName;
    private String domain;
    private String password;
    private String protocol = "UDP";
    private boolean sendKeepAlive;

    private SipProfile() {
    }

    public String getUriString() {
        return "sip:" + userName + "@" + domain;
    }

    public String getUserName() {
        return userName;
    }

    String getSipDomain() {
        return domain;
    }

    /** The profile a "sip:user@domain" URI names (the peer of makeAudioCall). */
    static SipProfile fromUriString(String uri) throws ParseException {
        String address = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = address.indexOf('@');
        if (at < 0) {
            throw new ParseException("not a SIP URI: " + uri, 0);
        }
        return new Builder(address.substring(0, at), address.substring(at + 1)).build();
    }

    public static class Builder {
        private final SipProfile profile = new SipProfile();

        public Builder(String userName, String serverDomain) throws ParseException {
            if (userName == null || userName.isEmpty() || userName.contains("@")
                    || serverDomain == null || serverDomain.isEmpty() || serverDomain.contains("@")) {
                throw new ParseException("not a SIP address: " + userName + "@" + serverDomain, 0);
            }
            profile.userName = userName;
            profile.domain = serverDomain;
        }

        public Builder setPassword(String password) {
            profile.password = password;
            return this;
        }

        public Builder setSendKeepAlive(boolean flag) {
            profile.sendKeepAlive = flag;
            return this;
        }

        public Builder setProtocol(String protocol) {
            profile.protocol = protocol;
            return this;
        }

        public SipProfile build() {
            return profile;
        }
    }
}
