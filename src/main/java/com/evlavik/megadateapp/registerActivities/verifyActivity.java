/*
 * Runs the phone-verification step of registration: the user enters a code, which is posted with
 * the stored verify_id, and on success the returned user id is saved and used to decide which
 * registration or main screen to open. Control flows from onClick to verify, then to getUserInfo,
 * which may also call getUser; each is an asynchronous Retrofit call whose callback starts the
 * next call, opens another screen or shows an error dialog. These steps share the "myPref"
 * SharedPreferences file, reading verify_id, verify_code, show_code, registered and last_screen
 * and writing userID plus the mailbox and profile fields. A progress HUD shown when verify starts
 * is dismissed by the verify and registration-status callbacks.
 */
package com.evlavik.megadateapp.registerActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.appLaunchActivity;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.Mailbox;
import com.evlavik.megadateapp.model.notificationData;
import com.evlavik.megadateapp.model.notificationDataResponse;
import com.evlavik.megadateapp.model.notificationParams;
import com.evlavik.megadateapp.model.registerStatusResponse;
import com.evlavik.megadateapp.model.userInformationforSearch;
import com.evlavik.megadateapp.model.userSearch;
import com.evlavik.megadateapp.model.verifyData;
import com.evlavik.megadateapp.model.verifyResponse;
import com.evlavik.megadateapp.registerActivities.detailPage.detailActivity;
import com.evlavik.megadateapp.registerActivities.detailPage.detailSecondActivity;
import com.evlavik.megadateapp.registerActivities.profilePage.profilePageSet;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Registered as its own click listener, so the verify button is handled in onClick below.
 */
public class verifyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds the code the user types or that init prefills; onClick checks it for emptiness and
     * verify reads it again when building the request.
     */
    private EditText msisdn_verify_code;
    private Button verifyButton;
    private TextView textForInfo;
    /**
     * Created anew by each showHUD call and dismissed from the verify and getUserInfo callbacks;
     * getUser's callbacks never touch it, and on the success path it is dismissed once in verify
     * and again in getUserInfo.
     */
    private KProgressHUD hud;
    private String token,TAG="Verify";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up its views with findViewById
        // and would get null otherwise.
        setContentView(R.layout.activity_verify);
        init();
    }

    /**
     * Builds and shows a spinner with the wait message over a dimmed screen in a semi-transparent
     * white box, replacing any earlier reference held in hud.
     */
    private void showHUD() {
        int color = Color.parseColor("#80ffffff");
        // Cancellable means a back press closes only the spinner; the request keeps running and
        // its callback still navigates or shows a dialog.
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
     * Back does not take the default path: it opens the launch activity, and since super is not
     * called this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
       Intent intent = new Intent(this,appLaunchActivity.class);
       startActivity(intent);
    }

    private void init(){
        // Binds the code field, the verify button and the info label, then prefills the code when
        // a previous step asked for it.
        msisdn_verify_code = findViewById(R.id.verification_code);
        verifyButton = findViewById(R.id.register_Verification);
        verifyButton.setOnClickListener(this);
        textForInfo = findViewById(R.id.infoTextForVerification);
        final SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Reads the code saved earlier in myPref; when none is stored the default is the literal
        // text "null".
        String verify_code = prefs.getString("verify_code", "null");
        // Only when this flag is true is the stored code copied into the field.
        Boolean show_code = prefs.getBoolean("show_code",false);
        if (show_code){
            // Prefill the code only once
            SharedPreferences.Editor editor = prefs.edit();
            // The flag is cleared before the field is filled; apply writes to disk asynchronously
            // but updates the in-memory prefs at once, so a re-created activity already reads
            // false.
            editor.putBoolean("show_code", false);
            editor.apply();
            msisdn_verify_code.setText(verify_code);
        }

    }

    /**
     * Posts the entered code with the stored verify_id and, on status "1", stores the returned
     * user id and hands it to getUserInfo; any other status, a missing body or a network failure
     * ends in a non-cancellable dialog.
     */
    private void verify(final String code){
        showHUD();
        verifyData verifydata;
        // The value sent is taken from the field at the moment verify runs.
        String user_verify_code = msisdn_verify_code.getText().toString();

        Service service = Client.getClient(this).create(Service.class);
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        // Written by an earlier registration step; when it is absent the literal "null" is sent.
        String verify_id = prefs.getString("verify_id", "null");

        verifydata = new verifyData(verify_id,user_verify_code);
        Call<verifyResponse> call = service.verify(verifydata);

        call.enqueue(new Callback<verifyResponse>() {
            @Override
            public void onResponse(Call<verifyResponse> call, Response<verifyResponse> response) {
                // A missing body, such as after a non-2xx reply, is handed to onFailure wrapped in
                // an HttpException, so the HUD is dismissed, the generic error is shown and the
                // body is never dereferenced while null.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                hud.dismiss();
                // Only the exact string "1" counts as success; for example a body with status "0"
                // and message "Wrong code" shows that message in a dialog.
                if (response.body().getStatus().equals("1")){
                    String user_id = response.body().getUser_id();

                    SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // The user id is stored before getUserInfo runs, so later screens can read
                    // userID from myPref even if the status call fails.
                    editor.putString("userID",user_id);
                    editor.apply();

                    // The HUD has already been dismissed above; getUserInfo's callback dismisses
                    // it again and decides which screen follows.
                    getUserInfo(user_id);

                } else {

                    final String message = response.body().getMessage();

                    // A non-empty server message is shown verbatim; an empty one falls back to the
                    // generic error string.
                    if (message.length() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // No dialog is built once the activity is finishing, because its
                                // window may already be gone when the callback arrives.
                                if (!verifyActivity.this.isFinishing()) {
                                    new AlertDialog.Builder(verifyActivity.this).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        // The OK button only closes the dialog; with
                                        // setCancelable(false) it is the one way to dismiss it,
                                        // and the user stays on this screen to try again.
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!verifyActivity.this.isFinishing()) {
                                    new AlertDialog.Builder(verifyActivity.this).setMessage(R.string.error_message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    }

                }

            }

            @Override
            public void onFailure(Call<verifyResponse> call, Throwable t) {
                // Covers network errors and the missing-body case passed in from onResponse.
                hud.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!verifyActivity.this.isFinishing()) {
                            new AlertDialog.Builder(verifyActivity.this).setMessage(R.string.error_message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }
                });
            }
        });
    }



    /**
     * Asks the server for the registration status of the given user and opens the screen that
     * status implies; for the literal id "null" no request is made and nothing happens.
     */
    private void getUserInfo(String user_id){
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        String userID=user_id;

        // Compares against the text "null", the default used when an id is missing from myPref,
        // not against a Java null.
        if (!userID.equals("null")) {
            Service service = Client.getClient(this).create(Service.class);
            Call<registerStatusResponse> call = service.registerStatus(userID);

            call.enqueue(new Callback<registerStatusResponse>() {
                @Override
                public void onResponse(Call<registerStatusResponse> call, Response<registerStatusResponse> response) {
                    // The HUD is dismissed first on every reply, successful or not.
                    hud.dismiss();
                    Intent intent;
                    if (response.isSuccessful()) {
                        String status = response.body().getStatus();
                        String mailbox = response.body().getMailbox();
                        String user_intro = response.body().getIntro();
                        // The mailbox id comes from the nested user object and is used only when
                        // mailbox is "1".
                        String mailbox_id = response.body().getUser().getMailbox_id();

                        // A status other than "1", or a mailbox value other than "0" or "1", opens
                        // nothing, so the user stays on this screen with the HUD gone.
                        if (status.equals("1")) {
                            // Mailbox "0" sends the user to mailboxActivity.
                            if (mailbox.equals("0")) {
                                intent = new Intent(verifyActivity.this, mailboxActivity.class);
                                startActivity(intent);
                                finish();
                            } else if (mailbox.equals("1")) {
                                // getUser is asynchronous and is not awaited: the screen below is
                                // started and this activity finished at once, so when getUser's
                                // reply arrives it only caches the mailbox and profile values.
                                getUser(mailbox_id);
                                // Example: intro "-1" goes to mailboxChooseLookingFor, while any
                                // other value, such as "0", goes to the main menu.
                                if (!user_intro.equals("-1")) {
                                    intent = new Intent(verifyActivity.this, mainMenu.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    intent = new Intent(verifyActivity.this, mailboxChooseLookingFor.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }

                        }
                    }
                    else {

                        // An unsuccessful reply may carry no body; the empty string then selects
                        // the generic error dialog.
                        final String message = response.body() != null ? response.body().getMessage() : "";

                        if (message.length() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!verifyActivity.this.isFinishing()) {
                                        new AlertDialog.Builder(verifyActivity.this).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!verifyActivity.this.isFinishing()) {
                                        new AlertDialog.Builder(verifyActivity.this).setMessage(R.string.error_message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                    }
                                }
                            });
                        }

                    }

                }

                @Override
                public void onFailure(Call<registerStatusResponse> call, Throwable t) {
                    // On a network failure of the status call the HUD is dismissed and the generic
                    // error shown, with no navigation.
                    hud.dismiss();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!verifyActivity.this.isFinishing()) {
                                new AlertDialog.Builder(verifyActivity.this).setMessage(R.string.error_message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            }
                        }
                    });
                }
            });
        }
    }



    /**
     * Loads the mailbox by id, caches its fields and the nested user profile in myPref, then
     * resumes registration at the stored screen unless this screen has already routed.
     */
    private void getUser(final String mailbox_id){
        // Unlike verify and getUserInfo, this call neither shows nor dismisses the HUD.
        Service service = Client.getClient(this).create(Service.class);
        Call<userInformationforSearch> call = service.getMailboxNumberviaID(mailbox_id);

        call.enqueue(new Callback<userInformationforSearch>() {
            @Override
            public void onResponse(Call<userInformationforSearch> call, Response<userInformationforSearch> response) {
                // Same null-body routing as in verify, but here onFailure only shows the generic
                // dialog.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                if (response.body().getStatus().equals("1")){
                    Intent intent;
                    SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    Integer last_screen;

                    Mailbox  mailbox= response.body().getMailbox();
                    userSearch user = mailbox.getUser();

                    // mailboxID holds the id from the returned mailbox, while mailbox_id keeps the
                    // id passed in; both are written.
                    editor.putString("gender",mailbox.getGender());
                    editor.putString("mailboxID",mailbox.getMailbox_id());
                    editor.putString("mailbox_id",mailbox_id);
                    editor.putString("mailbox",mailbox.getMailbox());
                    editor.apply();

                    // Without a nested user the profile keys keep whatever values myPref already
                    // held.
                    if (user!= null) {
                        editor.putString("lf_gender", user.getSearch_gender());
                        editor.putString("nickname", user.getNickname());
                        editor.putString("age", user.getAge());
                        editor.putString("region", user.getRegion());
                        editor.putString("height", user.getHeight());
                        editor.putString("weight", user.getWeight());
                        editor.putString("hair_color", user.getHairColor());
                        editor.putString("eye_color", user.getEyeColor());
                        // The editor was already applied once above; this second apply commits the
                        // profile values put since then.
                        editor.apply();
                    }

                    // getUserInfo has already opened the screen that register/status implies and
                    // finished this one, so only the values above are kept then.
                    if (isFinishing()) {
                        return;
                    }

                    // Resume registration at the last visited screen
                    // A stored registered flag takes priority over last_screen and always leads to
                    // the main menu.
                    Boolean registered =  prefs.getBoolean("registered",false);
                    // When no last_screen is stored, the default 1 restarts at mailboxActivity.
                    last_screen = prefs.getInt("last_screen",1);

                    if (registered){
                        intent = new Intent(verifyActivity.this, mainMenu.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // Each stored step number from 1 to 8 maps to one registration screen,
                        // e.g. 5 opens profilePageSet; any other number starts nothing and leaves
                        // this activity open.
                        if (last_screen == 1){
                            intent = new Intent(verifyActivity.this, mailboxActivity.class);
                            startActivity(intent);
                            finish();
                        }else if (last_screen == 2){
                            intent = new Intent(verifyActivity.this, mailboxChooseGender.class);
                            startActivity(intent);
                            finish();
                        }else if (last_screen == 3){
                            intent = new Intent(verifyActivity.this, mailboxChooseLookingFor.class);
                            startActivity(intent);
                            finish();
                        } else if (last_screen == 4){
                            intent = new Intent(verifyActivity.this, mailboxSetSoundActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (last_screen == 5){
                            intent = new Intent(verifyActivity.this, profilePageSet.class);
                            startActivity(intent);
                            finish();
                        } else if (last_screen == 6){
                            intent = new Intent(verifyActivity.this, personActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (last_screen == 7){
                            intent = new Intent(verifyActivity.this, detailActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (last_screen == 8){
                            intent = new Intent(verifyActivity.this, detailSecondActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                } else {

                    // The null body was ruled out above, so only the message text decides between
                    // the server text and the generic error.
                    final String message = response.body().getMessage();
                    if (!message.equals("")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!verifyActivity.this.isFinishing()) {
                                    new AlertDialog.Builder(verifyActivity.this).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!verifyActivity.this.isFinishing()) {
                                    new AlertDialog.Builder(verifyActivity.this).setMessage(R.string.error_message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                            }
                        });
                    }

                }
            }

            @Override
            public void onFailure(Call<userInformationforSearch> call, Throwable t) {
                // No HUD dismissal happens here; the generic error dialog is all that is shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!verifyActivity.this.isFinishing()) {
                            new AlertDialog.Builder(verifyActivity.this).setMessage(R.string.error_message).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                        }
                    }
                });
            }
        });
    }


    /**
     * Sends a push client id for a user to the notification endpoint; nothing happens unless both
     * values are non-empty, and the reply is not acted on.
     */
    private void set_token(String user_id_key, String clientId_key){
        if (!TextUtils.isEmpty(user_id_key) && !TextUtils.isEmpty(clientId_key)){
            // The client id is wrapped in params, which are then paired with the user id to form
            // the request body.
            notificationParams np = new notificationParams(clientId_key);
            notificationData nd = new notificationData(user_id_key,np);
            Service service = Client.getClient(this).create(Service.class);
            Call<notificationDataResponse> call = service.set_notification_client_id(nd);

            call.enqueue(new Callback<notificationDataResponse>() {
                @Override
                public void onResponse(Call<notificationDataResponse> call, Response<notificationDataResponse> response) {
                    if (response.isSuccessful()) {
                        // The status is read but discarded, and failures are ignored, so this call
                        // never changes the UI.
                        response.body().getStatus();
                    }
                }

                @Override
                public void onFailure(Call<notificationDataResponse> call, Throwable t) {
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Only the verify button is handled; clicks from any other view fall through to default
        // and do nothing.
        switch (view.getId()) {
            case R.id.register_Verification:
                // An empty field shows the PIN error dialog and sends no request.
                if (TextUtils.isEmpty(msisdn_verify_code.getText().toString())){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!verifyActivity.this.isFinishing()) {
                                new AlertDialog.Builder(verifyActivity.this).setMessage(getResources().getString(R.string.error_pin)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                            }
                        }
                    });
                } else {

                    // verify reads the field again itself, so the value checked here and the value
                    // sent both come from the same field.
                    verify(msisdn_verify_code.getText().toString());
                }
                break;

            default:
                break;
        }
    }
}
