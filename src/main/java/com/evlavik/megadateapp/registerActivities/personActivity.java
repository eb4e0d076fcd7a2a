package com.evlavik.megadateapp.registerActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import com.evlavik.megadateapp.model.personActivityData;
import com.evlavik.megadateapp.model.personActivityParameter;
import com.evlavik.megadateapp.model.personActivityResponse;
import com.evlavik.megadateapp.registerActivities.detailPage.detailActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Sixth registration step: age and region. The values are the ones setMenuProfileDetail offers
 * ("18" to "100", "00xxx" to "99xxx") and are stored under "age" and "region" once the server
 * accepts them; then the flow moves to nickname, hair and eyes.
 */
public class personActivity extends AppCompatActivity implements View.OnClickListener {
    private KProgressHUD hud;

    private Button confirm;
    private Spinner ageSpinner, regionSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);

        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("last_screen",6);
        editor.apply();

        init();
    }

    private void init() {
        confirm = findViewById(R.id.confirm_person);
        ageSpinner = findViewById(R.id.agePerson);
        regionSpinner = findViewById(R.id.regionPerson);
        setSpinners();

        confirm.setOnClickListener(this);
    }

    private void setSpinners() {
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        for (int i = 18; i <= 100; i++) {
            adapter1.add(""+i);
        }
        ageSpinner.setAdapter(adapter1);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i <= 9; i++) {
            for (int j = 0; j <= 9; j++) {
                adapter2.add(""+i+""+j+"xxx");
            }
        }
        regionSpinner.setAdapter(adapter2);
    }

    private void showHUD() {
        int color = Color.parseColor("#80ffffff");
        hud = KProgressHUD.create(personActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    private void set_age_and_region(String userID, final String age, final String region) {
        showHUD();
        personActivityParameter parameter = new personActivityParameter(age, region);
        personActivityData data = new personActivityData(userID, parameter);
        Client.getClient(personActivity.this).create(Service.class)
                .set_age_and_region(data).enqueue(new Callback<personActivityResponse>() {
            @Override
            public void onResponse(Call<personActivityResponse> call, Response<personActivityResponse> response) {
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                hud.dismiss();
                if(response.body().getStatus().equals("1")) {
                    SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
                    editor.putString("age", age);
                    editor.putString("region", region);
                    editor.apply();

                    Intent intent = new Intent(personActivity.this, detailActivity.class);
                    startActivity(intent);
                } else {
                    String message = response.body().getMessage();
                    if(message != null && message.length() > 0) {
                        showDialog(message);
                    } else {
                        showDialog(getResources().getString(R.string.error_message));
                    }
                }
            }

            @Override
            public void onFailure(Call<personActivityResponse> call, Throwable t) {
                hud.dismiss();
                showDialog(getResources().getString(R.string.error_message));
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    private void showDialog(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isFinishing()) {
                    new AlertDialog.Builder(personActivity.this)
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

    @Override
    public void onClick(View v) {
        // When no userID is stored, the literal string "null" is what gets sent.
        String userID = getSharedPreferences("myPref", MODE_PRIVATE).getString("userID", "null");

        switch (v.getId()) {
            case R.id.confirm_person:
                set_age_and_region(userID, ageSpinner.getSelectedItem().toString(), regionSpinner.getSelectedItem().toString());
                break;
        }
    }
}
