/*
 * Second step of the same flow: collects height and weight from two spinners, sends only their
 * digits through Service.set_detail, and on a status "1" reply stores them and opens mainMenu.
 * onCreate records 8 under "last_screen" before init binds the views and fills the spinners.
 * Confirm reads the nickname that detailActivity saved and sends nothing when it is missing or
 * when either selection has no digits. The HUD is shown before the request and dismissed in both
 * callbacks, and any outcome other than success shows R.string.error_message.
 */
package com.evlavik.megadateapp.registerActivities.detailPage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.detailActivityData;
import com.evlavik.megadateapp.model.detailActivityParameter;
import com.evlavik.megadateapp.model.detailActivityResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, with one switch on the view id for confirm, skip and back.
 */
public class detailSecondActivity extends AppCompatActivity implements View.OnClickListener {
    private KProgressHUD hud;
    
    private Button confirm, skip, back;
    private Spinner height, weight;
    /**
     * Receive the spinner text including its unit, for example "175 cm"; only the digits taken
     * from it are sent.
     */
    private String heightTxt, weightTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_second);

        // One above the 7 that detailActivity writes, so the key reflects that the second detail
        // page was reached.
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_screen",8);
        editor.apply();

        init();
    }

    private void init() {
        confirm = findViewById(R.id.confirm_page2);
        skip = findViewById(R.id.skip_page2);
        back = findViewById(R.id.page_back2);

        height = findViewById(R.id.height);
        weight = findViewById(R.id.weight);
        setSpinners();

        confirm.setOnClickListener(this);
        skip.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void setSpinners() {
        ArrayAdapter<String> heightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        heightAdapter.add(getResources().getString(R.string.keine_angabe));
        // The range 100 to 250 inclusive gives 151 entries after the leading
        // R.string.keine_angabe, 152 items in all; position 1 is "100 cm".
        for(int i = 100; i <= 250; i++) {
            heightAdapter.add(i + " cm");
        }
        height.setAdapter(heightAdapter);

        ArrayAdapter<String> weightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        weightAdapter.add(getResources().getString(R.string.keine_angabe));
        // The range 40 to 250 inclusive gives 211 entries after the leading item; position 1 is
        // "40 kg".
        for(int i = 40; i <= 250; i++) {
            weightAdapter.add(i + " kg");
        }
        weight.setAdapter(weightAdapter);
    }

    private void showHUD() {
        int color = Color.parseColor("#80ffffff");
        hud = KProgressHUD.create(detailSecondActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    /**
     * The heightTxt and weightTxt parameters hide the fields of the same names, so the values
     * saved in onResponse are the digit strings passed in, such as "175", not "175 cm".
     */
    private void set_detail_parameters(String userID, String heightTxt, String weightTxt) {
        showHUD();
        detailActivityParameter parameter = new detailActivityParameter(heightTxt, weightTxt);
        detailActivityData data = new detailActivityData(userID, parameter);
        Client.getClient(detailSecondActivity.this).create(Service.class)
                .set_detail(data).enqueue(new Callback<detailActivityResponse>() {
            @Override
            public void onResponse(Call<detailActivityResponse> call, Response<detailActivityResponse> response) {
                // Dismissed before the body is checked, so the hud closes on every HTTP reply,
                // successful or not.
                hud.dismiss();
                // A null body and a status other than "1" lead to the same generic dialog; unlike
                // detailActivity, no server message is shown.
                if(response.body() != null && response.body().getStatus().equals("1")) {
                    SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("height", heightTxt);
                    editor.putString("weight", weightTxt);
                    editor.apply();

                    // mainMenu is started without finishing this activity.
                    Intent intent = new Intent(detailSecondActivity.this, mainMenu.class);
                    startActivity(intent);
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(!isFinishing()) {
                                new AlertDialog.Builder(detailSecondActivity.this)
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

            @Override
            public void onFailure(Call<detailActivityResponse> call, Throwable t) {
                hud.dismiss();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()) {
                            new AlertDialog.Builder(detailSecondActivity.this)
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
        });
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);

        // Falls back to the literal string "null" when no user id has been stored.
        String userID = preferences.getString("userID", "null");

        switch (v.getId()) {
            case R.id.confirm_page2:
                String hairText = preferences.getString("hair_color","null");
                String eyeText = preferences.getString("eye_color", "null");
                // Still "null" when detailActivity never saved a nickname; confirm then does
                // nothing.
                String nickName = preferences.getString("nickname", "null");
                heightTxt = height.getSelectedItem().toString();
                // \D+ strips every run of non-digits, so "175 cm" becomes "175"; an entry with no
                // digits becomes empty.
                String heightDigits = heightTxt.replaceAll("\\D+","");
                weightTxt = weight.getSelectedItem().toString();
                String weightDigits = weightTxt.replaceAll("\\D+","");
                // Leaves without any dialog or request, so the tap has no visible effect in these
                // cases.
                if(nickName.equals("null") || TextUtils.isEmpty(heightDigits) || TextUtils.isEmpty(weightDigits)) {
                    break;
                } else {
                    set_detail_parameters(userID, heightDigits, weightDigits);
                }
                break;
            case R.id.skip_page2:
                // Skip opens mainMenu without sending or saving height and weight.
                Intent intent2 = new Intent(detailSecondActivity.this, mainMenu.class);
                startActivity(intent2);
                break;
            case R.id.page_back2:
                // Opens a new detailActivity, whose onCreate writes 7 back into "last_screen".
                Intent intent3 = new Intent(detailSecondActivity.this, detailActivity.class);
                startActivity(intent3);
                break;
        }
    }
}
