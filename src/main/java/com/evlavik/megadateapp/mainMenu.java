/*
 * Main menu screen. On creation it records the user as registered in the "myPref" preferences,
 * then either forwards to SipMain or shows a spinner, binds the menu buttons and asks the server
 * for the user's registration status. The status response decides where the user goes next (banned
 * screen, intro re-recording or staying here), fills the coin and profile labels, and stores the
 * subscription type in "abo_type". Later, a tap on the carousel button reads "abo_type". Free
 * users can only open the carousel while the daily "counter" preference is above zero. That
 * counter is reset to 50 whenever the stored "currentDate" differs from today's local date.
 */
package com.evlavik.megadateapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.bannedActivities.bannedActivity;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.menuActivities.kontaktanzeigenAnhoren.kontaktanzeigenAnhoren;
import com.evlavik.megadateapp.menuActivities.profileActivities.menuProfilPage;
import com.evlavik.megadateapp.menuActivities.searchActivity.menuSearchActivity;
import com.evlavik.megadateapp.model.registerStatusResponse;
import com.evlavik.megadateapp.premiumActivities.Activity;
import com.evlavik.megadateapp.registerActivities.mailboxSetSoundActivity;
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.evlavik.megadateapp.sipActivities.SipMain;
import com.evlavik.megadateapp.spielwiese.spielwieseActivity;

import java.net.CookieManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single onClick method handles every menu button, telling them apart by view id.
 */
public class mainMenu extends AppCompatActivity implements View.OnClickListener {

    private Button karussel, kontagtanzeigenAnhoren, profil, mailboxNachrihten, mailboxSuche, Spielwiese, pakete;
    /**
     * These labels are filled once by init from local preferences, then again by the status
     * response. That response may change profileLeft's text and visibility depending on the
     * subscription.
     */
    private TextView profileLeft, aboCoins, purchaseCoins;
    static java.net.CookieManager msCookieManager = new java.net.CookieManager();
    /**
     * currentDate is overwritten by both checkProfilesforInit and profiles with the stored date
     * string. The literal "null" is the value when no date was ever saved.
     */
    private String currentDate, TAG = "TAGmainMenu";

    /**
     * The application object is also told which activity is current, so other code reached through
     * it can find this screen.
     */
    protected SipApplication application;
    /**
     * hud is created only on the path that runs showHUD. The status callbacks dismiss it.
     */
    private KProgressHUD hud;
    /**
     * context is assigned only on the status-request path, so it stays null when onCreate forwards
     * to SipMain.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        // The cast requires the app's Application class to be SipApplication. Any other class
        // would throw ClassCastException here.
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        // Both keys are written before branching, so they are stored on either path. apply writes
        // to disk asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
        editor.putBoolean("registered", true);
        editor.putInt("callScreen", 1);
        editor.apply();

        // "registerSip" defaults to true when absent, so only an explicit false opens SipMain. On
        // that path no views are bound and no status request is sent.
        Boolean register = getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("registerSip", true);
        if (!register) {
            Intent i = new Intent(mainMenu.this, SipMain.class);
            startActivity(i);
        } else {
            // The order matters. The HUD and the label fields must exist before getUserInfo,
            // because its asynchronous callback dismisses hud and writes to aboCoins,
            // purchaseCoins and profileLeft.
            this.context = this;
            showHUD();
            init();
            getUserInfo();
        }
    }

    /**
     * Returns null if onCreate took the SipMain branch, since context is only set on the other
     * branch.
     */
    public Context getContext() {
        return this.context;
    }

    private void showHUD() {
        int backGroundColor = Color.parseColor("#80ffffff"); //50% white
        // The HUD is cancellable, so the user can close it. The no-user path does not dismiss it.
        hud = KProgressHUD.create(mainMenu.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(backGroundColor)
                .show();
    }

    /**
     * Opens the launch activity without calling super or finish, so this menu stays on the back
     * stack below it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mainMenu.this, appLaunchActivity.class);
        startActivity(intent);
    }

    /*****************************       ALL PROCESS         ************************************/

    private void init() {
        // Every id must exist in activity_main_menu. A missing one leaves its field null and the
        // matching setOnClickListener call below throws.
        karussel = findViewById(R.id.Karussel);
        kontagtanzeigenAnhoren = findViewById(R.id.kontaktanzeigen_anhoren);
        profil = findViewById(R.id.profileEinstellugen);
        mailboxNachrihten = findViewById(R.id.mailbox_nachrichten);
        mailboxSuche = findViewById(R.id.mailbox_suche);
        Spielwiese = findViewById(R.id.Spielwise);
        pakete = findViewById(R.id.pakete);
        aboCoins = findViewById(R.id.abo_coins);
        purchaseCoins = findViewById(R.id.purchase_coins);
        profileLeft = findViewById(R.id.profile_left);

        karussel.setOnClickListener(this);
        kontagtanzeigenAnhoren.setOnClickListener(this);
        profil.setOnClickListener(this);
        mailboxNachrihten.setOnClickListener(this);
        mailboxSuche.setOnClickListener(this);
        Spielwiese.setOnClickListener(this);
        pakete.setOnClickListener(this);

        // The daily reset runs first so that setTextofProfileLeftCount reads today's stored
        // counter. Calling profiles() on a stale date would instead reset the counter and display
        // 0.
        checkProfilesforInit();
        setTextofProfileLeftCount();
    }

    private void getUserInfo() {
        // The literal string "null" is the missing-id sentinel. Without a stored user id, no
        // request is sent and nothing else in this method runs.
        final SharedPreferences sp = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        String userID = sp.getString("userID", "null");


        // One editor is shared by the whole callback, and each apply commits everything put so
        // far. For example, "rerecord_intro" is put without its own apply and is committed by the
        // later apply that stores "abo_type".
        final SharedPreferences.Editor editor1 = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();

        if (!userID.equals("null")) {
            // The request runs asynchronously. On Android, Retrofit delivers onResponse and
            // onFailure on the main thread.
            Service services = Client.getClient(this).create(Service.class);
            Call<registerStatusResponse> call = services.registerStatus(userID);
            call.enqueue(new Callback<registerStatusResponse>() {
                @Override
                public void onResponse(Call<registerStatusResponse> call, Response<registerStatusResponse> response) {
                    // isSuccessful means an HTTP 2xx code. The body and its nested user and
                    // credits objects are then read without null checks.
                    if (response.isSuccessful()) {
                        String status = response.body().getStatus();
                        String mailbox = response.body().getMailbox();
                        String intro = response.body().getIntro();
                        registerStatusResponse.User classUser = response.body().getUser();

                        // The mailbox id is saved before the status is examined, so it is stored
                        // for every successful response, whatever the status value.
                        String mailboxId = classUser.getMailbox_id();
                        classUser.getUser_id();
                        editor1.putString("mailbox_id", mailboxId);
                        editor1.apply();
                        registerStatusResponse.Credits credits = response.body().getCredits();
                        Boolean introVerified = false;

                        // Only status "1" takes the main path. Calling finish() in the branches
                        // below does not stop this method, so the credit and label code after them
                        // still runs for those responses.
                        if (status.equals("1")) {
                            if (mailbox.equals("0")) {
                                Intent intent = new Intent(mainMenu.this, bannedActivity.class);
                                mainMenu.this.startActivity(intent);
                                mainMenu.this.finish();
                            } else if (mailbox.equals("1")) {
                                Log.d(TAG, intro);
                                // An intro of "0" or "-1" sends the user to record it again. Only
                                // "1" marks it verified, which later affects profileLeft for free
                                // users.
                                if (intro.equals("0") || intro.equals("-1")) {
                                    editor1.putBoolean("rerecord_intro", true);
                                    hud.dismiss();
                                    Intent intent = new Intent(mainMenu.this, mailboxSetSoundActivity.class);
                                    mainMenu.this.startActivity(intent);
                                    mainMenu.this.finish();
                                } else if (intro.equals("1")) {
                                    introVerified = true;
                                    editor1.putBoolean("intro_verified", true);
                                }
                            }

                            String aboType = credits.getAbo_type();
                            String aboExpiration = credits.getAbo_expiration_date();
                            String aboCoinsCount = credits.getAbo_coins();
                            String purchaseCoinsCount = credits.getPurchase_coins();
                            String freevipweek = response.body().getFreevipweek();

                            // The expiration is parsed as midnight local time at the start of its
                            // day, so the subscription counts as expired for the whole of that
                            // day. If parsing fails, the type sent by the server is kept.
                            SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date date = formatDate.parse(aboExpiration);
                                if (Calendar.getInstance().getTime().after(date)) {
                                    aboType = "0";
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // Gender "2" is treated as female. A missing value defaults to "1".
                            Boolean isFemale = false;
                            String gender = sp.getString("gender", "1");
                            if (gender.equals("2")) {
                                isFemale = true;
                            }
                            Boolean isFreeAbo = false;
                            if (aboType.equals("0"))
                                isFreeAbo = true;

                            // Builds labels as resource text, a space, then the count, so a count
                            // of "12" yields the abo label followed by " 12".
                            String text1 = getResources().getString(R.string.abo_coins)+ " " + aboCoinsCount;

                            String text2 = getResources().getString(R.string.purchase_coins)+ " "+ purchaseCoinsCount;

                            // The type stored here is the one checkProfiles reads. An expired
                            // subscription has already been rewritten to "0", so those users are
                            // limited by the daily counter like free users.
                            editor1.putString("abo_type", aboType);
                            editor1.apply();

                            // Free users: profileLeft is hidden only when the intro is verified
                            // and the user is female. In every other case it is shown.
                            if (isFreeAbo) {
                                if (introVerified) {
                                    if (isFemale) {
                                        profileLeft.setVisibility(View.INVISIBLE);
                                    } else {
                                        profileLeft.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    profileLeft.setVisibility(View.VISIBLE);
                                }
                                aboCoins.setText(text1);
                                purchaseCoins.setText(text2);
                            } else if (aboType.equals("3")) {          //VIP TYPE
                                if (freevipweek.equals("1")) {
                                    Boolean isfirstTime = sp.getBoolean("firstVIP", true);
                                    if (isfirstTime) {
                                        editor1.putBoolean("firstVIP", false);
                                        editor1.apply();

                                        mainMenu.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!mainMenu.this.isFinishing()) {
                                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                                            mainMenu.this).setTitle(getResources().getString(R.string.free_vip))
                                                            .setMessage(getResources().getString(R.string.vip_until)+ "\n" + aboExpiration)
                                                            .setCancelable(false)
                                                            .setPositiveButton(getResources().getString(R.string.ok),
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {

                                                                        }
                                                                    }
                                                            ).show();
                                                }
                                            }
                                        });
                                    }
                                    // The free-VIP text replaces the remaining-profiles text. The
                                    // visibility call after this block still sets profileLeft to
                                    // INVISIBLE for every type "3" response.
                                    profileLeft.setText(getResources().getString(R.string.free_vip));
                                    profileLeft.setVisibility(View.VISIBLE);
                                }
                                aboCoins.setText(getResources().getString(R.string.abo_unlimited));
                                purchaseCoins.setText(text2);
                                profileLeft.setVisibility(View.INVISIBLE);
                            } else {
                                // Any other subscription type shows both coin counts and leaves
                                // profileLeft as init set it.
                                aboCoins.setText(text1);
                                purchaseCoins.setText(text2);
                            }
                            hud.dismiss();
                        } else {
                            // For a status other than "1", a non-empty server message is shown as
                            // is. An empty message falls back to the generic error text.
                            String message = response.body().getMessage();
                            if (message.length() > 0) {
                                mainMenu.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mainMenu.this.isFinishing()) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(
                                                    mainMenu.this).setMessage(message)
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            }
                                                    ).show();
                                        }
                                    }
                                });
                            } else {
                                mainMenu.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!mainMenu.this.isFinishing()) {
                                            AlertDialog alertDialog = new AlertDialog.Builder(
                                                    mainMenu.this).setMessage(R.string.error_message)
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                }
                                                            }
                                                    ).show();
                                        }
                                    }
                                });
                            }
                        }
                        hud.dismiss();
                    } else {
                        // A non-2xx response dismisses the spinner and shows the generic error. No
                        // preferences beyond those already applied are changed.
                        hud.dismiss();
                        mainMenu.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!mainMenu.this.isFinishing()) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                            mainMenu.this).setMessage(R.string.error_message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }
                                            ).show();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<registerStatusResponse> call, Throwable t) {
                    // String.valueOf turns a null exception message into the text "null", so
                    // logging never throws here.
                    Log.d("Error", String.valueOf(t.getMessage()));
                    hud.dismiss();
                    // The isFinishing checks keep a dialog from being attached to an activity that
                    // is already closing, for example after a branch above called finish().
                    if (!mainMenu.this.isFinishing()) {
                        new AlertDialog.Builder(mainMenu.this).setMessage(R.string.error_message).setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), null).show();
                    }
                }
            });
        }
    }

    /**
     * With a stored counter of 50, the label reads the profile_noch text, " 50 ", then the
     * profile_profile text.
     */
    private void setTextofProfileLeftCount() {
        int profileCount = profiles();

        String text = getResources().getString(R.string.profile_noch)+ " " + String.valueOf(profileCount) + " "+ getResources().getString(R.string.profile_profile);

        profileLeft.setText(text);
    }

    /**
     * If the stored date differs from today's "yyyy-MM-dd" string, which includes a first run
     * where "null" is stored, today's date is saved and the counter is reset to 50. Otherwise
     * nothing is written.
     */
    private void checkProfilesforInit() {
        SharedPreferences sp = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        currentDate = sp.getString("currentDate", "null");

        Date c = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(c);

        if (!currentDate.equals(date)) {
            SharedPreferences.Editor editor1 = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
            editor1.putString("currentDate", date);
            editor1.putInt("counter", 50);
            editor1.apply();
        }
    }

    /**
     * Returns the stored counter for today, defaulting to 50. On the call that detects a new day,
     * it resets the counter to 50 but returns 0. Nothing in this method decrements the counter.
     */
    private int profiles() {
        int totalReach = 0;

        SharedPreferences sp = getSharedPreferences("myPref", Context.MODE_PRIVATE);
        currentDate = sp.getString("currentDate", "null");

        Date c = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(c);

        SharedPreferences.Editor editor1 = getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
        if (!currentDate.equals(date)) {
            editor1.putString("currentDate", date);
            editor1.putInt("counter", 50);
            editor1.apply();
        } else {
            totalReach = sp.getInt("counter", 50);
        }
        return totalReach;
    }

    /**
     * Only checkProfiles calls this, when a free user's count is zero. Because the dialog is
     * cancellable, back or an outside tap dismisses it without opening the purchase screen.
     */
    private void alertDialogForSwipeReach() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Set the message shown when no profiles are left
        builder.setMessage(getResources().getString(R.string.error_profiles));
        builder.setCancelable(true);
        // Positive button opens the purchase screen
        builder.setPositiveButton(getResources().getString(R.string.buy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mainMenu.this, Activity.class);
                mainMenu.this.startActivity(intent);
                mainMenu.this.finish();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If user click no then dialog box is canceled.
                dialog.cancel();
            }
        });
        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }

    /**
     * "abo_type" defaults to "0" when never saved, for example before any status response, so such
     * users are gated like free users. Any other type opens the carousel without reading the
     * counter.
     */
    private void checkProfiles() {
        String aboType = getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("abo_type", "0");
        if (aboType.equals("0")) {
            int totalReach = profiles();
            if (totalReach > 0) {
                Intent i = new Intent(mainMenu.this, karussellActivity.class);
                startActivity(i);
            } else {
                alertDialogForSwipeReach();
            }
        } else {
            Intent i = new Intent(mainMenu.this, karussellActivity.class);
            startActivity(i);
        }
    }

    /*****************************      CLICK OPERATION         ***********************************/

    @Override
    public void onClick(View view) {
        // All buttons share this listener and are told apart by the id of the clicked view. Ids
        // with no case fall through to the empty default.
        switch (view.getId()) {
            case R.id.Karussel:
                checkProfiles();
                break;
            case R.id.profileEinstellugen:
                Intent intent = new Intent(this, menuProfilPage.class);
                startActivity(intent);
                break;
            case R.id.kontaktanzeigen_anhoren:
                Intent intent2 = new Intent(this, kontaktanzeigenAnhoren.class);
                startActivity(intent2);
                break;
            case R.id.mailbox_nachrichten:
                Intent intent3 = new Intent(this, chatController.class);
                startActivity(intent3);
                break;
            case R.id.mailbox_suche:
                Intent intent4 = new Intent(this, menuSearchActivity.class);
                startActivity(intent4);
                break;
            case R.id.Spielwise:
                Intent intent5 = new Intent(this, spielwieseActivity.class);
                startActivity(intent5);
                break;
            case R.id.callEnd:
                setContentView(R.layout.activity_main_menu);
                break;
            // Opens the same purchase screen as the Buy button in the profiles dialog. Unlike that
            // button, it does not finish this menu.
            case R.id.pakete:
                Intent intent6 = new Intent(this, Activity.class);
                startActivity(intent6);
                break;
            default:
                break;
        }
    }
}
