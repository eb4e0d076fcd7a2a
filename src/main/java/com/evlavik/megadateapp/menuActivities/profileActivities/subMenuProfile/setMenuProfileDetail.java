/*
 * Lets the user view and change profile details: nickname, age, a two-digit postcode prefix,
 * height, weight, hair colour and eye colour. On start it shows a progress HUD, stores a value
 * under "callScreen" in the "myPref" preferences and registers with the application object. It
 * then fills the spinners with fixed choices, preselects any saved earlier, and hides the HUD.
 * Confirm reads the widgets and sends them through a Retrofit service; on success the values are
 * written back to the same "myPref" keys that setSpinners reads, and the main menu opens. Skip
 * opens the profile page instead.
 */
package com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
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
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.menuActivities.profileActivities.menuProfilPage;
import com.evlavik.megadateapp.modelforMenu.profileDetailParameter;
import com.evlavik.megadateapp.modelforMenu.profileDetailResponse;
import com.evlavik.megadateapp.modelforMenu.profileParameterData;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Keeps its widgets and last-known texts in fields; onCreate must run init after setContentView,
 * because every findViewById there needs the inflated layout.
 */
public class setMenuProfileDetail extends AppCompatActivity implements View.OnClickListener {
    protected SipApplication application;
    /**
     * These start as the stored preference values, with the string "null" meaning never set, and
     * are overwritten with the spinner selections when confirm is pressed.
     */
    private String nicknameText, heightText, weightText, plzText, ageText, haircolorText, eyecolorText;
    private Button confirm, skip;
    private Spinner height, weight, plzSpinner, ageSpinner, haircolor, eyecolor;
    private EditText nickname, age, region;
    /**
     * Single HUD reference; showHUD replaces it each time, so every later dismiss acts on the most
     * recently shown HUD.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_menu_profile_detail);
        // The HUD is shown before init so that get_default_init, which dismisses it, finds hud
        // already assigned.
        showHUD();
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Stores 5 under "callScreen"; apply saves to disk in the background, which is enough here
        // since nothing on this screen reads the key back.
        editor.putInt("callScreen", 5);
        editor.apply();
        application = (SipApplication) getApplicationContext();
        // Registers this activity with the application object; the cast throws ClassCastException
        // if the application class is not SipApplication.
        application.setmCurrentActivity(this);
        init();

    }

    private void init() {
        confirm = findViewById(R.id.register_person_menu_detail);
        skip = findViewById(R.id.back_to_main_menu);
        height = findViewById(R.id.heightMenu);
        weight = findViewById(R.id.weightMenu);
        plzSpinner = findViewById(R.id.PLZMenu);
        ageSpinner = findViewById(R.id.AGEMenu);
        nickname = findViewById(R.id.nickNameMenu);
        haircolor = findViewById(R.id.haircolorMenu);
        eyecolor = findViewById(R.id.eyecolorMenu);
        // setSpinners needs the spinner fields assigned just above, and get_default_init needs
        // nickname; the listeners are attached last, after the spinners hold their adapters.
        setSpinners();
        get_default_init();
        confirm.setOnClickListener(this);
        skip.setOnClickListener(this);

    }

    /**
     * Fills every spinner and then preselects each from "myPref". Selection uses
     * ArrayAdapter.getPosition, an exact string match, so a stored value must equal an item's text
     * once any unit suffix is added back; a mismatch gives position -1.
     */
    private void setSpinners() {
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        ArrayAdapter<String> hairColorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        hairColorAdapter.add(getResources().getString(R.string.blond));
        hairColorAdapter.add(getResources().getString(R.string.dunkelblond));
        hairColorAdapter.add(getResources().getString(R.string.rot));
        hairColorAdapter.add(getResources().getString(R.string.braun));
        hairColorAdapter.add(getResources().getString(R.string.schwarz));
        hairColorAdapter.add(getResources().getString(R.string.rot_braun));
        hairColorAdapter.add(getResources().getString(R.string.grau));
        haircolor.setAdapter(hairColorAdapter);
        // "null" is the default for a missing key and serves as the not-set marker, so a stored
        // value that is literally "null" is also treated as unset.
        String haircolorRaw = preferences.getString("hair_color", "null");
        if (!haircolorRaw.equals("null")) {
            haircolorText = preferences.getString("hair_color", "null");
            // Colours are stored as the displayed resource text, so a match needs the same string
            // resources now as when the value was saved.
            int spinnerPosition = hairColorAdapter.getPosition(haircolorText);
            haircolor.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        ArrayAdapter<String> eyeColorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        eyeColorAdapter.add(getResources().getString(R.string.blau));
        eyeColorAdapter.add(getResources().getString(R.string.blau_grau));
        eyeColorAdapter.add(getResources().getString(R.string.braun));
        eyeColorAdapter.add(getResources().getString(R.string.grün));
        eyeColorAdapter.add(getResources().getString(R.string.grau));
        eyeColorAdapter.add(getResources().getString(R.string.schwarz));
        eyecolor.setAdapter(eyeColorAdapter);
        String eyecolorRaw = preferences.getString("eye_color", "null");
        if (!eyecolorRaw.equals("null")) {
            eyecolorText = preferences.getString("eye_color", "null");
            int spinnerPosition = eyeColorAdapter.getPosition(eyecolorText);
            eyecolor.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        ArrayAdapter<String> heightAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        // 151 entries from "100 cm" to "250 cm"; a height's index is its value minus 100, e.g. 175
        // cm sits at index 75.
        for (int i = 100; i <= 250; i++) {
            heightAdapter.add(String.valueOf(i) + " cm");
        }
        height.setAdapter(heightAdapter);
        ArrayAdapter<String> weightAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        // 201 entries from "50 kg" to "250 kg"; the index is the weight minus 50, e.g. 80 kg sits
        // at index 30.
        for (int i = 50; i <= 250; i++) {
            weightAdapter.add(String.valueOf(i) + " kg");
        }
        weight.setAdapter(weightAdapter);
        // Two-digit postcode prefixes, e.g. "42xxx"
        ArrayAdapter<String> plzAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        for (int i = 0; i <= 9; i++) {
            for (int j = 0; j <= 9; j++) {
                // Starting with the empty string makes + concatenate instead of add, so i=0, j=7
                // gives "07xxx" with its leading zero; the index is 10*i+j over 100 items, "00xxx"
                // to "99xxx".
                plzAdapter.add(""+i+""+j+"xxx");
            }
        }
        plzSpinner.setAdapter(plzAdapter);
        ArrayAdapter<String> ageAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        for (int i = 18; i <= 100; i++) {
            // 83 ages from "18" to "100"; the index is the age minus 18, e.g. "30" at index 12.
            ageAdapter.add(""+i);
        }
        ageSpinner.setAdapter(ageAdapter);
        String heightRaw = preferences.getString("height", "null");
        if (!heightRaw.equals("null")) {
            heightText = preferences.getString("height", "null");
            // Height is saved as digits only (see onClick), so " cm" is appended to rebuild the
            // item text, e.g. "175" becomes "175 cm".
            heightText += " cm";
            int spinnerPosition = heightAdapter.getPosition(heightText);
            height.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        String weightRaw = preferences.getString("weight", "null");
        if (!weightRaw.equals("null")) {
            weightText = preferences.getString("weight", "null");
            weightText += " kg";
            int spinnerPosition = weightAdapter.getPosition(weightText);
            weight.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        String plzRaw = preferences.getString("region", "null");
        if (!(plzRaw.equals("null"))) {
            plzText = preferences.getString("region", "null");
            // Region is saved as the full item text such as "42xxx", so it is looked up unchanged.
            int spinnerPosition = plzAdapter.getPosition(plzText);
            plzSpinner.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        String ageRaw = preferences.getString("age", "null");
        if (!(ageRaw.equals("null"))) {
            ageText = preferences.getString("age", "null");
            int spinnerPosition = ageAdapter.getPosition(ageText);
            ageSpinner.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }

    }

    /**
     * Loads the stored texts into fields, fills the nickname box only when a nickname was saved,
     * and ends the start-up HUD shown in onCreate.
     */
    private void get_default_init() {
        SharedPreferences getPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        nicknameText = getPreferences.getString("nickname", "null");
        ageText = getPreferences.getString("age", "null");
        haircolorText = getPreferences.getString("hair_color", "null");
        eyecolorText = getPreferences.getString("eye_color", "null");
        plzText = getPreferences.getString("region", "null");
        if (!nicknameText.equals("null")) {
            nickname.setText(nicknameText);
        }
        hud.dismiss();
    }

    private void showHUD() {
        // parseColor reads #AARRGGBB, so the first pair is the alpha of the HUD background.
        int color = Color.parseColor("#80ffffff");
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
     * Sends all eight values in one call, wrapping the detail values together with the user id. On
     * status "1" the parameter values themselves, not the current widget contents, are written to
     * "myPref", so the next visit preselects exactly what was sent.
     */
    private void set_detail_parameters(String userId, String nickname, String age, String region, String height,
                                       String weight, String hair_color, String eye_color) {
        showHUD();
        profileDetailParameter profileDetailParameter = new profileDetailParameter(nickname, age, region,
                height, weight, hair_color, eye_color);
        profileParameterData profileParameterData = new profileParameterData(userId, profileDetailParameter);
        // Retrofit on Android delivers enqueue callbacks on the main thread, which lets both
        // callbacks build dialogs and start activities directly.
        Service service = Client.getClient(setMenuProfileDetail.this).create(Service.class);
        Call<profileDetailResponse> call = service.set_detail_all_sub_menu(profileParameterData);
        call.enqueue(new Callback<profileDetailResponse>() {
            @Override
            public void onResponse(Call<profileDetailResponse> call, Response<profileDetailResponse> response) {
                // Status "1" means success. Any other status shows the server message and stays on
                // this screen. An HTTP error status has no body and takes the failure path.
                if (response.body() == null) {
                    // Passing an HttpException built from the response routes an empty body
                    // through the same dialog as a network error; the return stops the body
                    // accessors below from dereferencing null.
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus().equals("1")) {
                    SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("nickname", nickname);
                    editor.putString("age", age);
                    editor.putString("region", region);
                    // Height and weight are the digit-only strings from onClick, which is the form
                    // setSpinners expects when it adds the unit back.
                    editor.putString("height", height);
                    editor.putString("weight", weight);
                    editor.putString("hair_color", hair_color);
                    editor.putString("eye_color", eye_color);
                    editor.apply();
                    // Opens the main menu; this activity is not finished here.
                    Intent intent = new Intent(setMenuProfileDetail.this, mainMenu.class);
                    startActivity(intent);
                } else {
                    String error_message = response.body().getMessage();
                    new AlertDialog.Builder(setMenuProfileDetail.this)
                            .setMessage(error_message).setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    hud.dismiss();
                                }
                            })
                            .show();
                }
                hud.dismiss();
            }

            @Override
            public void onFailure(Call<profileDetailResponse> call, Throwable t) {
                // On network failure or an HTTP error status the HUD stays up until the user
                // confirms the dialog.
                new AlertDialog.Builder(setMenuProfileDetail.this)
                        .setMessage(R.string.error_message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        hud.dismiss();
                                    }
                                }).show();
                // String.valueOf turns a null message into the text "null", so the log call always
                // gets a string.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        String userId = getSharedPreferences("myPref", MODE_PRIVATE).getString("userID", "null");
        switch (v.getId()) {
            case R.id.register_person_menu_detail:
                haircolorText = haircolor.getSelectedItem().toString();
                eyecolorText = eyecolor.getSelectedItem().toString();
                heightText = height.getSelectedItem().toString();
                // \\D+ removes every run of non-digits, so "175 cm" becomes "175" and both the
                // server and "myPref" get the bare number.
                String heightNumber = heightText.replaceAll("\\D+", "");
                weightText = weight.getSelectedItem().toString();
                String weightNumber = weightText.replaceAll("\\D+", "");
                if (!TextUtils.isEmpty(haircolorText) || !TextUtils.isEmpty(eyecolorText) || !TextUtils.isEmpty(nickname.getText().toString())) {
                    // Age and region are sent as the selected item text, e.g. "30" and "42xxx",
                    // unlike height and weight, which lose their unit.
                    set_detail_parameters(userId,
                            nickname.getText().toString(),
                            ageSpinner.getSelectedItem().toString(),
                            plzSpinner.getSelectedItem().toString(),
                            heightNumber, weightNumber, haircolorText, eyecolorText);
                }

                break;
            case R.id.back_to_main_menu:
                // Skip opens the profile page without sending anything and without finishing this
                // activity.
                startActivity(new Intent(this, menuProfilPage.class));
                break;

        }
    }
}
