/*
 * Lets the user either link an existing mailbox by ID and PIN or, with both fields left empty, go
 * on to create a new one. A click on the create button reaches onClick, which either opens
 * mailboxChooseGender or calls checkMailboxAndPin. That method shows the progress HUD and sends
 * the stored userID with the entered values through the Retrofit Service. When the server answers
 * status "1", it saves the returned mailbox_id into the "myPref" preferences and opens
 * mailboxChooseLookingFor; every other answer ends in a toast or an error dialog.
 */
package com.evlavik.megadateapp.registerActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.mailboxDataforFirstCreate;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class mailboxActivity extends AppCompatActivity implements View.OnClickListener {

    /*Button*/
    private Button createMailboxButton;

    /*MailBoxId*/
    private EditText mailboxId;

    /*MailBoxPin*/
    private EditText mailboxPin;

    /**
     * Replaced by each showHUD call, and dismissed by whichever request callback ends the request.
     */
    private KProgressHUD hud;

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailbox);

        init();
    }

    /**
     * Initizlalise variable
     * - EditText
     * - Button
     * */
    private void init(){
        createMailboxButton = findViewById(R.id.create_mailboxButton);

        mailboxId = findViewById(R.id.mailbox_id);
        mailboxPin = findViewById(R.id.mailbox_pin);

        createMailboxButton.setOnClickListener(this);
    }


    /**
     * Show loading view
     * */
    private void showHUD() {
        // This ARGB string puts alpha 0x80 over white, giving the HUD a half-transparent white
        // background.
        int color = Color.parseColor("#80ffffff");
        // The HUD is cancellable, so the user can close the spinner while the request keeps
        // running, and the callback still calls dismiss on it.
        hud = KProgressHUD.create(mailboxActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    /**
     * Call Service and check if the ID the PIN is correct or not
     * if the ID and PIN are correct then go to the other activity
     * else show some error message.
     * @Param mailboxId the mailbox ID that is required to found by service
     * @Param mailboxPin the mailbox PIN that is required to found by service
     * */
    private void checkMailboxAndPin(final String mailboxId, final String mailboxPin){
        showHUD();
        SharedPreferences preferences = getSharedPreferences("myPref",MODE_PRIVATE);
        // If no userID was stored yet, the literal string "null" is sent to the server, not a Java
        // null.
        String userID = preferences.getString("userID","null");
        mailboxDataforFirstCreate data = new mailboxDataforFirstCreate(userID, mailboxId,mailboxPin);

        Service service = Client.getClient(mailboxActivity.this).create(Service.class);
        // enqueue returns at once, and the result arrives later in exactly one of the two
        // callbacks below.
        Call<JsonObject> call= service.checkMailbox(data);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hud.dismiss();
                JsonObject obj = response.body();
                // A missing body, or a body without "status", is passed to onFailure wrapped in an
                // HttpException, so the user sees the same error dialog as for a network failure.
                if (obj == null || obj.get("status") == null) { onFailure(call, new HttpException(response)); return; }
                String status = obj.get("status").getAsString();
                String message = obj.get("message").getAsString();
                // Status "0" and any unknown status both just show the server's message; only "1"
                // moves the user forward.
                if (status.equals("0")){
                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                }else if(status.equals("1")){
                    SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
                    // This is the same key that mailboxChooseGender writes after creating a
                    // mailbox, so both paths leave it set before mailboxChooseLookingFor opens.
                    editor.putString("mailbox_id", obj.get("mailbox_id").getAsString());
                    editor.apply();
                    Intent intent = new Intent(mailboxActivity.this,mailboxChooseLookingFor.class);
                    startActivity(intent);
                }else {
                    Toast.makeText(getApplicationContext(),message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hud.dismiss();
                // The dialog is built inside runOnUiThread, and the isFinishing check avoids
                // attaching a window to an activity that is closing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()){
                            new AlertDialog.Builder(mailboxActivity.this)
                                    .setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        // The handler is empty because the button only needs to
                                        // close the dialog, and setCancelable(false) makes it the
                                        // only way to do so.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    }).show();
                        }
                    }
                });
                // String.valueOf turns a null message into the text "null" before it is logged.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_mailboxButton:
                // A new mailbox is created only when both fields are empty; if either one has
                // text, both values are checked against the server, even if one of them is empty.
                if (mailboxId.getText().toString().equals("") && mailboxPin.getText().toString().equals("")){
                    Intent intent = new Intent(mailboxActivity.this,mailboxChooseGender.class);
                    startActivity(intent);
                }else {
                    checkMailboxAndPin(mailboxId.getText().toString(),
                            mailboxPin.getText().toString());
                }
                break;
        }
    }
}
