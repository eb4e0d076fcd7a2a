/*
 * Registers a phone number with the backend. On success it stores the returned verification data
 * in the "myPref" shared preferences and opens verifyActivity. init wires the views and makes this
 * activity the one click listener for all five controls. onClick checks the typed number and both
 * consent switches before it calls register. register sends the spinner prefix plus the typed
 * digits through the Retrofit Service and shows a progress HUD until the asynchronous callback
 * answers. Failures and server-side rejections end in a non-cancelable dialog with one OK button.
 */
package com.evlavik.megadateapp.registerActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.registerData;
import com.evlavik.megadateapp.model.registerResponse;

import java.net.CookieManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

/*
The registerActivity is the register screen of the MegaDateapp.
If the user has no account yet, he is required to register a new one on this screen.
 */

public class registerActivity extends AppCompatActivity implements View.OnClickListener {

    //Strings or bools or other
    private Boolean agb= false;
    /**
     * Initialised from agb's value at construction, so both flags start false.
     */
    private Boolean eula= agb;
    private boolean loginCompleted;
    private String TAG = "Register";

    //Elements in the register xml
    private Button registerButton, btnAgb, btnEula;
    private EditText phoneNumber;
    private Spinner numberSpinner;
    private Switch switchAgb, switchEula;

    //Other
    private KProgressHUD hud;
    /**
     * Static, so one CookieManager instance is shared by every instance of this activity.
     */
    static CookieManager msCookieManager = new CookieManager();
    private boolean registerCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        init();
    }

    //Initialisation of xml elements and listeners
    private void init() {

        phoneNumber = findViewById(R.id.phone_Number);
        registerButton = findViewById(R.id.register);
        btnAgb = findViewById(R.id.agb);
        btnEula = findViewById(R.id.eula);
        switchAgb = findViewById(R.id.switchAGB);
        switchEula = findViewById(R.id.switchEULA);
        numberSpinner = findViewById(R.id.numberSpinner);

        //Set Spinner content
        setSpinner();
        //Set Spinner content end

        switchAgb.setOnClickListener(this);
        switchEula.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        btnAgb.setOnClickListener(this);
        btnEula.setOnClickListener(this);

    }

    //Show HUD while registering
    private void showHUD() {
        // ARGB value: alpha 0x80 gives a half-transparent white HUD background.
        int color = 0x80ffffff;
        // The field is reassigned on each register call, and both callbacks dismiss whichever HUD
        // it holds at that moment.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)
                .setBackgroundColor(color)
                .show();
    }

    //Set fixed content to spinner
    //Add countrycode if more is needed
    private void setSpinner() {
        // The adapter holds a single "+49" entry, so the spinner always has a selected item and
        // getSelectedItem in register cannot come back empty.
        ArrayAdapter numberAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        numberAdapter.add("+49");
        numberSpinner.setAdapter(numberAdapter);
    }

    //Register with api service
    private void register(String msisdn) {

        showHUD();

        Retrofit retrofit = Client.getClient(this);

        Service api =retrofit.create(Service.class);
        // The prefix and the raw input are joined with no separator or trimming. For example,
        // "+49" and "123" give "+49123", which is sent to the server and saved later.
        final String username = numberSpinner.getSelectedItem().toString() + msisdn;
        Call<registerResponse> call = api.register(new registerData(username));
        call.enqueue(new Callback<registerResponse>() {
            @Override
            public void onResponse(Call<registerResponse> call, Response<registerResponse> response) {
                // A missing body is routed to onFailure, which dismisses the HUD and shows the
                // generic register error. The return stops the code below from dismissing twice
                // and from dereferencing a null body.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }

                hud.dismiss();

                //Response process
                if (response.body().getStatus().equals("1")) {

                    Log.i(TAG , "1");
                    String verifyID = response.body().getVerify_id();

                    String verifyCode = response.body().getMsisdn_verify_code();

                    phoneNumber.getText().toString();

                    // Same "myPref" preferences file that registervip writes its firstRegister
                    // flag to.
                    SharedPreferences sharedPref = getSharedPreferences("myPref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("verify_id", verifyID);
                    editor.putString("verify_code", verifyCode);
                    editor.putString("username", username);
                    // show_code is written as true only for these three exact usernames. For any
                    // other username the key is left untouched, so an earlier value stays.
                    if ((username.equals("+491700000001"))||(username.equals("+491700000002"))||(username.equals("+491700000003")))
                    {
                        editor.putBoolean("show_code", true);
                    }
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the next screen can read the keys immediately.
                    editor.apply();

                    //Go to next screen
                    registered();

                } else {

                    final String message = response.body().getMessage();
                    // A non-empty server message is shown verbatim. An empty one falls back to the
                    // generic error_message resource.
                    if (message.length() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the dialog if the activity is already finishing, because a
                                // dialog cannot attach to a window that is going away.
                                if (!registerActivity.this.isFinishing()){
                                    new AlertDialog.Builder(registerActivity.this)
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                // Empty handler: tapping OK only closes the dialog.
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!registerActivity.this.isFinishing()){
                                    new AlertDialog.Builder(registerActivity.this)
                                            .setMessage(R.string.error_message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            })
                                            .show();

                                }
                            }
                        });
                    }


                }
            }

            @Override
            public void onFailure(Call<registerResponse> call, Throwable throwable) {
                //Handle fail
                hud.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!registerActivity.this.isFinishing()){
                            new AlertDialog.Builder(registerActivity.this)
                                    .setMessage(getResources().getString(R.string.error_register))
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    })
                                    .show();

                        }
                    }
                });

            }


        });

    }

    public void registered() {
        Intent intent = new Intent(this, verifyActivity.class);
        startActivity(intent);
    }

    //OnClick for AGB links and register, EULA, AGB
    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.register:
                final String number = phoneNumber.getText().toString();
                String text = "";

                // The three checks run in order and each overwrites text. When several fail, only
                // the last message shows: an empty number with the EULA switch off yields the EULA
                // message.
                if (number.equals("")) { text = getResources().getString(R.string.error_msisdn); }
                if (!switchAgb.isChecked()) { text = getResources().getString(R.string.error_agb); }
                if (!switchEula.isChecked()) { text = getResources().getString(R.string.eula); }

                // Empty text means all three checks passed.
                if (text.length()>0) {

                    final String error = text;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!registerActivity.this.isFinishing()){
                                new AlertDialog.Builder(registerActivity.this)
                                        .setMessage(error)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                } else {
                    // Re-reads the field rather than using number. The value is the same because
                    // no step in between changes it.
                    register(phoneNumber.getText().toString());
                }
                break;
            case R.id.switchAGB:
                //Hide keyboard
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = this.getCurrentFocus();
                if (view == null) {
                    view = new View(this);
                }
                // Uses the tapped switch's window token, which belongs to the same window as the
                // focused field, so the soft keyboard closes when a consent switch is toggled.
                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.switchEULA:
                //Hide keyboard
                InputMethodManager keyboard2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View view2 = this.getCurrentFocus();
                if (view2 == null) {
                    view2 = new View(this);
                }
                keyboard2.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.agb:

                //Open AGB on server
                Uri webpage = Uri.parse(getResources().getString(R.string.agb_url));
                Intent intent1 = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent1);
                break;
            case R.id.eula:
                //Open EULA on server
                Uri webpage1 = Uri.parse(getResources().getString(R.string.eula_url));
                Intent intent2 = new Intent(Intent.ACTION_VIEW, webpage1);
                startActivity(intent2);
                break;
        }

    }

    //Override backbutton
    @Override
    public void onBackPressed() {
    }

}
