/*
 * Creates a new mailbox for the user once they pick their own gender, then hands over to the
 * looking-for screen. onCreate records 2 as last_screen in the "myPref" preferences. A click on
 * either gender view passes the stored userID and a code, "1" or "2", to create_mailbox, which
 * shows the progress HUD and sends a mailboxData request through the Retrofit Service. On status
 * "1" the returned IDs and the chosen code are saved to the same preferences and
 * mailboxChooseLookingFor starts; any other status, an empty body or a network failure keeps the
 * user here behind an alert dialog.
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
import com.evlavik.megadateapp.model.mailboxData;
import com.evlavik.megadateapp.model.mailboxResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class mailboxChooseGender extends AppCompatActivity implements View.OnClickListener{

    private ImageView maleButtonFirst;
    private ImageView femaleButtonFirst;

    /**
     * Set by showHUD just before each request and dismissed in whichever callback ends that
     * request.
     */
    private KProgressHUD hud;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox_choose_gender);
        // apply writes in the background, so the value 2 is visible in memory at once but reaches
        // disk later.
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putInt("last_screen", 2);
        editor.apply();

        init();
    }


    private void init(){
        maleButtonFirst = findViewById(R.id.gender_male);
        femaleButtonFirst = findViewById(R.id.gender_female);

        maleButtonFirst.setOnClickListener(this);
        femaleButtonFirst.setOnClickListener(this);
    }

    private void showHUD(){
        int color = Color.parseColor("#80ffffff");
        hud = KProgressHUD.create(mailboxChooseGender.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    /**
     * gender is final because the anonymous callback reads it when it stores the choice after a
     * successful reply.
     */
    private void create_mailbox(String userID, final String gender){
        showHUD();
        mailboxData data = new mailboxData(userID, gender);
        Service service = Client.getClient(mailboxChooseGender.this).create(Service.class);
        Call<mailboxResponse> call = service.create_mailbox(data);
        call.enqueue(new Callback<mailboxResponse>() {
            @Override
            public void onResponse(Call<mailboxResponse> call, Response<mailboxResponse> response) {
                // A null body goes to onFailure before the dismiss below, so the HUD is dismissed
                // only once on this path and the generic error dialog appears.
                if (response.body() == null) { onFailure(call, new HttpException(response)); return; }
                hud.dismiss();
                mailboxResponse obj = response.body();
                String status = obj.getStatus();

                // Any status other than "1", including "0", is handled as an error and the user
                // stays on this screen.
                if (status.equals("1")){
                    String mailbox_id = response.body().getMailbox_id();
                    String mailbox = response.body().getMailbox();
                    SharedPreferences.Editor editor = getSharedPreferences("myPref" , MODE_PRIVATE).edit();
                    // The new ID is written under three keys, mailboxID, mailbox_id and mailboxid,
                    // so a reader of any of them finds the same value; mailbox_id is also the key
                    // mailboxActivity writes when an existing mailbox is linked.
                    editor.putString("mailboxID", mailbox_id);
                    editor.putString("mailbox_id", mailbox_id);
                    editor.putString("mailboxid", mailbox_id);
                    // The separate value from getMailbox is kept under its own key,
                    // mailbox_number.
                    editor.putString("mailbox_number", mailbox);
                    // Stores the code that was sent to the server, "1" or "2", not a label.
                    editor.putString("gender", gender);
                    editor.apply();

                    Intent intent = new Intent(mailboxChooseGender.this, mailboxChooseLookingFor.class);
                    startActivity(intent);

                }else{
                    final String message = response.body().getMessage();
                    // A non-empty server message is shown as it came; an empty one falls back to
                    // the generic error string.
                    if (message.length() > 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The isFinishing check skips the dialog when the activity is
                                // closing, since a dialog there would have no window to attach to.
                                if (!isFinishing()){
                                    new AlertDialog.Builder(mailboxChooseGender.this)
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
                                    new AlertDialog.Builder(mailboxChooseGender.this)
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
            public void onFailure(Call<mailboxResponse> call, Throwable t) {
                hud.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()){
                            new AlertDialog.Builder(mailboxChooseGender.this)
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

    @Override
    public void onClick(View v) {

        SharedPreferences.Editor editor = getSharedPreferences("myPref" , MODE_PRIVATE).edit();
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);

        // A missing userID becomes the literal string "null", which is then sent with the request.
        String userID = preferences.getString("userID", "null");
        switch (v.getId()){
            case R.id.gender_male:
                // The gender_male view sends "1" and gender_female sends "2"; a click on any other
                // view ID does nothing.
                create_mailbox(userID, "1");
                break;

            case R.id.gender_female:
                create_mailbox(userID, "2");
                break;
        }
    }
}
