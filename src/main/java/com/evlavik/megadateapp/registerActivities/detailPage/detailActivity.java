/*
 * Collects a nickname and two spinner choices for hair and eye color, sends them through the
 * Retrofit Service, and on a status "1" reply stores them in the "myPref" preferences and opens
 * detailSecondActivity. onCreate records 7 under "last_screen" and then calls init, which binds
 * the views, fills the spinners and registers this activity as the click listener. onClick routes
 * button taps by view id: confirm checks the nickname and calls set_nic_hair_eye, skip moves on
 * without saving, and back opens personActivity. A KProgressHUD is shown before the request and
 * dismissed on each callback path, and each error is reported in a non-cancelable AlertDialog
 * guarded by isFinishing.
 */
package com.evlavik.megadateapp.registerActivities.detailPage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.detailFirstData;
import com.evlavik.megadateapp.model.detailFirstParameter;
import com.evlavik.megadateapp.model.detailFirstResponse;
import com.evlavik.megadateapp.registerActivities.personActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Implements View.OnClickListener itself, so one onClick switch on the view id handles every
 * registered button.
 */
public class detailActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set by showHUD just before the request is enqueued; both callbacks dismiss this instance, so
     * it must be assigned before any response can arrive.
     */
    private KProgressHUD hud;

    private Button confirm, skip, back;
    private Spinner haircolor, eyecolor;
    private EditText nickname;
    /**
     * Filled on confirm with the spinner text as displayed, not the position, so that text is what
     * the server and the preferences receive.
     */
    private String haircolorText, eyecolorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // detailSecondActivity writes 8 under the same key, so the value records which step of
        // this flow was opened most recently; apply() saves in the background without blocking
        // onCreate.
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_screen",7);
        editor.apply();

        init();
    }

    /**
     * Must run after setContentView, otherwise every findViewById lookup returns null and the
     * listener calls below throw.
     */
    private void init() {
        confirm = findViewById(R.id.confirm_page1);
        skip = findViewById(R.id.skip_page1);
        back = findViewById(R.id.page_back1);
        nickname = findViewById(R.id.nickName);

        haircolor = findViewById(R.id.haircolor);
        eyecolor = findViewById(R.id.eyecolor);
        // The adapters have to be in place before confirm is tapped, because confirm reads
        // getSelectedItem from both spinners.
        setSpinners();

        confirm.setOnClickListener(this);
        skip.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void setSpinners() {
        // Each adapter starts empty and is filled with add in this order; position 0 holds
        // R.string.keine_angabe, so it is the default selection and is sent as-is if the user
        // never picks a color.
        ArrayAdapter<String> hairColorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        hairColorAdapter.add(getResources().getString(R.string.keine_angabe));
        hairColorAdapter.add(getResources().getString(R.string.blond));
        hairColorAdapter.add(getResources().getString(R.string.dunkelblond));
        hairColorAdapter.add(getResources().getString(R.string.rot));
        hairColorAdapter.add(getResources().getString(R.string.braun));
        hairColorAdapter.add(getResources().getString(R.string.schwarz));
        hairColorAdapter.add(getResources().getString(R.string.rot_braun));
        hairColorAdapter.add(getResources().getString(R.string.grau));

        haircolor.setAdapter(hairColorAdapter);

        ArrayAdapter<String> eyeColorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        eyeColorAdapter.add(getResources().getString(R.string.keine_angabe));
        eyeColorAdapter.add(getResources().getString(R.string.blau));
        eyeColorAdapter.add(getResources().getString(R.string.blau_grau));
        eyeColorAdapter.add(getResources().getString(R.string.braun));
        eyeColorAdapter.add(getResources().getString(R.string.grün));
        eyeColorAdapter.add(getResources().getString(R.string.grau));
        eyeColorAdapter.add(getResources().getString(R.string.schwarz));

        eyecolor.setAdapter(eyeColorAdapter);
    }

    private void showHUD() {
        // The value is in #AARRGGBB form: alpha 0x80, about half opacity, over white.
        int color = Color.parseColor("#80ffffff");
        // Being cancellable lets the user close the spinner with back; the request keeps running
        // and its callback still dismisses this hud.
        hud = KProgressHUD.create(detailActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    /**
     * Wraps the three texts in detailFirstParameter and the user id in detailFirstData, then
     * enqueues the call; the method returns at once and every outcome is handled in the callback.
     */
    private void set_nic_hair_eye(String userID, String nickName, String hairText, String eyeText) {
        showHUD();
        detailFirstParameter parameter = new detailFirstParameter(nickName, hairText, eyeText);
        detailFirstData data = new detailFirstData(userID, parameter);
        Client.getClient(detailActivity.this).create(Service.class)
                .set_nick_hair_eye(data).enqueue(new Callback<detailFirstResponse>() {
            @Override
            public void onResponse(Call<detailFirstResponse> call, Response<detailFirstResponse> response) {
                // A missing body is turned into an HttpException and passed to onFailure, which
                // dismisses the hud and shows the generic error; the return stops the body from
                // being dereferenced below.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                // Reached only with a body present, since the null case has already been dismissed
                // inside onFailure.
                hud.dismiss();
                // Status is compared as the string "1"; any other value, such as "0", takes the
                // error branch.
                if(response.body().getStatus().equals("1")) {
                    SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();

                    // These keys are read back by detailSecondActivity, whose confirm button sends
                    // nothing while "nickname" still holds its default "null".
                    editor.putString("nickname",nickName);
                    editor.putString("hair_color",hairText);
                    editor.putString("eye_color",eyeText);
                    editor.apply();

                    Intent intent = new Intent(detailActivity.this, detailSecondActivity.class);
                    startActivity(intent);
                } else {
                    String message = response.body().getMessage();
                    // A non-empty server message is shown as sent; an empty one falls back to
                    // R.string.error_message.
                    if(message.length() > 0) {
                        // runOnUiThread runs the action at once when already on the UI thread and
                        // posts it otherwise, so the dialog is always built on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the dialog when the activity is closing, where showing a
                                // new window would fail.
                                if(!isFinishing()) {
                                    new AlertDialog.Builder(detailActivity.this)
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                // The positive button only closes the dialog; no
                                                // further action is taken.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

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
                                if(!isFinishing()) {
                                    new AlertDialog.Builder(detailActivity.this)
                                            .setMessage(R.string.error_message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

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
            public void onFailure(Call<detailFirstResponse> call, Throwable t) {
                hud.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()) {
                            new AlertDialog.Builder(detailActivity.this)
                                    .setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }
                    }
                });
                // String.valueOf prints "null" for a throwable without a message instead of
                // passing null to the logger.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // When no "userID" has been stored, the literal string "null" is what gets passed to the
        // request.
        String userID = getSharedPreferences("myPref", MODE_PRIVATE).getString("userID", "null");

        switch (v.getId()) {
            // Hides the soft keyboard using the window token of the clicked view.
            case R.id.hair_color: {
                InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

                View view = this.getCurrentFocus();
                if (view == null) {
                    view = new View(this);
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            }
            case R.id.eye_color: {
                InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

                View view = this.getCurrentFocus();
                if (view == null) {
                    view = new View(this);
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            }
            case R.id.confirm_page1:
                // Both adapters always hold at least one entry, so a selection exists and toString
                // gives the displayed text.
                haircolorText = haircolor.getSelectedItem().toString();
                eyecolorText = eyecolor.getSelectedItem().toString();

                // Only the nickname is required; TextUtils.isEmpty checks length alone, so a
                // whitespace-only name passes and is sent.
                if(TextUtils.isEmpty(nickname.getText().toString())) {
                    String message = getResources().getString(R.string.error_nickname);
                    // When the name is empty, the error shown is R.string.error_nickname and no
                    // request is made.
                    if(message.length() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(!isFinishing()) {
                                    new AlertDialog.Builder(detailActivity.this)
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            })
                                            .show();
                                }
                            }
                        });
                    }
                } else {
                    set_nic_hair_eye(userID, nickname.getText().toString(), haircolorText, eyecolorText);
                }
                break;
            case R.id.skip_page1:
                // Skip opens the next step without sending or saving anything, so earlier
                // preference values stay as they were.
                Intent intent1 = new Intent(detailActivity.this, detailSecondActivity.class);
                startActivity(intent1);
                break;
            case R.id.page_back1:
                // Back starts personActivity as a new activity; this one is not finished and stays
                // on the back stack.
                Intent intent2 = new Intent(detailActivity.this, personActivity.class);
                startActivity(intent2);
                break;
        }
    }
}
