/*
 * Shows the user's profile hub. It reads the user id, mailbox id and mailbox number from the
 * "myPref" preferences, shows a spinner, and starts two independent Retrofit requests. The mailbox
 * request may replace the cached mailbox number with the server's value, and its callbacks are the
 * only code that dismisses the spinner. The image-monitor request uses a status code to pick one
 * of two image endpoints, and the returned image is decoded into the profile ImageView. Button
 * taps open sub-screens, and two static helpers convert between a Bitmap and Base64 text.
 */
package com.evlavik.megadateapp.menuActivities.profileActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.einstellungen;
import com.evlavik.megadateapp.advertActivities.newAdvertActivity;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setIntroProfile;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfileDetail;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfilePhoto;
import com.evlavik.megadateapp.model.userImageMonitorResponse;
import com.evlavik.megadateapp.model.userMailboxInfo;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import java.io.ByteArrayOutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single click listener serves all six buttons, and onClick dispatches on the tapped view's id.
 */
public class menuProfilPage extends AppCompatActivity implements View.OnClickListener {

    /* Intent Button*/
    private Button profileDetail;
    private Button profileImageChoose;
    private Button kontaktanzeigenBearbeiten;
    private Button introBearbeiten;
    private Button backtoMainMenu;
    private ImageView profileImage;
    private Button  settingsBio;
    /**
     * The application context is cast to SipApplication, and each screen in this document
     * registers itself with it as the current activity.
     */
    protected SipApplication application;
    private TextView mailboxText;
    private TextView mailboxTextNumber;
    /**
     * Filled from preferences in init, but getNormalImage reads the preference again rather than
     * this field.
     */
    private String mailboxId;
    /**
     * Created and shown by showHUD in onCreate, then dismissed from getUserMailboxInfo's
     * callbacks.
     */
    private KProgressHUD hud;


    /**
     * Order matters here. The HUD is shown before init() starts the requests whose callbacks
     * dismiss it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_profil_page);
        showHUD();
        // "myPref" is read by the other screens as well; this screen writes callScreen here and
        // reads userID, mailbox_id and mailbox in init.
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        /*  at the moment the user is in the profile menu page  */
        editor.putInt("callScreen", 4);
        // apply() updates the in-memory value at once and writes to disk in the background, so the
        // UI thread does not wait.
        editor.apply();

        // The cast throws ClassCastException unless the app's Application class is SipApplication.
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        // Permits everything on the main thread's StrictMode policy, which stays in force after this
        // screen. Both image loads here run off the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // init must come after setContentView because it looks up views in that layout.
        init();

    }

    private void init(){
        profileDetail         = findViewById(R.id.profileDetail);
        profileImageChoose    = findViewById(R.id.profilImageChooese);
        kontaktanzeigenBearbeiten = findViewById(R.id.kontaktanzeigen_bearbeiten);
        introBearbeiten           = findViewById(R.id.intro_bearbeiten);
        backtoMainMenu            = findViewById(R.id.back_to_main_menu);
        profileImage              = findViewById(R.id.profilImage);
        settingsBio               = findViewById(R.id.settingsforBio);
        mailboxText               = findViewById(R.id.mailbox);
        mailboxTextNumber         = findViewById(R.id.mailboxNumber);


        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        sharedPreferences.getString("profilImage", "null");
        // A missing key falls back to the four-letter text "null", not to a Java null;
        // userImageMonitor tests for exactly that text.
        mailboxId           =   sharedPreferences.getString("mailbox_id", "null");
        String userId       =   sharedPreferences.getString("userID", "null");
        String mailbox      =   sharedPreferences.getString("mailbox", "null");

        // Shows the cached number at once, or the text "null" if none is stored;
        // getUserMailboxInfo may overwrite it when the server answers.
        mailboxTextNumber.setText(mailbox);
        // Both requests are only enqueued here and may complete in either order; they update
        // different views, so the order does not matter.
        userImageMonitor();
        getUserMailboxInfo(userId);

        settingsBio.setOnClickListener(this);
        profileDetail.setOnClickListener(this);
        profileImageChoose.setOnClickListener(this);
        kontaktanzeigenBearbeiten.setOnClickListener(this);
        introBearbeiten.setOnClickListener(this);
        backtoMainMenu.setOnClickListener(this);
    }

    private void showHUD(){
        // The colour is ARGB: alpha 0x80 (128 of 255, about half opacity) over white.
        int color = Color.parseColor("#80ffffff");
        // setCancellable(true) lets the user close the spinner before any response arrives.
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
     * Fetches the mailbox status for userID and shows the returned mailbox string when it is
     * present. A success with a value, a success without one, an HTTP error and a failure all
     * dismiss the spinner.
     */
    private void getUserMailboxInfo(String userID){

        Service service = Client.getClient(this).create(Service.class);
        Call<userMailboxInfo> response = service.getStatusforMailbox(userID);


        response.enqueue(new Callback<userMailboxInfo>() {
            @Override
            public void onResponse(Call<userMailboxInfo> call, Response<userMailboxInfo> response) {
               if(response.isSuccessful()){
                   userMailboxInfo mailboxInfo = response.body();
                   // The checks run left to right, so a missing body or missing mailbox object
                   // reaches the else branch without a NullPointerException; an empty string also
                   // goes there and keeps the cached text.
                   if(mailboxInfo != null && mailboxInfo.getMailbox() != null
                           && !TextUtils.isEmpty(mailboxInfo.getMailbox().getMailbox())) {
                       mailboxTextNumber.setText(mailboxInfo.getMailbox().getMailbox());
                       hud.dismiss();
                   }else {
                       hud.dismiss();
                   }
               }
               else{
                   hud.dismiss();
               }
            }

            @Override
            public void onFailure(Call<userMailboxInfo> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" so the log call gets a
                // string.
                Log.d("Error", String.valueOf(t.getMessage()));
                hud.dismiss();
            }
        });
    }




    /**
     * Asks the server for the user's image status and hands off to the matching loader. When the
     * stored userID is the fallback text "null", no request is made and the image view is left as
     * it is.
     */
    private void userImageMonitor(){

        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        String userId = sharedPreferences.getString("userID", "null");

        if(!userId.equals("null")) {
            Service service = Client.getClient(this).create(Service.class);
            Call<userImageMonitorResponse> imageMonitorResponse = service.userImageMonitor(userId);
            imageMonitorResponse.enqueue(new Callback<userImageMonitorResponse>() {
                @Override
                public void onResponse(Call<userImageMonitorResponse> call, Response<userImageMonitorResponse> response) {

                    // An HTTP error status or an empty body loads no image.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            userImageMonitorResponse userImage = response.body();
                            if (response.body().getStatus().toString() != null) {
                                int status = userImage.getStatus();
                                // Status 1, 2 or 3 loads the image by the id in this response; any
                                // other status loads it by mailbox id. For example, status 2 with
                                // id 57 calls getImage(57), which requests
                                // getUserImageChecked("57"), while status 0 calls
                                // getNormalImage().
                                if (status == 1 || status == 2 || status == 3) {
                                    getImage(userImage.getId());
                                } else {
                                    getNormalImage();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<userImageMonitorResponse> call, Throwable t) {
                    // Only logged; the spinner is not tied to this request, so nothing else needs
                    // undoing.
                    Log.d("Error", String.valueOf(t.getMessage()));
                   
                }
            });
        }
    }

    /**
     * Sends the stored mailbox_id value. The image is
     * fetched in the background and set from the main thread.
     */
    private void getNormalImage(){
        Service service = Client.getClient(this).create(Service.class);

        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // Reads the preference directly; a missing key again yields the text "null", which is then
        // sent as the mailbox id.
        String userMailboxId  = sharedPreferences.getString("mailbox_id","null");
        if(userMailboxId != null) {
            Call<ResponseBody> response = service.getUserImage(userMailboxId);
            response.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Retrofit returns a null body for an HTTP error status, so an error response
                    // sets no image.
                    ResponseBody responseBody = response.body();
                    if(responseBody != null) {
                        // decodeStream returns null when the bytes are not a decodable image.
                        Bitmap bitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                        profileImage.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                }
            });

        }
    }


    /**
     * Loads the image by the numeric id from the image-monitor response, sent as its decimal
     * string.
     */
    private void getImage(int id){

        Service service = Client.getClient(this).create(Service.class);
        Call<ResponseBody> response = service.getUserImageChecked( String.valueOf(id));
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.body() != null) {
                    Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                    profileImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));

            }
        });
    }


    /**
     * Each case starts a new activity on top of this one without finishing it, so the back-to-menu
     * button pushes a fresh mainMenu instance rather than returning to an earlier one.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()){
            case R.id.settingsforBio:
                i = new Intent(menuProfilPage.this, einstellungen.class);
                startActivity(i);
                break;

            case R.id.profileDetail:
                i = new Intent(menuProfilPage.this,setMenuProfileDetail.class);
                startActivity(i);
                break;

            case R.id.profilImageChooese:
                i = new Intent(menuProfilPage.this,setMenuProfilePhoto.class);
                startActivity(i);
                break;

            case R.id.kontaktanzeigen_bearbeiten:
                i = new Intent(menuProfilPage.this,newAdvertActivity.class);
                startActivity(i);
                break;

            case R.id.back_to_main_menu:
                i = new Intent(menuProfilPage.this, mainMenu.class);
                startActivity(i);
                break;

            case R.id.intro_bearbeiten:
                i = new Intent(menuProfilPage.this,setIntroProfile.class);
                startActivity(i);
                break;

            default:break;
        }
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. Base64.DEFAULT wraps the output
     * with line breaks, and the whole encoded string is written to the debug log.
     */
    public static String encodeToBase64(Bitmap image) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG,100,byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        String temp = Base64.encodeToString(b,Base64.DEFAULT);
        Log.d("Image Log:",temp);
        return temp;
    }

    // this is to decode the image from base 64 format to bitmap  to set the image in the imageView

    public static Bitmap decodeFromBase64(String input){

        // Decoding with DEFAULT accepts the line breaks that encodeToBase64 produces, so the two
        // helpers round-trip. Malformed Base64 throws IllegalArgumentException, and bytes that are
        // not an image make decodeByteArray return null.
        byte[] decodedByte = Base64.decode(input,Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedByte,0,decodedByte.length);
    }
}
