/*
 * Settings screen with six buttons: it opens the terms and search-settings screens, hands two URLs
 * from string resources to an external viewer, returns to the profile page, and deletes the
 * account. Deletion takes two steps: a yes/no dialog, then a request carrying the stored user id,
 * with a spinner shown until a response or failure arrives. On a reply with status 1, the user
 * must acknowledge a success dialog, after which every "myPref" entry is cleared and the
 * registration screen opens. Any other outcome shows a dialog with the server's or the error
 * message and leaves the stored data in place.
 */
package com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.menuActivities.profileActivities.menuProfilPage;
import com.evlavik.megadateapp.model.userDelete;
import com.evlavik.megadateapp.model.userDeleteResponse;
import com.evlavik.megadateapp.registerActivities.registerActivity;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class einstellungen extends AppCompatActivity implements View.OnClickListener {

    private Button loschen;
    private Button impressum;
    private Button agb;
    private Button datenschutz;
    private Button searchSettings;
    private Button backtoMainMenu;
    protected SipApplication application;
    /**
     * Stays null until showHUD runs at the start of deleteUser; only the delete callbacks dismiss
     * it.
     */
    private KProgressHUD hud;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_einstellungen);
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        /*  at the moment the user is in the settings page  */
        editor.putInt("callScreen", 9);
        editor.apply();
        // Runs after setContentView because it looks up this layout's buttons.
        init();
    }


    private void showHUD(){
        // Same translucent white as the profile page's spinner: alpha 0x80 over white.
        int color = Color.parseColor("#80ffffff");
        hud= KProgressHUD.create(einstellungen.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }


    private void init(){

          searchSettings              = findViewById(R.id.searchsettings);
          agb                         = findViewById(R.id.agb);
          datenschutz                 = findViewById(R.id.datenschutz);
          impressum                   = findViewById(R.id.impressum);
          loschen                     = findViewById(R.id.loschen);
          backtoMainMenu              = findViewById(R.id.back_to_main_menu_from_einstellungen);


          searchSettings.setOnClickListener(this);
          agb.setOnClickListener(this);
          datenschutz.setOnClickListener(this);
          impressum.setOnClickListener(this);
          loschen.setOnClickListener(this);
          backtoMainMenu.setOnClickListener(this);
    }

    private void deleteUser(){
        showHUD();
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // A missing userID falls back to the text "No name defined", which is then sent as the id.
        String userId = sharedPreferences.getString("userID", "No name defined");
        userDelete userDelete = new userDelete(userId);
        Service service = Client.getClient(this).create(Service.class);
        Call<userDeleteResponse> deleteCall = service.userDelete(userDelete);
        // On Android, Retrofit delivers these callbacks on the main thread, so they can build
        // dialogs and dismiss the spinner directly.
        deleteCall.enqueue(new Callback<userDeleteResponse>() {
            @Override
            public void onResponse(Call<userDeleteResponse> call, Response<userDeleteResponse> response) {

                // An HTTP error status, or no body, shows the generic error message the way a
                // failed request does.
                if(!response.isSuccessful() || response.body() == null){
                    onFailure(call, new Throwable(getResources().getString(R.string.error_message)));
                }else{
                    hud.dismiss();
                    userDeleteResponse userDeleteResponse = response.body();
                    // Status 1 is the only value handled as success; any other number shows the
                    // server's message instead.
                    Integer status = userDeleteResponse.getStatus();
                    String message = userDeleteResponse.getMessage();
                    if(status == 1){
                        // The dialog cannot be cancelled, so the OK button is the only way out,
                        // and the preferences are cleared only after that tap, not when the
                        // response arrives.
                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(einstellungen.this);
                        alertdialog.setMessage(getResources().getString(R.string.delete_profile_success));
                        alertdialog.setCancelable(false);
                        alertdialog.setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
                                        // clear() removes every key in "myPref", including userID,
                                        // mailbox_id and callScreen, so later reads get their
                                        // fallback values.
                                        sharedPreferences.edit().clear().apply();
                                        Intent i = new Intent(einstellungen.this, registerActivity.class);
                                        // This activity is not finished, so it stays on the back
                                        // stack beneath the registration screen.
                                        startActivity(i);
                                    }
                                });
                        alertdialog.show();
                    }else{
                        hud.dismiss();
                        AlertDialog.Builder alertdialog = new AlertDialog.Builder(einstellungen.this);
                        // Shows the server-supplied message for a status other than 1.
                        alertdialog.setMessage(message);
                        alertdialog.setCancelable(false);
                        alertdialog.setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        alertdialog.show();
                    }
                }
        }

            @Override
            public void onFailure(Call<userDeleteResponse> call, Throwable t) {
                // Covers network or response-conversion failure, and an HTTP error status passed on
                // by onResponse. The throwable's message is shown as it is.
                hud.dismiss();
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(einstellungen.this);
                alertdialog.setMessage(t.getMessage());
                alertdialog.setCancelable(false);
                alertdialog.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                alertdialog.show();
            }
        });
    }
    /**
     * First deletion step: only the Yes button calls deleteUser, while No or cancelling the dialog
     * leaves the account untouched.
     */
    private void showAlertforUserDelete(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getResources().getString(R.string.delete_profile1));
        alert.setCancelable(true);
        alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteUser();
            }
        });
        alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.create().show();
    }


    @Override
    public void onClick(View v) {
        Intent i;

        // The two link buttons build ACTION_VIEW intents from string resources, so the target is
        // whichever app handles that URI, and startActivity throws ActivityNotFoundException if no
        // app does.
        switch (v.getId()){
            case R.id.agb:
                i = new Intent(einstellungen.this, agb.class);
                startActivity(i);
                break;
            case R.id.searchsettings:
                i = new Intent(einstellungen.this, searchSettingsActivity.class);
                startActivity(i);
                break;
            case R.id.datenschutz:
                Uri uri = Uri.parse(getResources().getString(R.string.data_url));
                i = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(i);
                break;
            case R.id.impressum:
                Uri url = Uri.parse(getResources().getString(R.string.impress));
                i = new Intent(Intent.ACTION_VIEW, url);
                startActivity(i);
                break;
            case R.id.loschen:
                showAlertforUserDelete();
                break;
            case R.id.back_to_main_menu_from_einstellungen:
                // Starts a new menuProfilPage, which repeats its onCreate work (spinner and both
                // requests) instead of resuming an earlier instance.
                i = new Intent(this, menuProfilPage.class);
                startActivity(i);
                break;
            default:break;
        }
    }
}
