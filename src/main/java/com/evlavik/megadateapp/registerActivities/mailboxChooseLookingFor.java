/*
 * Records which gender the user wants to be matched with, then moves on to
 * mailboxSetSoundActivity. onCreate sets last_screen to 3 in the "myPref" preferences. A tap on
 * either gender view calls search_gender with the stored userID and "1" or "2". That method wraps
 * the code in a LookingForParameter inside lookingForData and posts it through the Retrofit
 * Service while the progress HUD shows. Only status "1" saves the code as lf_gender and advances;
 * any other status, an empty body or a network failure keeps the user on this screen behind a
 * dialog.
 */
package com.evlavik.megadateapp.registerActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.LookingForParameter;
import com.evlavik.megadateapp.model.lookingForData;
import com.evlavik.megadateapp.model.lookingforResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class mailboxChooseLookingFor extends AppCompatActivity implements View.OnClickListener{

    /**
     * These fields share their names with those in mailboxChooseGender but are bound to this
     * layout's lf_gender_male and lf_gender_female views.
     */
    private ImageView maleButtonFirst;
    private ImageView femaleButtonFirst;

    private KProgressHUD hud;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox_choose_looking_for);
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        // last_screen is overwritten with 3, replacing the 2 that mailboxChooseGender stores.
        editor.putInt("last_screen", 3);
        editor.apply();

        init();
    }

    private void init(){
        maleButtonFirst = findViewById(R.id.lf_gender_male);
        femaleButtonFirst = findViewById(R.id.lf_gender_female);

        maleButtonFirst.setOnClickListener(this);
        femaleButtonFirst.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // A missing userID is sent as the literal string "null".
        String userID = preferences.getString("userID","null");

        switch (v.getId()){

            case R.id.lf_gender_male:
                // This uses the same codes as the own-gender screen: lf_gender_male sends "1" and
                // lf_gender_female sends "2"; other view IDs do nothing.
                search_gender(userID, "1");
                break;

            case R.id.lf_gender_female:
                search_gender(userID, "2");
                break;
        }
    }

    private void showHUD(){
        int color = Color.parseColor("#80ffffff");
        // The HUD is cancellable, so the user can close the spinner, but the request is not
        // cancelled and its callback still runs.
        hud = KProgressHUD.create(mailboxChooseLookingFor.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    private void search_gender(String userID,final String gender){
        showHUD();
        // The gender code is nested in a LookingForParameter instead of being passed flat, because
        // that is the form the lookingForData constructor takes.
        LookingForParameter parameter =  new LookingForParameter(gender);
        lookingForData data = new lookingForData(userID, parameter);
        Service service = Client.getClient(mailboxChooseLookingFor.this).create(Service.class);
        Call<lookingforResponse> call = service.set_look_for_gender(data);
        call.enqueue(new Callback<lookingforResponse>() {
            @Override
            public void onResponse(Call<lookingforResponse> call, Response<lookingforResponse> response) {
                // An empty body goes through onFailure before the dismiss below, so the HUD is
                // dismissed exactly once on that path.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                hud.dismiss();
                lookingforResponse obj = response.body();
                String status = obj.getStatus();

                // Only "1" advances, and the stored lf_gender is the same "1" or "2" code that was
                // sent.
                if (status.equals("1")){

                    SharedPreferences.Editor editor = getSharedPreferences("myPref" , MODE_PRIVATE).edit();
                    editor.putString("lf_gender", gender);
                    editor.apply();

                    // finish is not called, so this activity stays in the back stack under
                    // mailboxSetSoundActivity.
                    Intent intent = new Intent(mailboxChooseLookingFor.this, mailboxSetSoundActivity.class);
                    startActivity(intent);

                }else{
                    final String message = response.body().getMessage();
                    // Non-empty server text is shown as it came; empty text falls back to the
                    // generic error message.
                    if (message.length() > 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()){
                                    new AlertDialog.Builder(mailboxChooseLookingFor.this)
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            }).show();
                                }
                            }
                        });
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()){
                                    new AlertDialog.Builder(mailboxChooseLookingFor.this)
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
            }

            @Override
            public void onFailure(Call<lookingforResponse> call, Throwable t) {
                // Dismisses the HUD both for real network failures and for empty-body replies
                // forwarded from onResponse.
                hud.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()){
                            // The dialog can't be cancelled, so only the OK button, whose handler
                            // is empty, closes it, and the user can then tap a gender again.
                            new AlertDialog.Builder(mailboxChooseLookingFor.this)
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
}
