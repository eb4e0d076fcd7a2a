/*
 * Application subclass used as process-wide state. It keeps a static self reference for
 * getInstance and getContext, stores SIP credentials in the "authinfo" preferences with a cached
 * Account built from them, and records the current Activity that IncomingCallReceiver uses to show
 * its dialog. onCreate sets up the preferences and editor, so the account methods need it to have
 * run.
 */
package com.evlavik.megadateapp.sipActivities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.text.TextUtils;

import com.evlavik.megadateapp.sipActivities.data.Account;

public class SipApplication extends Application {

    private static SipApplication instance;
    private Account account;

    protected static String TAG = "SIPMain";
    private Activity mCurrentActivity = null;

    public SipManager sipManager = null;
    public SipProfile sipProfile = null;
    public SipAudioCall call = null;
    private static final String CALL_ACTION = "android.megaDate-cagri-3.INCOMING_CALL";
    public static long CALL_START_TIME;
    public SipProfile peerProfile = null;
    public IncomingCallReceiver callReceiver;
    public Intent callIntent;


    public Intent incomingCallIntent;
    public static int CALL_ANSWER_RESULT=1004;

    public Ringtone myRingtone = null;
    protected SipStatusManager statusManager = null;

    private static final String preferenceName = "authinfo";
    private static final String fieldUsername = "username";
    private static final String fieldPassword = "password";
    private static final String fieldDomain = "domain";

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    public SipApplication() {
        // Set in the constructor as well as in onCreate, so getInstance is non-null as soon as the
        // object exists.
        instance = this;
    }

    public static SipApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        sharedPreferences = getSharedPreferences(preferenceName, MODE_PRIVATE);
        // One editor is created here and reused by saveAccount and clearAccount.
        editor = sharedPreferences.edit();
    }


    public void saveAccount(String username, String password, String domain) {
        editor.putString(fieldUsername, username);
        editor.putString(fieldPassword, password);
        editor.putString(fieldDomain, domain);
        // Dropping the cache makes the next getAccount build an Account from the new values.
        account = null; // Clear cache
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    public void clearAccount() {
        account = null; // Clear cache
        // clear removes every key in the "authinfo" file, not only the three account fields.
        editor.clear();
        editor.commit();
    }

    /**
     * Returns null if any field is empty. Once cached, the same Account is returned until
     * saveAccount or clearAccount resets it.
     */
    public Account getAccount() {
        String username = sharedPreferences.getString(fieldUsername, "");
        String password = sharedPreferences.getString(fieldPassword, "");
        String domain = sharedPreferences.getString(fieldDomain, "");

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(domain)) {
            return null;
        }

        // The cached Account isn't compared with the stored values, so edits to "authinfo" made
        // without saveAccount stay unseen until the cache is reset.
        if (account == null)
            account = new Account(username, password, domain);

        return account;
    }

    public boolean hasAccount() {
        String username = sharedPreferences.getString(fieldUsername, "");
        String password = sharedPreferences.getString(fieldPassword, "");
        String domain = sharedPreferences.getString(fieldDomain, "");
        // Same emptiness test as getAccount, without building or caching an Account.
        return !(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(domain));
    }

    public Activity getmCurrentActivity() {
        // Null until setmCurrentActivity is called.
        return mCurrentActivity;
    }

    public void setmCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    public static Context getContext() {
        return instance;
    }

}
