/*
 * Runs the launch screen: it starts the AppReceiver service, requests runtime permissions, applies
 * the saved language and waits for a swipe on the image before moving on. A swipe in any direction
 * calls direction(), which opens a screen chosen by the ctss launch extra or starts a chain of
 * asynchronous server calls: getKey fetches a key and cookie, getLogin sends the salted SHA-1 hash
 * of that key, and userIsRegisteredAndVerified with accountIsRegistered and checkAccountData
 * decide which registration or main screen to open. All steps share state through the private
 * "myPref" SharedPreferences and the static cookie manager. The language buttons save a language
 * code, rebuild the layout in that locale and show a welcome dialog.
 */
package com.evlavik.megadateapp;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.Mailbox;
import com.evlavik.megadateapp.model.accountIsRegisteredResponse;
import com.evlavik.megadateapp.model.notificationData;
import com.evlavik.megadateapp.model.notificationDataResponse;
import com.evlavik.megadateapp.model.notificationParams;
import com.evlavik.megadateapp.model.userInformationforSearch;
import com.evlavik.megadateapp.model.userSearch;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.registerActivities.detailPage.detailActivity;
import com.evlavik.megadateapp.registerActivities.detailPage.detailSecondActivity;
import com.evlavik.megadateapp.registerActivities.mailboxActivity;
import com.evlavik.megadateapp.registerActivities.mailboxChooseGender;
import com.evlavik.megadateapp.registerActivities.mailboxChooseLookingFor;
import com.evlavik.megadateapp.registerActivities.mailboxSetSoundActivity;
import com.evlavik.megadateapp.registerActivities.personActivity;
import com.evlavik.megadateapp.registerActivities.profilePage.profilePageSet;
import com.evlavik.megadateapp.registerActivities.registerActivity;
import com.evlavik.megadateapp.registerActivities.registervip;
import com.evlavik.megadateapp.registerActivities.verifyActivity;
import com.evlavik.megadateapp.service.AppReceiver;
import com.evlavik.megadateapp.sipActivities.SipMain;
import com.evlavik.megadateapp.swipeGestureDetector.OnSwipeTouchListener;

import java.net.CookieManager;
import java.net.HttpCookie;
import java.security.MessageDigest;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Launch activity; state set in onCreate (the ctss flags) is only read later, when the user
 * swipes.
 */
public class appLaunchActivity extends AppCompatActivity {

    /**
     * Created afresh by showHUD on each swipe; getKey's callbacks dismiss it, so it is non-null
     * whenever those callbacks run.
     */
    private KProgressHUD hud;

    private ImageView swipeImage;
    private TextView swipeText;

    private final int SPLASH_SHOWING_TIME = 3000;
    /**
     * Request code sent with the permission request; the system hands it back with the result.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private String TAG = "launch";
    /**
     * Holds the Firebase instance token after getFirebaseToken succeeds; it is also passed
     * straight to set_token.
     */
    private String token;
    private SharedPreferences pref;

    /**
     * At most one of these is true: onCreate sets them from the ctss extra and direction clears
     * the one it acts on.
     */
    private Boolean pin = false, main = false;
    /**
     * Static, so one cookie store is shared by every instance of this activity within the process;
     * getKey adds the first cookie parsed from the key response.
     */
    static CookieManager msCookieManager = new java.net.CookieManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_screen);

        // Started on every launch of this screen; a service that is already running receives the
        // start request again instead of a second instance.
        startService(new Intent(getBaseContext(), AppReceiver.class));

        // Binds the swipe views of the layout inflated just above; changeLanguage inflates the
        // layout again and rebinds it a few lines later.
        init();


        // Same preferences file that every other method here reads and writes.
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        // mainMenu opens SipMain for the sign-in only while this process has none yet.
        editor.putBoolean("registerSip", SipMain.sipManager != null);
        editor.apply();

        // Return value is ignored here; the call exists to bring up the system permission dialog
        // early when a permission is missing.
        checkPermissions();

        // A fresh install has no language_key yet, so it falls back to "de"; changeLanguage
        // replaces the layout set above with one inflated in that locale.
        String language = main_pref.getString("language_key", "de");
        changeLanguage(language);

        // No extras (a normal launcher start) leaves both flags at their false defaults.
        Bundle lNotification = getIntent().getExtras();
        if (lNotification != null) {
            //get data
            int ctss = lNotification.getInt("ctss", 0);
            if (ctss == 2) {
                main = true;
                pin = false;
            } else if (ctss == 1) {
                pin = true;
                main = false;
            } else {
                pin = false;
                main = false;
            }
        }

    }

    public boolean checkGranted(String permission) { // true if the permission is not granted yet
        return ContextCompat.checkSelfPermission(appLaunchActivity.this, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when all seven permissions are granted. Any missing permission either
     * requests all seven at once and returns false, because the user's answer arrives later, or
     * returns false without asking when the system says a rationale for READ_CONTACTS should be
     * shown. Only READ_CONTACTS is used for the rationale check.
     */
    public Boolean checkPermissions() { // checking permissions is already granted or not
        if (checkGranted(Manifest.permission.READ_CONTACTS) ||
                checkGranted(Manifest.permission.RECORD_AUDIO) ||
                checkGranted(Manifest.permission.CALL_PHONE) ||
                checkGranted(Manifest.permission.WAKE_LOCK) ||
                checkGranted(Manifest.permission.USE_SIP) ||
                checkGranted(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                checkGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Log.i(TAG, "accessing permission");
            if (ActivityCompat.shouldShowRequestPermissionRationale(appLaunchActivity.this, Manifest.permission.READ_CONTACTS)) { // user denied before, do not ask again
                return false;
            } else {
                // The full list is sent, including permissions that are already granted.
                ActivityCompat.requestPermissions(appLaunchActivity.this, // request for permissions
                        new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK, Manifest.permission.USE_SIP, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_CODE);
            }
        } else {
            Log.i(TAG, "permission already granted");
            return true;
        }

        // Reached right after the request; the user has not answered yet, so false is returned.
        return false;

    }

    private void showHUD() {
        // ARGB hex: alpha 0x80 (128 of 255, about half opacity) over white.
        int color = Color.parseColor("#80ffffff");
        // Cancellable, so the user can close the spinner while the requests are still running.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    /**
     * Empty override: the back key does nothing on this screen, so a swipe is the only way
     * forward.
     */
    @Override
    public void onBackPressed() {

    }


    /**
     * Must run after every setContentView, because the view fields and the touch listener belong
     * to the views of the current layout.
     */
    private void init() {
        swipeImage = findViewById(R.id.swipeImage);
        swipeText = findViewById(R.id.swipeText);
        // The localized hint is wrapped in angle-bracket markers, e.g. "<<" + text + ">>".
        String swipe = "<<" + getResources().getString(R.string.swipe_to_unlock) + ">>";
        swipeText.setText(swipe);
        // All four swipe directions do the same three steps: show the spinner, change the label to
        // the loading text and call direction().
        swipeImage.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeTop() {
                showHUD();
                swipeText.setText(getResources().getString(R.string.loading));
                direction();
            }

            @Override
            public void onSwipeRight() {
                showHUD();
                swipeText.setText(getResources().getString(R.string.loading));
                direction();
            }

            @Override
            public void onSwipeLeft() {
                showHUD();
                swipeText.setText(getResources().getString(R.string.loading));
                direction();
            }

            @Override
            public void onSwipeBottom() {
                showHUD();
                swipeText.setText(getResources().getString(R.string.loading));
                direction();
            }
        });
    }

    /**
     * Sets the process default Locale and the base context's resource configuration, then inflates
     * the layout again and rebinds it, because views that already exist keep the text they were
     * created with.
     */
    private void changeLanguage(String localeStr) {
        Locale locale = new Locale(localeStr);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Logs a string resolved after the update, as a check that the new locale took effect.
        Log.i("LOCALIZED", getResources().getString(R.string.swipe_to_unlock));
        // Replaces the current view tree, so any earlier view references become stale until init()
        // runs.
        setContentView(R.layout.start_screen);
        init();
    }

    /**
     * Takes a View so it can be used as a click handler; v is not read. The code is saved before
     * the layout is rebuilt, so onCreate applies the same language on the next launch.
     */
    public void setGer(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "de");
        editor.apply();

        changeLanguage("de");

        // Already on the UI thread, so the runnable runs straight away; isFinishing() stops the
        // dialog from being shown on an activity that is closing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    // Title and message are fixed German text; only the OK label comes from
                    // resources, which are already switched to the new locale.
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("Willkommen")
                            .setMessage("Sie nutzen die App nun auf Deutsch.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });

    }

    /**
     * Stores and applies "en", then shows a fixed English welcome dialog, the same way as setGer.
     */
    public void setUk(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "en");
        editor.apply();

        changeLanguage("en");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("Welcome")
                            .setMessage("You are now using the app in english.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Stores and applies "fr", then confirms with a fixed French dialog.
     */
    public void setFr(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "fr");
        editor.apply();

        changeLanguage("fr");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("Bienvenue")
                            .setMessage("Vous utilisez maintenant l'application en français.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Stores and applies "tr", then confirms with a fixed Turkish dialog.
     */
    public void setTr(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "tr");
        editor.apply();

        changeLanguage("tr");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("Hoşgeldiniz")
                            .setMessage("Artık uygulamayı Türkçe olarak kullanıyorsunuz.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Stores the ISO 639-1 code "el", which Locale uses to select the matching resources, and
     * confirms with a fixed Greek dialog.
     */
    public void setGr(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "el");
        editor.apply();

        changeLanguage("el");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("Καλώς ήλθατε")
                            .setMessage("Χρησιμοποιείτε τώρα την εφαρμογή στα ελληνικά.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Stores and applies "pl", then confirms with a fixed Polish dialog.
     */
    public void setPl(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "pl");
        editor.apply();

        changeLanguage("pl");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("Witamy")
                            .setMessage("teraz korzystasz z aplikacji w języku polskim.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Stores and applies "ru", then confirms with a fixed Russian dialog.
     */
    public void setRu(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "ru");
        editor.apply();

        changeLanguage("ru");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("Добро пожаловать")
                            .setMessage("сейчас вы используете приложение на русском языке.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Stores and applies "ar", then confirms with a fixed Arabic dialog.
     */
    public void setAr(View v) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();
        editor.putString("language_key", "ar");
        editor.apply();

        changeLanguage("ar");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    new AlertDialog.Builder(appLaunchActivity.this)
                            .setTitle("مرحبًا")
                            .setMessage(" - أنت الآن تستخدم التطبيق باللغة العربية.").setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }


    /**
     * Runs on every swipe. The ctss flags take priority over the server login; clearing a flag
     * means a later swipe on this same instance goes through getKey.
     */
    private void direction() {
        if (pin) { // Redirect to verify page when launched with ctss == 1
            pin = false; // Need to reset
            // This activity is not finished here, so it stays below the opened screen.
            startActivity(new Intent(this, verifyActivity.class));
        } else if (main) { // Redirect to main page when launched with ctss == 2
            main = false; // Need to reset
            startActivity(new Intent(this, mainMenu.class));
        } else // Normal steps
        {
            // Starts the network chain; the spinner shown by the swipe stays up until getKey's
            // callback dismisses it.
            getKey();
        }
    }


    // Getting Firebase Token to save in the server
    private void getFirebaseToken(String user_id) {
        // Asynchronous: the listener fires once the instance ID task completes. A failed task is
        // only logged and no token is sent to the server.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        token = task.getResult().getToken();
                        set_token(user_id, token);

                        Log.e(TAG, token);
                    }
                });
    }

    // Set token after getting Firebase Token
    private void set_token(String user_id, String token) {

        // Both values must be non-empty. The caller passes the "userID" preference with the
        // default text "null", which is non-empty and so passes this check.
        if (!TextUtils.isEmpty(user_id) && (!TextUtils.isEmpty(token))) {
            // The token goes into the params object, which is wrapped together with user_id to
            // form the request body.
            notificationParams notification_params = new notificationParams(
                    token
            );

            notificationData notification_data = new notificationData(
                    user_id,
                    notification_params
            );

            Call<notificationDataResponse> call = Client.getClient(this).create(Service.class).set_notification_client_id(notification_data);
            // Sent in the background; the response status is read but does not change anything
            // here, and a failed call is not retried.
            call.enqueue(new Callback<notificationDataResponse>() {
                @Override
                public void onResponse(Call<notificationDataResponse> call, Response<notificationDataResponse> response) {
                    if (response.isSuccessful()) {
                        response.body().getStatus();
                    }
                }

                @Override
                public void onFailure(Call<notificationDataResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Decides between a server check and the registration screens using three stored values; the
     * text "null" is the default for keys that were never written.
     */
    private void userIsRegisteredAndVerified() {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        String account_username = main_pref.getString("username", "null");
        String account_id = main_pref.getString("mailbox_id", "null");
        Boolean registerActivityControl = main_pref.getBoolean("firstRegister", false);

        Intent register_vip_intent = new Intent(this, registervip.class);
        Intent register_intent = new Intent(this, registerActivity.class);

        // A server check needs both a username and a mailbox_id. Example: on a fresh install both
        // read "null" and firstRegister is false, so registervip opens and this activity stays
        // open.
        if (!account_username.equals("null")) {
            if (!account_id.equals("null")) {
                accountIsRegistered(account_id);
            } else {
                // firstRegister false leads to registervip without finishing this activity; true
                // leads to registerActivity and closes this screen.
                if (!registerActivityControl) {
                    startActivity(register_vip_intent);
                } else {
                    startActivity(register_intent);
                    finish();
                }
            }
        } else {
            if (!registerActivityControl) {
                startActivity(register_vip_intent);
            } else {
                startActivity(register_intent);
                finish();
            }
        }
    }

    /**
     * Looks up the stored mailbox id on the server; a status of "1" caches the account and
     * continues to a screen, any other status sends the user back to registration.
     */
    private void accountIsRegistered(String account_id) {

        Call<userInformationforSearch> call = Client.getClient(this).create(Service.class).getMailboxNumberviaID(account_id);
        call.enqueue(new Callback<userInformationforSearch>() {
            @Override
            public void onResponse(Call<userInformationforSearch> call, Response<userInformationforSearch> response) {
                // A null body (an HTTP error or an empty reply) goes through onFailure with an
                // HttpException, so the user sees the generic error dialog.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                String status = response.body().getStatus();
                SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);

                if (status.equals("1")) {

                    // The token upload uses the "userID" preference, a different key from the
                    // mailbox id sent in this request.
                    String account_id = main_pref.getString("userID", "null");
                    // Runs in the background; checkAccountData below does not wait for the token
                    // upload.
                    getFirebaseToken(account_id);

                    userInformationforSearch account_data = response.body();
                    checkAccountData(account_data);

                } else {
                    String messageText = response.body().getMessage();

                    if (messageText.equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    // Same firstRegister choice as in userIsRegisteredAndVerified, but here
                    // neither branch finishes this activity.
                    Boolean registerActivityControl = main_pref.getBoolean("firstRegister", false);
                    if (!registerActivityControl) {
                        Intent switchActivityIntent = new Intent(appLaunchActivity.this, registervip.class);
                        startActivity(switchActivityIntent);
                    } else {
                        Intent switchActivityIntent = new Intent(appLaunchActivity.this, registerActivity.class);
                        startActivity(switchActivityIntent);
                    }
                }
            }

            @Override
            public void onFailure(Call<userInformationforSearch> call, Throwable t) {
                // Runs for network errors and, through the null-body check, for HTTP errors; only
                // a dialog is shown and the spinner is not dismissed here.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(appLaunchActivity.this)
                                    .setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Caches the mailbox and optional profile fields from the server reply, then opens the main
     * menu or the screen selected by last_screen.
     */
    private void checkAccountData(userInformationforSearch accountData) {
        SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = main_pref.edit();

        Mailbox mailbox_data = accountData.getMailbox();
        userSearch user_data = mailbox_data.getUser();


        editor.putString("gender", mailbox_data.getGender());
        // The mailbox id is written under both "mailboxID" and "mailbox_id", and the mailbox
        // number under both "mailbox" and "mailbox_number", so either key gives the same value.
        editor.putString("mailboxID", mailbox_data.getId());
        editor.putString("mailbox_id", mailbox_data.getId());
        editor.putString("mailbox", mailbox_data.getMailbox());
        editor.putString("mailbox_number", mailbox_data.getMailbox());

        // Without user data the profile keys keep whatever values they had before.
        if (user_data != null) {
            editor.putString("nickname", user_data.getNickname());
            editor.putString("age", user_data.getAge());
            editor.putString("region", user_data.getRegion());
            editor.putString("height", user_data.getHeight());
            editor.putString("weight", user_data.getWeight());
            editor.putString("hair_color", user_data.getHairColor());
            editor.putString("eye_color", user_data.getEyeColor());
        }

        // apply() updates the in-memory preferences at once, so the reads below see the values
        // just written even before they reach disk.
        editor.apply();

        String user_id = main_pref.getString("userID", "null");
        // "registered" true opens mainMenu. Otherwise last_screen (default 1) picks the screen: 1
        // mailboxActivity, 2 mailboxChooseGender, 3 mailboxChooseLookingFor, 4
        // mailboxSetSoundActivity, 5 profilePageSet, 6 personActivity, 7 detailActivity, 8
        // detailSecondActivity. Example: last_screen 4 opens mailboxSetSoundActivity and finishes
        // this one; a value outside 1 to 8 opens nothing and leaves this screen showing.
        Boolean payControl = main_pref.getBoolean("registered", false);
        int mailboxScreenControl = main_pref.getInt("last_screen", 1);


        if (payControl) {
            Intent mainMenuActivity = new Intent(appLaunchActivity.this, mainMenu.class);
            startActivity(mainMenuActivity);
            finish();
        } else {
            if (mailboxScreenControl == 1) {
                Intent detailActivity = new Intent(appLaunchActivity.this, mailboxActivity.class);
                startActivity(detailActivity);
                finish();
            } else if (mailboxScreenControl == 2) {
                Intent detailActivity = new Intent(appLaunchActivity.this, mailboxChooseGender.class);
                startActivity(detailActivity);
                finish();
            } else if (mailboxScreenControl == 3) {
                Intent detailActivity = new Intent(appLaunchActivity.this, mailboxChooseLookingFor.class);
                startActivity(detailActivity);
                finish();
            } else if (mailboxScreenControl == 4) {
                Intent detailActivity = new Intent(appLaunchActivity.this, mailboxSetSoundActivity.class);
                startActivity(detailActivity);
                finish();
            } else if (mailboxScreenControl == 5) {
                Intent detailActivity = new Intent(appLaunchActivity.this, profilePageSet.class);
                startActivity(detailActivity);
                finish();
            } else if (mailboxScreenControl == 6) {
                Intent detailActivity = new Intent(appLaunchActivity.this, personActivity.class);
                startActivity(detailActivity);
                finish();
            } else if (mailboxScreenControl == 7) {
                Intent detailActivity = new Intent(appLaunchActivity.this, detailActivity.class);
                startActivity(detailActivity);
                finish();
            } else if (mailboxScreenControl == 8) {
                Intent detailActivity = new Intent(appLaunchActivity.this, detailSecondActivity.class);
                startActivity(detailActivity);
                finish();
            }
        }
    }

    /**
     * Asks the server about the account's state. Status "1" routes like checkAccountData. Status
     * "2" opens verifyActivity when "registered" is set and otherwise uses the same last_screen
     * table. Any other status shows the server's message in a dialog.
     */
    private void accountIsRegisteredAndVerified(String account_id) {
        Call<accountIsRegisteredResponse> call = Client.getClient(this).create(Service.class).accountIsRegisteredAndVerified(account_id);
        call.enqueue(new Callback<accountIsRegisteredResponse>() {
            @Override
            public void onResponse(Call<accountIsRegisteredResponse> call, Response<accountIsRegisteredResponse> response) {
                // As in accountIsRegistered, a missing body is treated as a failure and shows the
                // generic error dialog.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
                Boolean payControl = main_pref.getBoolean("registered", false);
                int mailboxScreenControl = main_pref.getInt("last_screen", 1);

                String status = response.body().getStatus();

                if (status.equals("1")) {
                    if (payControl) {
                        Intent mainMenuActivity = new Intent(appLaunchActivity.this, mainMenu.class);
                        startActivity(mainMenuActivity);
                        finish();
                    } else {
                        if (mailboxScreenControl == 1) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 2) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxChooseGender.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 3) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxChooseLookingFor.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 4) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxSetSoundActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 5) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, profilePageSet.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 6) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, personActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 7) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, detailActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 8) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, detailSecondActivity.class);
                            startActivity(detailActivity);
                            finish();
                        }
                    }
                } else if (status.equals("2")) {
                    // The only difference from status "1" is this branch: a paid account opens
                    // verifyActivity instead of mainMenu.
                    if (payControl) {
                        Intent verifyActivity = new Intent(appLaunchActivity.this, verifyActivity.class);
                        startActivity(verifyActivity);
                        finish();
                    } else {
                        if (mailboxScreenControl == 1) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 2) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxChooseGender.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 3) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxChooseLookingFor.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 4) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, mailboxSetSoundActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 5) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, profilePageSet.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 6) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, personActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 7) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, detailActivity.class);
                            startActivity(detailActivity);
                            finish();
                        } else if (mailboxScreenControl == 8) {
                            Intent detailActivity = new Intent(appLaunchActivity.this, detailSecondActivity.class);
                            startActivity(detailActivity);
                            finish();
                        }
                    }
                } else {
                    // A non-empty message from the server is shown as it is; an empty one is
                    // replaced by the fixed text in the next branch.
                    if (!response.body().getMessage().equals("")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(appLaunchActivity.this)
                                            .setMessage(response.body().getMessage())
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            }).show();
                                }
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(appLaunchActivity.this)
                                            .setMessage("Your Message")
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            }).show();
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(Call<accountIsRegisteredResponse> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!isFinishing()) {
                            new AlertDialog.Builder(appLaunchActivity.this)
                                    .setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * First step of the login chain: fetches a key string and the session cookie, then hands the
     * hashed key to getLogin.
     */
    private void getKey() {
        Call<String> phoneCall = Client.getClient(appLaunchActivity.this).create(Service.class).getOneKey();
        phoneCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A missing body counts as a failure, which logs it and dismisses the spinner so
                // the user can swipe again.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                // The spinner is dismissed before getLogin runs, so nothing is shown while the
                // login request is in progress.
                hud.dismiss();
                String verifyKey = response.body();
                // OkHttp's headers().get returns a single value, the last Set-Cookie header, even
                // when the server sends several.
                String cookieStr = response.headers().get("Set-Cookie");

                if (cookieStr != null)
                    msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookieStr).get(0));

                if (cookieStr != null && !cookieStr.isEmpty()) {
                    SharedPreferences main_pref = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = main_pref.edit();
                    // The raw header text is also kept in preferences, where it outlasts this
                    // process.
                    editor.putString("cookies", cookieStr);
                    editor.apply();
                }

                // The key and the fixed salt are joined before hashing, e.g. key "abc" gives the
                // SHA-1 hex of "abc" followed by the salt text; a null result from getSha1Hex is
                // passed on as it is.
                String hashCode = getSha1Hex(verifyKey + "YOUR_LOGIN_SALT");
                getLogin(hashCode);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
                hud.dismiss();
            }
        });
    }

    /**
     * Returns the SHA-1 digest of the UTF-8 bytes as 40 lowercase hex characters, or null if
     * hashing throws.
     */
    public static String getSha1Hex(String clearString) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(clearString.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder buffer = new StringBuilder();
            for (byte b : bytes) {
                // Adding 0x100 makes every byte a three-digit hex number starting with 1, and
                // substring(1) keeps the last two digits with any leading zero. Example: byte 0x0a
                // gives 10 + 256 = 266, "10a", then "0a"; byte -1 gives 255 + 256 = 511, "1ff",
                // then "ff".
                buffer.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return buffer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the hash; only a body of exactly "1" continues to the account checks. A null body or
     * any other text shows the generic error dialog.
     */
    private void getLogin(String hashCode) {
        Call<String> phoneCall = Client.getClient(appLaunchActivity.this).create(Service.class).accessLogin(hashCode);
        phoneCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null && response.body().equals("1")) {
                    userIsRegisteredAndVerified();
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                new AlertDialog.Builder(appLaunchActivity.this)
                                        .setMessage(R.string.error_message)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

}
