/*
 * Deletes the user's account. The button opens a yes/no dialog, and "yes" shows a progress overlay
 * and sends the stored user id to the server in a delete request. A reply with status 1 shows a
 * success dialog whose OK clears all stored preferences and opens registerActivity; any other
 * status shows the server's message. HTTP error replies are wrapped in an HttpException and passed
 * to the same onFailure path as network errors, which shows the exception message.
 */
package com.evlavik.megadateapp.bannedActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.userDelete;
import com.evlavik.megadateapp.model.userDeleteResponse;
import com.evlavik.megadateapp.registerActivities.registerActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class deleteActivity extends AppCompatActivity implements View.OnClickListener {

    private Button delete;
    /**
     * Created by showHUD at the start of deleteUser and dismissed on every response path.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete);
        init();

    }

    private void init()
    {
        delete = findViewById(R.id.deleteUserActiv);

        delete.setOnClickListener(this);
    }

    private void showHUD(){
        // ARGB hex colour: alpha 0x80 gives a half-transparent white background for the overlay.
        int color = Color.parseColor("#80ffffff");
        // Cancellable means Back can close the overlay while the request keeps running; the
        // callbacks still call dismiss when the reply arrives.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    private void deleteUser()
    {
        showHUD();
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // With no stored id, the fallback text is sent as the id unchanged.
        String uid = preferences.getString("userID","No name defined");

        // Wraps the id in the body object that service.userDelete sends.
        userDelete userDelete = new userDelete(uid);
        Service service = Client.getClient(this).create(Service.class);
        Call<userDeleteResponse> call = service.userDelete(userDelete);
        call.enqueue(new Callback<userDeleteResponse>() {
            @Override
            public void onResponse(Call<userDeleteResponse> call, Response<userDeleteResponse> response) {
                // Non-2xx replies do not enter this branch; the trailing else wraps the response
                // in an HttpException and calls onFailure, so both kinds of error show the same
                // dialog.
                if (response.isSuccessful())
                {
                    hud.dismiss();
                    userDeleteResponse myResponse = response.body();
                    Integer status = myResponse.getStatus();
                    String message = myResponse.getMessage();

                    // Only status 1 counts as success; any other value, for example 0, falls to
                    // the dialog that shows the server's message.
                    if (status == 1)
                    {
                        // Not cancellable, so OK is the only way out, and OK is the only path that
                        // clears local data.
                        new AlertDialog.Builder(deleteActivity.this)
                                .setMessage(getResources().getString(R.string.delete_profile_success))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                                        // clear() removes every key in myPref, including userID
                                        // and the chatSize and firstcheck values used by the chat
                                        // list screen.
                                        preferences.edit().clear().apply();

                                        // Starts registration without finishing this activity, so
                                        // it remains on the back stack.
                                        Intent intent = new Intent(deleteActivity.this, registerActivity.class);
                                        startActivity(intent);

                                    }
                                })
                                .show();
                    }
                    else {
                        hud.dismiss();
                        new AlertDialog.Builder(deleteActivity.this)
                                .setMessage(message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();
                    }

                } else onFailure(call, new HttpException(response));
            }

            @Override
            public void onFailure(Call<userDeleteResponse> call, Throwable t) {
                // Shows the throwable's message; for an HttpException this includes the HTTP
                // status code.
                hud.dismiss();
                new AlertDialog.Builder(deleteActivity.this)
                        .setMessage(t.getMessage())
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        });
    }

    private void showAlertforUserDelete()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.delete_profile1));
        // Cancelable, so Back or a tap outside closes it and, like "no", does nothing.
        builder.setCancelable(true);
        builder.setPositiveButton(
                getResources().getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete request is sent only from this confirmation.
                        deleteUser();
                    }
                });
        builder.setNegativeButton(
                getResources().getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is handled; clicks from other views do nothing.
        switch (v.getId()){
            case R.id.deleteUserActiv:
                showAlertforUserDelete();
                break;
        }
    }
}
