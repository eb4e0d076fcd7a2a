/*
 * Runs the call screen for SIP audio calls through the platform SipManager API. sipManager,
 * sipProfile and callReceiver are static, so one login serves later instances. onCreate reads
 * one-shot flags from the "myPref" preferences: an incoming call only shows the in-call views and
 * timer, while an outgoing call asks the backend over Retrofit for a number (getDid or
 * getDidforSw) and dials it in callNumberViaVoip. Login runs startInitSip, then getSipSettings
 * when no stored account is usable, then connectSip, initializeManager and initializeLocalProfile,
 * which builds and opens the profile that every dial needs. Call events reach callListener, and
 * endings go through endPhone and backToStart, which hang up, release the wake lock and reopen the
 * screen stored in "callScreen".
 */
package com.evlavik.megadateapp.sipActivities;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.sip.SipAudioCall;
import android.net.sip.SipException;
import android.net.sip.SipManager;
import android.net.sip.SipProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.advertActivities.advertActivity;
import com.evlavik.megadateapp.advertActivities.newAdvertActivity;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.chatProfilActivity.chatProfilActivity;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.menuActivities.profileActivities.menuProfilPage;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.agb;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.einstellungen;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.searchSettingsActivity;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setIntroProfile;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfileDetail;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfilePhoto;
import com.evlavik.megadateapp.menuActivities.searchActivity.menuSearchActivity;
import com.evlavik.megadateapp.model.callNumberData;
import com.evlavik.megadateapp.model.callNumberParameter;
import com.evlavik.megadateapp.model.callNumberResponse;
import com.evlavik.megadateapp.model.callSwNumberData;
import com.evlavik.megadateapp.model.callSwNumberParameter;
import com.evlavik.megadateapp.model.sipSettingsResponse;
import com.evlavik.megadateapp.premiumActivities.BasisActivity;
import com.evlavik.megadateapp.premiumActivities.LeistungenActivity;
import com.evlavik.megadateapp.sipActivities.data.Account;
import com.evlavik.megadateapp.spielwiese.spielwieseActivity;

import java.text.ParseException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements View.OnClickListener itself so the end, mute and speaker buttons bound in initComp
 * all route into onClick.
 */
public class SipMain extends Activity implements View.OnClickListener{


    /**
     * Created in onCreate as a partial, non-reference-counted lock, so one release frees it
     * however many times acquire ran; initiateCall and initiateSwCall acquire it, and call endings
     * and backToStart release it.
     */
    public PowerManager.WakeLock wakeLock;
    public PowerManager powerManager;
    /**
     * Static so it outlives this activity; null means not logged in. initializeManager creates it
     * only while it is null, and closeManager sets it back to null together with sipProfile.
     */
    public static SipManager sipManager = null;
    /**
     * Local profile built from the stored account in initializeLocalProfile; it stays null until
     * that succeeds, and callNumberViaVoip goes back to the previous screen while it is null.
     */
    public static SipProfile sipProfile = null;
    /**
     * Loaded from SipApplication in initializeLocalProfile, or lazily in callNumberViaVoip when
     * still null; its domain is also the domain of every dialed peer.
     */
    private Account account;
    private static final String TAG = "SIP";
    /**
     * Call returned by makeAudioCall; toggleMute, isMuted and the speaker methods dereference it
     * directly, so they need a dial to have run first.
     */
    public SipAudioCall call = null;
    /**
     * Action the receiver is registered for in onCreate when no static receiver exists yet.
     */
    private static final String CALL_ACTION = "android.MegaDateApp3.INCOMING_CALL";
    /**
     * Static, so onCreate registers a receiver only when none exists yet; startInitSip replaces it
     * with a new one, and onDestroy and closeLocalProfile unregister whatever it holds.
     */
    public static IncomingCallReceiver callReceiver;
    Intent incomingCallIntent;
    /**
     * Status texts for updateStatus, which shows them as the window title.
     */
    public static final String STATE_CONNECTING = "Connecting...";
    public static final String STATE_CONNECTED = "Connected";
    public static final String STATE_CONNECTED_FAILURE = "Register failed, try to refresh";
    public static final String STATE_CALLING = "Calling...";
    // static constants
    private static final int PERMISSION_REQUEST_CODE = 0;


    /**
     * Elapsed-time view that updateTime writes "mm:ss" into once a second.
     */
    private TextView zeit;
    private Button callEndBtn;
    private Button muteBtn;
    private Button speakerBtn;
    private TextView name;
    // alternative call listener, not attached to any call
    private SipAudioCall.Listener audioCallListener = new SipAudioCall.Listener() {
        // Receives the same events as callListener but is never passed to makeAudioCall here; on
        // connect it starts audio on the earpiece, forces the microphone on and starts the timer.
        @Override
        public void onCallEstablished(SipAudioCall call) {
            ringtoneStop();
            call.startAudio();
            call.setSpeakerMode(false);
            if(call.isMuted()) {
                call.toggleMute();
            }
            // Seconds since the epoch, the same unit updateTime subtracts from.
            CALL_START_TIME = System.currentTimeMillis() / 1000;
            name.setText(callName);
            updateTime();
            speakerBtn.setVisibility(View.VISIBLE);
            muteBtn.setVisibility(View.VISIBLE);
        }

        @Override
        public void onCallEnded(SipAudioCall call) {
            super.onCallEnded(call);
            updateStatus(STATE_CONNECTED);
            try {
                call.endCall();
            } catch (SipException e) {
                e.printStackTrace();
            }
            endPhone();
            CALL_START_TIME = 0;
            // Releases the lock taken in initiateCall or initiateSwCall.
            SipMain.this.wakeLock.release();
            // The lock release above must come first; this listener then always returns to the
            // main menu instead of the screen stored in "callScreen".
            Intent goMenu = new Intent(getApplicationContext(), mainMenu.class);
            startActivity(goMenu);
        }

        @Override
        public void onCalling(SipAudioCall call) {
            if(call.isMuted()){
                call.toggleMute();
            }
            // The flag is cleared before playing, so the ringtone starts once per activity
            // instance.
            if(playRingtone==true){
                playRingtone = false;
                ringtonePlay();}
            updateStatus("Calling... " + call.getPeerProfile().getUserName());
        }

        @Override
        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
            super.onError(call, errorCode, errorMessage);
            Log.i(TAG, errorMessage);
            backToStart();
        }
    };
    /**
     * Local mirrors of the button states; they start false and are flipped in onClick, not read
     * back from the call.
     */
    private Boolean speaker = false;
    private Boolean muted = false;
    private String callName = "";
    /**
     * Set from the "incomingC" extra; true selects the incoming branch in onCreate, which skips
     * dialing and login.
     */
    private Boolean incomingC = false;
    /**
     * Static start time in seconds; updateTime shows the difference to the current second, and
     * audioCallListener resets it to 0 when a call ends.
     */
    public static long CALL_START_TIME;
    /**
     * Replaced on each updateTime tick; onDestroy removes pending callbacks through the last
     * instance only.
     */
    private  Handler myHandler;
    /**
     * Each run calls updateTime, which posts this runnable again after 1000 ms, so the timer keeps
     * ticking until onDestroy removes it.
     */
    private Runnable myRunnable = new Runnable(){
        @Override
        public void run() {
            updateTime();
        }
    };

    /**alternative sip profile initialization**/
    protected SipApplication application;
    /**
     * Read and cleared by both listeners' onCalling; getDidforSw clears it before dialing so that
     * path starts no ringtone.
     */
    public Boolean playRingtone = true;
    /**
     * Created lazily by getSipStatusListener or addSipStatusListener with sipRegistrationListener
     * already attached.
     */
    protected SipStatusManager statusManager = null;
    /**
     * Only logs each registration state next to the matching SipStatusManager constant; nothing
     * here changes the UI or retries.
     */
    protected MEGADateSipRegisterListener sipRegistrationListener = new MEGADateSipRegisterListener() {

        @Override
        public void registered() {
            Log.e(TAG, "registered");
            Log.e(TAG, String.valueOf(SipStatusManager.SIP_STATUS_CONNECTED));
        }

        @Override
        public void registering() {
            Log.e(TAG, "registering");
            Log.e(TAG, String.valueOf(SipStatusManager.SIP_STATUS_CONNECTING));
        }

        @Override
        public void failed() {
            Log.e(TAG, "failed");
            Log.e(TAG, String.valueOf(SipStatusManager.SIP_STATUS_ERROR));
        }

        @Override
        public void disconnected() {
            Log.e(TAG, "disconnected");
            Log.e(TAG, String.valueOf(SipStatusManager.SIP_STATUS_DISCONNECTED));
        }

        @Override
        public void closed() {
            Log.e(TAG, "closed");
        }
    };
    /**
     * Lazily creates the status manager on first use and returns the same instance afterwards;
     * initializeLocalProfile passes it to the SipManager as the registration listener.
     */
    public SipStatusManager getSipStatusListener(){
        if(statusManager == null){
            statusManager = new SipStatusManager();
            statusManager.addListener(sipRegistrationListener);
        }

        return statusManager;
    }

    /**
     * Creates the manager first if needed, then adds the listener. initializeLocalProfile passes
     * sipRegistrationListener, which creation already attached, so whether it is held twice
     * depends on SipStatusManager.addListener.
     */
    public void addSipStatusListener(MEGADateSipRegisterListener listener){
        if(statusManager == null){
            statusManager = new SipStatusManager();
            statusManager.addListener(sipRegistrationListener);
        }

        statusManager.addListener(listener);
    }



    public SipAudioCall getCall(){
        return call;
    }

    /**
     * Dials a SIP user on the stored account's domain. An empty id returns without any feedback.
     * Without a profile from initializeLocalProfile yet, the screen goes back as for a refusal.
     */
    public void callNumberViaVoip(String sipContactId){
        // The empty check comes before the profile check, so an empty number neither dials nor
        // leaves the screen.
        try {
            if (TextUtils.isEmpty(sipContactId)) {
                return;
            }
            if (sipProfile == null) {
                backToStart();
                return;
            }
            // Filled lazily because initializeLocalProfile, which normally sets it, may not have
            // run in this instance while the static profile already exists.
            if(account == null){
                account = application.getAccount();
            }
            // The peer profile uses the dialed id as user name and the own account's domain, so
            // only numbers on the same SIP domain can be reached.
            SipProfile profile = new SipProfile.Builder(sipContactId, account.getDomain()).build();

            String myUri = sipProfile.getUriString();
            String callUri = profile.getUriString();
            Log.i("SIP", myUri);
            Log.i("SIP", callUri);
            // The timeout is 30 seconds and events go to callListener; storing the call lets the
            // buttons, endPhone and backToStart reach it.
            call = sipManager.makeAudioCall(sipProfile.getUriString(), profile.getUriString(), callListener, 30);
        } catch (SipException e) {
            Log.e("SIP", e.getMessage());
            e.printStackTrace();
        } catch (ParseException e) {
            Log.e("SIP", e.getMessage());
            e.printStackTrace();
        }
    }

    public void toggleMute(){
        call.toggleMute();
    }

    public boolean isMuted(){
        return call.isMuted();
    }


    public void enableSpeaker(){
        call.setSpeakerMode(true);
    }

    public void disableSpeaker(){
        call.setSpeakerMode(false);
    }


    /**
     * A missing user id is sent as the literal string "null".
     */
    private void initSipSettings() {
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        String userID = prefs.getString("userID", "null");
        getSipSettings(userID);
    }
    /**
     * Fetches SIP credentials for the user; on success it stores the account and continues login
     * with connectSip, otherwise it shows a dialog and login stops.
     */
    private void getSipSettings(String userID){
        retrofit2.Call<sipSettingsResponse> accountCall = Client.getClient(this).create(Service.class).getSipSettings(userID);
        accountCall.enqueue(new Callback<sipSettingsResponse>() {
            @Override
            public void onResponse(Call<sipSettingsResponse> call, retrofit2.Response<sipSettingsResponse> response) {
                // Status "1" is the only success value; a missing body takes the error branch.
                if(response.body() != null && response.body().getStatus().equals("1")){
                    List<String> server = response.body().getServer();
                    String user = response.body().getName();
                    String pwd = response.body().getSecret();
                    // Only the first server address is used; an empty list makes get(0) throw
                    // inside this callback, and no account is saved.
                    String address = server.get(0);
                    SipApplication.getInstance().saveAccount(user, pwd, address);
                    SharedPreferences.Editor editor;
                    editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
                    // Setting "sipAccount" lets startInitSip use the stored account next time
                    // without fetching the settings again.
                    editor.putBoolean("sipAccount",true);
                    editor.apply();
                    Account account = SipApplication.getInstance().getAccount();
                    Log.i("SIP", account.getDomain()+account.getUsername());
                    connectSip();

                }else {
                    // A missing body yields an empty message, so it takes the generic-error branch
                    // below.
                    final String message = response.body() == null ? "" : response.body().getMessage();
                    // An error answer or an empty server message falls back to the generic error text.
                    if (!message.equals("")){
                        // Dialogs are skipped while the activity is finishing, because a dialog
                        // needs a live window.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(!isFinishing()) {
                                    //show dialog
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SipMain.this);
                                    builder.setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    builder.show();
                                }
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(!isFinishing()) {

                                    //show dialog
                                    AlertDialog.Builder builder = new AlertDialog.Builder(SipMain.this);
                                    builder.setMessage(R.string.error_message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    //do nothing
                                                }
                                            });
                                    builder.show();
                                }
                            }
                        });
                    }

                }
            }

            // Network or conversion failures only show the generic error; sipManager stays null,
            // so a later onCreate retries the login.
            @Override
            public void onFailure(Call<sipSettingsResponse> call, Throwable t) {
                //show dialog
                runOnUiThread(new Runnable() {
                    public void run() {
                        if(!isFinishing()) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SipMain.this);
                            builder.setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            //do nothing
                                        }
                                    });
                            builder.show();
                        }
                    }
                });
            }
        });
    }
    /**
     * Asks the server for the number to dial. Status "0" (any case) means refused: the server
     * message is logged and the screen goes back. Any other status dials the returned DID. An
     * error answer or a network failure goes back as well.
     */
    private void getDid(String user, String mid, String type){
        // The constructor takes user, type and mid in that order.
        callNumberParameter param = new callNumberParameter(user, type, mid);
        // The request is asynchronous; the dial happens only in onResponse, after onCreate has
        // already gone on to start the login.
        callNumberData data = new callNumberData(param);
        retrofit2.Call<callNumberResponse> call = Client.getClient(this).create(Service.class).getNumber(data);
        call.enqueue(new Callback<callNumberResponse>() {
            @Override
            public void onResponse(Call<callNumberResponse> call, retrofit2.Response<callNumberResponse> response) {
                // Status "0" is compared without case; any other status, even an unexpected one,
                // is taken as success and its number is dialed.
                if(response.body() == null || response.body().getStatus().equalsIgnoreCase("0")){
                    // Without a body, response.message() supplies the HTTP reason phrase for the
                    // log.
                    String message = response.body() == null ? response.message() : response.body().getMessage();
                    Log.i("SIP", message);
                    backToStart();
                }else
                {
                    // An empty number makes callNumberViaVoip return silently, which leaves this
                    // screen open.
                    String sipNumber = response.body().getDid();
                     callNumberViaVoip(sipNumber);
                }
            }
            @Override
            public void onFailure(Call<callNumberResponse> call, Throwable t) {
                backToStart();
            }
        });
    }
    /**
     * Same flow as getDid against the getNumberforSw endpoint; the parameter takes user id, type
     * and cid in that order.
     */
    private void getDidforSw(String userID, String type, String cid){
        callSwNumberParameter param = new callSwNumberParameter(userID, type, cid);
        callSwNumberData data = new callSwNumberData(param);
        retrofit2.Call<callNumberResponse> call = Client.getClient(this).create(Service.class).getNumberforSw(data);
        call.enqueue(new Callback<callNumberResponse>() {
            @Override
            public void onResponse(Call<callNumberResponse> call, retrofit2.Response<callNumberResponse> response) {
                if(response.body() == null || response.body().getStatus().equalsIgnoreCase("0")){
                    String message = response.body() == null ? response.message() : response.body().getMessage();
                    Log.i("SIP", message);
                    backToStart();
                }else
                {
                    String number = response.body().getDid();
                    // Cleared before dialing so neither onCalling handler starts the ringtone for
                    // this kind of call.
                    playRingtone = false;
                            callNumberViaVoip(number);
                }
            }

            @Override
            public void onFailure(Call<callNumberResponse> call, Throwable t) {
                backToStart();
            }
        });
    }


    /**
     * Reads the launch extras and one-shot flags, picks the layout, prepares the wake lock and
     * receiver, then takes exactly one branch: incoming display, outgoing dial, or neither,
     * followed by login when no manager exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**alternative sip profile initialization**/
        application = (SipApplication) getApplicationContext();
        SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        // "registerSip" is false until the first login starts below, which selects the plain
        // background layout instead of the call layout on that first launch.
        Boolean alreadyRegistered = sharedPref.getBoolean("registerSip", false);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {

            // The name is only overwritten when the extra exists, so callName otherwise stays the
            // empty string.
            if(extras.getString("callname") != null){
                callName = extras.getString("callname","");
            }
            incomingC = extras.getBoolean("incomingC");
        }
        if(alreadyRegistered ){
            setContentView(R.layout.sip_activity);
        }else{
            setContentView(R.layout.background);
        }
        // The lock is created here but acquired only by initiateCall or initiateSwCall.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MegaDateApp3::SipMain");
        wakeLock.setReferenceCounted(false);
        // "call" and "swCall" are one-shot requests set before this activity is started; each is
        // cleared before dialing so a recreated activity does not dial again.
        Boolean sipCall= sharedPref.getBoolean("call", false);
        Boolean swCall= sharedPref.getBoolean("swCall", false);
        // Registering only when the static field is null keeps later instances from adding more
        // receivers for this action.
        if (callReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CALL_ACTION);
            callReceiver = new IncomingCallReceiver();
            this.registerReceiver(callReceiver, filter);
        }
        // The SIP permission is requested here only when the wake-lock permission is already
        // granted; otherwise onRequestPermissionsResult asks for it after the wake-lock grant.
        if(checkWakeLockPermission())
            checkPermission();

        // An answered incoming call only needs the views and a timer that starts now; no number is
        // fetched and no login runs on this path.
        if(incomingC == true){
            //set incoming layout
            initComp();
            name.setText(callName);
            CALL_START_TIME = System.currentTimeMillis() / 1000;
            updateTime();
            // Clears the "incoming_call" flag so the same incoming call is not shown again.
            editor.putBoolean("incoming_call", false);
            editor.apply();

        }else {
            // Dialing goes first, but the number arrives asynchronously while the login below
            // runs; if the profile is still missing at that moment, callNumberViaVoip goes back.
            if (sipCall  == true) {
                editor.putBoolean("call", false);
                editor.apply();

                initiateCall();

            }else if(swCall  == true){
                editor.putBoolean("swCall", false);
                editor.apply();
                // A missing conference room is sent as "0".
                String cid = sharedPref.getString("conference_room", "0");
                initiateSwCall(cid);
            }
            // Login runs only while the static manager is missing, so later instances reuse the
            // existing registration.
            if(sipManager == null) {
                startInitSip();
                // On the very first launch the flag is set and the main menu opens, so this
                // activity acts only as a registration step there.
                if(alreadyRegistered == false){
                    SharedPreferences.Editor registerSipEditor;
                    registerSipEditor = getSharedPreferences("myPref",MODE_PRIVATE).edit();
                    registerSipEditor.putBoolean("registerSip", true);
                    registerSipEditor.apply();
                    Intent goMenu = new Intent(SipMain.this, mainMenu.class);
                    startActivity(goMenu);

                }

            }

        }

    }
    /**
     * Binds the in-call views and makes this activity their click listener; several paths call it,
     * so it can run more than once on the same layout.
     */
    private void initComp(){
        callEndBtn = findViewById(R.id.callEnd);
        callEndBtn.setOnClickListener(this);
        muteBtn = findViewById(R.id.mute);
        muteBtn.setOnClickListener(this);
        speakerBtn = findViewById(R.id.speak);
        speakerBtn.setOnClickListener(this);

        name = findViewById(R.id.callname);
        zeit = findViewById(R.id.calltime);
    }
    /**
     * Binds the views, shows the peer name and starts the timer from zero when the time view
     * exists.
     */
    public void setUI(){

        initComp();
        if(name != null){
            name.setText(callName);
        }
        if(zeit != null){
            CALL_START_TIME = System.currentTimeMillis() / 1000;
            updateTime();
        }

    }
    /**
     * Example: CALL_START_TIME 1000 and now 1135 gives diff 135, min floor(135/60) = 2 and sec 135
     * - 120 = 15, shown as "02:15".
     */
    public void updateTime(){
       double diff = (System.currentTimeMillis() / 1000) - CALL_START_TIME;
       String time = "";
       double min = Math.floor(diff/60);
       double sec = diff - 60 * min;
        time = String.format("%02d:%02d", (int) min,(int) sec);
        Log.e(TAG, time);
        zeit.setText(time);


        // new Handler() binds to the calling thread's Looper, so this must run on the UI thread,
        // where zeit can also be changed.
        myHandler = new Handler();
        myHandler.postDelayed(myRunnable, 1000);
    }



    /**alternate sip login for outgoing calls**/
    public void startInitSip(){
        // This action matches the PendingIntent built in initializeLocalProfile, so this receiver
        // gets the incoming-call broadcasts; assigning it replaces the receiver that onCreate
        // stored in the static field.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.megatech.telmy.INCOMING_CALL");
        callReceiver = new IncomingCallReceiver();
        this.registerReceiver(callReceiver, filter);
        initComp();
        Boolean hasAccount = application.hasAccount();
        SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
        Boolean sipAccount = settings.getBoolean("sipAccount", false);
        // Both the preference flag and a stored account in SipApplication are needed to skip
        // fetching the settings from the server.
        if (sipAccount == true) {
            //use the stored account if there is one, otherwise load the sip settings
            if (hasAccount) {
                connectSip();

            } else {
                initSipSettings();

            }
        }else{
            initSipSettings();
        }

    }

    /**
     * Kept as the single entry point after credentials are known, used by both startInitSip and
     * getSipSettings.
     */
    public void connectSip(){
        Log.i("SIP", "SIP -> connect");
        initializeManager();
    }

    /**
     * The method to initialize the Sip Manager.
     */
    public void initializeManager() {
        // The profile is set up only together with a new manager; while a manager exists this does
        // nothing. SipManager.newInstance returns null on devices without SIP, and
        // initializeLocalProfile then returns at once.
        if (sipManager == null) {
            Log.i("SIP", "SipManager.newInstance");
            sipManager = SipManager.newInstance(SipApplication.getContext());
            initializeLocalProfile();
        }
    }

    /**
     * The method to close <code>SipManager</code>.
     */
    public void closeManager() {
        // The profile is closed while the manager still exists, because closeLocalProfile needs
        // it; both statics are cleared afterwards.
        closeLocalProfile();
        if (sipManager != null) {
            sipManager = null;
            sipProfile = null;
        }
    }

    /**
     * The method to initialize the user Sip profile.
     */
    public void initializeLocalProfile() {
        // Any previously opened profile is closed first, so at most one profile is open through
        // this manager.
        if (sipManager == null) {
            return;
        }
        if (sipProfile != null) {
            closeLocalProfile();
        }
        account = application.getAccount();
        String username = account.getUsername();
        String serverAddress = account.getDomain();
        String password = account.getPassword();
        Log.i(TAG, username);
        Log.i(TAG, serverAddress);
        // check that the account values are not empty
        if (username.length() != 0 && serverAddress.length() != 0
                && password.length() != 0) {

            // When the username, domain or password is empty nothing is built, sipProfile stays
            // null and no error is shown.
            try {
                Log.i(TAG, "------------------------------- START NEW REG ----------------------------------------");
                Log.i(TAG, "reg -> " + username);

                SipProfile.Builder builder = new SipProfile.Builder(username, serverAddress);
                builder.setPassword(password);
                // Keep-alive is off and the transport is UDP.
                builder.setSendKeepAlive(false);
                builder.setProtocol("UDP");
                sipProfile = builder.build();

                // The SIP service sends this broadcast when a call comes in for the profile; the
                // receiver from startInitSip listens for this action.
                Intent i = new Intent();
                i.setAction("com.megatech.telmy.INCOMING_CALL");
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, Intent.FILL_IN_DATA);
                // Opening with a PendingIntent makes the profile able to receive calls; the
                // registration listener is attached right after, keyed by the profile URI.
                sipManager.open(sipProfile, pi, null);

                addSipStatusListener(sipRegistrationListener);
                sipManager.setRegistrationListener(sipProfile.getUriString(), getSipStatusListener());
            } catch (Exception e) {
                e.printStackTrace();
                updateStatus("Connection error.");
            }
        }
    }
    /**
     * The listener passed to makeAudioCall, so these handlers drive the UI and teardown of every
     * call dialed here.
     */
    public SipAudioCall.Listener callListener = new SipAudioCall.Listener() {
        @Override
        public void onRinging(SipAudioCall call, SipProfile caller) {
            Log.i(TAG, "onRinging");
            // Builds an answer intent aimed at IncomingCallReceiver with new-task flags and stores
            // it in incomingCallIntent; the ringtone marks the ringing.
            incomingCallIntent = new Intent();
            incomingCallIntent.setClass(
                    application.getApplicationContext(), IncomingCallReceiver.class);
            incomingCallIntent.setAction(Intent.ACTION_ANSWER);
            incomingCallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            ringtonePlay();
        }

        @Override
        public void onCalling(SipAudioCall call) {
            Log.i(TAG, "onCalling: " + call.getState());

            // The ringing tone plays once per activity, whichever onCalling handler gets there
            // first.
            if(playRingtone==true){
                playRingtone = false;
                ringtonePlay();}
            if(call.isMuted()){
                call.toggleMute();
            }
        }

        @Override
        public void onCallEstablished(SipAudioCall call) {
            // On connect, the ringtone stops, audio starts on the earpiece and the microphone is
            // forced on before the timer starts.
            ringtoneStop();
            call.startAudio();
            call.setSpeakerMode(false);

            if(call.isMuted()) {
                call.toggleMute();
            }

            // Stored before the UI runnable is posted, so the first tick already counts from the
            // moment the call connected.
            CALL_START_TIME = System.currentTimeMillis() / 1000;
            // SIP callbacks may come off the UI thread; the views and the timer's Handler need it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    name.setText(callName);
                    updateTime();
                    speakerBtn.setVisibility(View.VISIBLE);
                    muteBtn.setVisibility(View.VISIBLE);
                }
            });


            Log.i(TAG, "onCallEstablished");
            call.startAudio();
            call.setSpeakerMode(false);
            if(call.isMuted()) {
                call.toggleMute();
            }
        }

        @Override
        public void onCallBusy(SipAudioCall call) {
            Log.i(TAG, "onCallBusy: " + call.getState());
        }

        // A failed call hangs up, stops the ringtone and goes back to the screen the user came
        // from.
        @Override
        public void onError(SipAudioCall call, int errorCode, String errorMessage) {
            Log.i(TAG, "onError: " + call.getState() + " | errorCode: " + errorCode + " | msg: " + errorMessage);
            super.onError(call, errorCode, errorMessage);
            Log.i(TAG, errorMessage);
            endPhone();
            backToStart();
        }

        @Override
        public void onRingingBack(SipAudioCall call) {
            Log.i(TAG, "onRingingBack...");
        }

        @Override
        public void onReadyToCall(SipAudioCall call) {
            Log.i(TAG, "onReadyToCall: " + call.getState());
        }

        // Order: hang up the remote end, then endPhone stops the ringtone and closes the call, the
        // lock is released, and backToStart opens the previous screen; its second release is
        // harmless because the lock is not reference counted.
        @Override
        public void onCallEnded(SipAudioCall call) {
            Log.i(TAG, "onCallEnded...");
            super.onCallEnded(call);
            updateStatus(STATE_CONNECTED);
            try {
                call.endCall();

            } catch (SipException e) {
                e.printStackTrace();
            }
            endPhone();
            SipMain.this.wakeLock.release();
            backToStart();
            ringtoneStop();
        }
    };

    /**
     * Kept so ringtoneStop can reach the ringtone started by ringtonePlay.
     */
    public Ringtone myRingtone = null;
    /**
     * A stored value of "default" in any case picks the system default ringtone; anything else is
     * parsed as a URI. A missing key yields the literal "DEFAULT_RINGTONE_URI", which takes the
     * URI branch; if getRingtone returns null, nothing plays.
     */
    public void ringtonePlay(){
        SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String ringtonePref = mySharedPreferences.getString("prefRingtone", "DEFAULT_RINGTONE_URI");
        Uri ringtone = Uri.parse(ringtonePref);

        if(!ringtonePref.equalsIgnoreCase("default")){
            myRingtone = RingtoneManager.getRingtone(this, ringtone);
        }else{
            myRingtone = RingtoneManager.getRingtone(this, Settings.System.DEFAULT_RINGTONE_URI);
        }

        if(myRingtone != null) myRingtone.play();
    }
    /**
     * Only a playing ringtone is stopped and cleared; one that has finished stays referenced until
     * the next ringtonePlay replaces it.
     */
    public void ringtoneStop(){
        if(myRingtone != null){
            if(myRingtone.isPlaying()){
                myRingtone.stop();
                myRingtone = null;
            }
        }
    }

    /**
     * The call field is not cleared, so a later callPhone finds a closed call whose isInCall is
     * false and is allowed to dial.
     */
    private void endPhone(){
        ringtoneStop();
        try {
            if(call != null){
                call.endCall();
                call.close();
                updateStatus(STATE_CONNECTED);
            }
        } catch (SipException e) {
            e.printStackTrace();
        }
    }

    public void updateStatus(final String status){

        Log.i("SIP", status);
        // Be a good citizen.  Make sure UI changes fire on the UI thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SipMain.this.setTitle(status);
            }
        });
    }

    /**
     * Uses the application context so the toast does not hold this activity.
     */
    private void showToast(String message){
        Toast.makeText(this.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * Teardown order: stop the timer ticks, close the profile and drop the manager (the next
     * SipMain sets SIP up again), end this activity's call and then the application's call, and
     * only then unregister the receiver.
     */
    @Override
    protected void onDestroy() {
        // Removing the posted runnable stops the once-a-second loop that would otherwise keep
        // touching the views after destruction.
        if(myHandler!=null && myRunnable != null)
            myHandler.removeCallbacks(myRunnable);

        closeManager();
        endPhone();
        try {
            // SipApplication keeps a call of its own, separate from this activity's call field, so
            // it is ended here too.
            if (application.call != null) {
                application.call.endCall();
            }
        } catch (SipException e) {
            e.printStackTrace();
        }

        if (callReceiver != null) {
            try{
                // closeManager above may already have unregistered this receiver through
                // closeLocalProfile, so a second unregister can throw; the exception is only
                // logged.
                this.unregisterReceiver(callReceiver);
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }

    /**
     * Does nothing without both a manager and an open profile. Closing the profile also
     * unregisters callReceiver from this activity, which registered it in startInitSip; if another
     * SipMain registered it, that failure is logged like a failed close.
     */
    public void closeLocalProfile() {
        // Without a manager nothing can be closed.
        if (sipManager == null) {
            return;
        }
        if (sipProfile != null) {
            try {
                // Closing by URI ends registration and stops incoming-call broadcasts for the
                // profile.
                sipManager.close(sipProfile.getUriString());
                if(callReceiver != null){
                    unregisterReceiver(callReceiver);
                }

            } catch (SipException | IllegalArgumentException e) {
                e.printStackTrace();
                Log.e(TAG, "Failed to close SipProfile: " + e.getMessage());
            }
        }
    }

    /**
     * The wake lock timeout is in milliseconds: 999999999 ms is about 11.6 days. The lock is
     * released when the call ends or the screen goes back (backToStart).
     */
    public void initiateCall(){
        // Shows the in-call views and the timer before the number is even fetched.
        setUI();
        wakeLock.acquire(999999999);

            // Missing preference values are sent as the literal string "null"; type "1" marks this
            // call kind for the backend.
            SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
            String userId = sharedPref.getString("userID", "null");
            String mid = sharedPref.getString("target_mid", "null");
            callPhone(userId, mid, "1");

    }

    /**
     * Like initiateCall, this sets up the in-call views. If no manager exists yet, it fetches the
     * settings and logs in first.
     */
    public void initiateSwCall(String cid){
        // The login and the number request both run asynchronously and unordered, so the profile
        // may still be missing when the number arrives.
        setUI();
        wakeLock.acquire(999999999);
            if(sipManager == null) {
                sipLogin();
            }
            SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
            String userId = sharedPref.getString("userID", "null");
            callSw(userId, "2", cid);
    }
    /**
     * Refuses to dial only while the previous call is still in progress; an ended or closed call
     * does not block.
     */
    public void callPhone(String userId, String mid, String type){
        //if user in another call, do nothing
        if(this.call != null) {
            if (call.isInCall()) {
                showToast("You're currently busy...");
                return;
            }
        }
            getDid(userId, mid, type);

    }

    /**
     * Same busy check as callPhone, then fetches the number from the getNumberforSw endpoint.
     */
    public void callSw(String userId, String type, String cid){
        //if user in another call, do nothing
        if(this.call != null) {
            if (call.isInCall()) {
                showToast("You're currently busy...");
                return;
            }
        }
        getDidforSw(userId, type, cid);
    }

    /**
     * Fetches the settings and logs in like startInitSip, but registers no broadcast receiver.
     */
    public void sipLogin(){
        initComp();
        initSipSettings();
    }

    /**
     * Returns true only when already granted; otherwise it starts the request dialog and returns
     * false, and the answer arrives later in onRequestPermissionsResult.
     */
    private boolean checkPermission(){
        int result = checkCallingOrSelfPermission(Manifest.permission.USE_SIP);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermission();
        }
        return false;
    }
    /**
     * Uses the shared request code, so the result handler tells the two requests apart by the
     * permission name.
     */
    private void requestPermission(){
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.USE_SIP}, PERMISSION_REQUEST_CODE);
    }

    /**
     * Same pattern as checkPermission, for WAKE_LOCK.
     */
    private boolean checkWakeLockPermission(){
        int result = checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestWakeLockPermission();
        }
        return false;
    }
    private void requestWakeLockPermission(){
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WAKE_LOCK}, PERMISSION_REQUEST_CODE);
    }


    /**
     * Ending tries both the receiver's static endCall and endPhone; any exception is swallowed so
     * backToStart still runs. Mute and speaker flip the local flag and swap the button icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.callEnd:

                try {
                    IncomingCallReceiver.endCall();
                    endPhone();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                backToStart();
                break;
            case R.id.mute:
                toggleMute();
                if(muted){
                    muted = false;
                    muteBtn.setBackgroundResource(R.drawable.iconmicrocall1);
                }else{
                    muted = true;
                    muteBtn.setBackgroundResource(R.drawable.iconmicrocall2);
                }
                break;
            case R.id.speak:
                if(speaker){
                    disableSpeaker();
                    speaker = false;
                    speakerBtn.setBackgroundResource(R.drawable.iconspeakercall1);
                }else {
                    enableSpeaker();
                    speaker = true;
                    speakerBtn.setBackgroundResource(R.drawable.iconspeakercall2);
                }
                break;

        }
    }

    /**
     * Hangs up any call and releases the wake lock, then reopens the screen whose number (1 to 20)
     * is stored in "callScreen".
     * It defaults to 1, the main menu; any other value opens nothing. This activity is not
     * finished here.
     */
    private void backToStart() {

        // The call is hung up and closed before leaving so no audio keeps running after the screen
        // changes.
        try {
            if(call != null) {
                call.endCall();
                call.close();
            }
        } catch (SipException e) {
            e.printStackTrace();
        }
        // Released even when no call acquired it; being non-reference-counted, one release undoes
        // any number of acquires.
        wakeLock.release();


        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Values outside 1 to 20 match no branch, so no screen opens and this activity stays in
        // front.
        int callScreen = prefs.getInt("callScreen", 1);


        if(callScreen == 1){
            Intent goMenu = new Intent(SipMain.this, mainMenu.class);
            startActivity(goMenu);
        }else if(callScreen == 2){
            Intent goKarussell = new Intent(SipMain.this, karussellActivity.class);
            startActivity(goKarussell);
        }else if(callScreen == 3){
            Intent goSearch = new Intent(SipMain.this, advertActivity.class);
            startActivity(goSearch);
        }else if(callScreen == 4){
            Intent menuProfil = new Intent(SipMain.this, menuProfilPage.class);
            startActivity(menuProfil);
        } else if(callScreen == 5){
            Intent menuProfil = new Intent(SipMain.this, setMenuProfileDetail.class);
            startActivity(menuProfil);
        }else if(callScreen == 6){
            Intent menuProfil = new Intent(SipMain.this, setMenuProfilePhoto.class);
            startActivity(menuProfil);
        }else if(callScreen == 7){
            Intent menuProfil = new Intent(SipMain.this, newAdvertActivity.class);
            startActivity(menuProfil);
        }else if(callScreen == 8){
            Intent menuProfil = new Intent(SipMain.this, setIntroProfile.class);
            startActivity(menuProfil);
        }else if(callScreen == 9){
            Intent menuProfil = new Intent(SipMain.this, einstellungen.class);
            startActivity(menuProfil);
        }else if(callScreen == 10){
            Intent menuProfil = new Intent(SipMain.this, chatController.class);
            startActivity(menuProfil);
        }else if(callScreen == 11){
            Intent menuProfil = new Intent(SipMain.this, inChatController.class);
            startActivity(menuProfil);
        }else if(callScreen == 12){
            Intent menuProfil = new Intent(SipMain.this, menuSearchActivity.class);
            startActivity(menuProfil);
        }else if(callScreen == 13){
            Intent menuProfil = new Intent(SipMain.this, spielwieseActivity.class);
            startActivity(menuProfil);
        }else if(callScreen == 14){
            // Fully qualified because the imported android.app.Activity already owns the simple
            // name Activity.
            Intent menuProfil = new Intent(SipMain.this, com.evlavik.megadateapp.premiumActivities.Activity.class);
            startActivity(menuProfil);
        }else if(callScreen == 15){
            Intent menuProfil = new Intent(SipMain.this, newAdvertActivity.class);
            startActivity(menuProfil);
        }else if(callScreen == 16){
            Intent menuProfil = new Intent(SipMain.this, chatProfilActivity.class);
            startActivity(menuProfil);
        }else if(callScreen == 17){
            Intent menuProfil = new Intent(SipMain.this, searchSettingsActivity.class);
            startActivity(menuProfil);
        }else if(callScreen == 18){
            Intent menuProfil = new Intent(SipMain.this, LeistungenActivity.class);
            startActivity(menuProfil);
        }else if(callScreen == 19){
            Intent menuProfil = new Intent(SipMain.this, agb.class);
            startActivity(menuProfil);
        }else if(callScreen == 20){
            Intent menuProfil = new Intent(SipMain.this, BasisActivity.class);
            startActivity(menuProfil);
        }
    }

    /**
     * The back button is ignored, so the screen is left only through the end button or a call
     * event.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Both requests share code 0. A granted WAKE_LOCK answer chains the USE_SIP request; a granted
     * USE_SIP answer or any denial only logs.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use SIP .");
                    if (permissions[0].equals("android.permission.WAKE_LOCK")){
                        Log.i(TAG, "granted");
                        requestPermission();
                    }

                }
                else {
                    Log.e("value", "Permission Denied, You cannot use SIP .");
                }
                break;
        }
    }
}
