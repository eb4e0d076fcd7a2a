/*
 * Shows another user's profile and lets the viewer play that user's intro and advert recordings.
 * The user's id comes from the myPref shared preferences. onCreate registers the activity with the
 * application and calls init, which binds the views and starts getUser; its reply goes to
 * presentUser, which fills up to seven text rows and starts the image download in setImage. The
 * advert button chains two requests, getRubrik then getAdvert, and the intro button calls
 * getIntro; each recording is written to a fixed file on external storage and played by a
 * MediaPlayer kept in a field, and once that player exists, later clicks pause or resume it
 * instead of downloading again. Most server errors end in a one-button alert dialog, while failed
 * image, intro and advert download calls are only logged.
 */
package com.evlavik.megadateapp.chatProfilActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonElement;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.model.Mailbox;
import com.evlavik.megadateapp.model.userInformationforSearch;
import com.evlavik.megadateapp.model.userSearch;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Serves as the click listener for its own buttons; onClick picks the action by view id.
 */
public class chatProfilActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = "chatProfilActivity";
    protected SipApplication application;
    /**
     * Each stays null until the first successful download of its recording; after that, every
     * click on its button works on the same player instead of downloading again.
     */
    private MediaPlayer mpintro, mpadvert;
    private Button playIntro, playAdvert, back, report;
    /**
     * Seven row views that presentUser fills from the top down; a row shows whatever entry lands
     * at its position, which need not be the field its name suggests.
     */
    private TextView name, alter, plz, größe, gewicht, haarfarbe, augenfarbe;
    private ImageView profileImage;
    private String rubrik;

    /**
     * Id of the profile being shown, read from preferences in init and used for the user, rubric,
     * intro and advert requests.
     */
    private String target_mid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatprofilactivity);
        // The cast needs SipApplication to be the application class declared for the app; any
        // other class makes it throw ClassCastException.
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores 16 under callScreen in the same myPref file that init reads later; apply updates
        // the in-memory value at once and writes it to disk in the background.
        editor.putInt("callScreen", 16);
        editor.apply();

        // init must come after setContentView, because every findViewById in it searches that
        // layout.
        init();
    }

    public void init() {
        // findViewById returns null for an id that is not in chatprofilactivity, and the
        // setOnClickListener calls below would then throw NullPointerException.
        profileImage = findViewById(R.id.imageView2);
        name = findViewById(R.id.profilNickname);
        alter = findViewById(R.id.profilAge);
        plz = findViewById(R.id.profilRegion);
        größe =findViewById(R.id.profilHeight);
        gewicht = findViewById(R.id.profilWeight);
        haarfarbe = findViewById(R.id.profilHair);
        augenfarbe = findViewById(R.id.profilEye);
        playAdvert = findViewById(R.id.advertProfil);
        playIntro = findViewById(R.id.introProfil);
        back = findViewById(R.id.backToChat);
        report = findViewById(R.id.settings);


        playAdvert.setOnClickListener(this);
        playIntro.setOnClickListener(this);
        back.setOnClickListener(this);
        report.setOnClickListener(this);

        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // When no id is stored, the fallback is the four-letter string "null", not a Java null,
        // and that string is sent to the server as it is.
        target_mid = sharedPreferences.getString("target_mid", "null");

        // getUser returns at once, so the views keep their layout contents until the reply
        // arrives.
        getUser(target_mid);
    }

    /**
     * Requests the user record for this id; a status of "1" sends the record to presentUser, and
     * every other outcome ends in a dialog.
     */
    public void getUser(String sipID) {
        // Get user information to show on this profile
        Service apiService =
                Client.getClient(chatProfilActivity.this).create(Service.class);
        Call<userInformationforSearch> call = apiService.getMailboxNumberviaID(sipID);
        call.enqueue(new Callback<userInformationforSearch>() {
            @Override
            public void onResponse(Call<userInformationforSearch> call, final Response<userInformationforSearch> response) {
                // An HTTP error status has no body and is handled like a failed call. Status "1" is
                // the only success value. Any other status shows the server message, or the generic
                // error text when the message is empty.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                if (response.body().getStatus().equals("1")) {
                    userInformationforSearch description = response.body();

                    // present user details

                    presentUser(description);

                } else {
                    final String message = response.body().getMessage();
                    if (!message.equals(""))
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Retrofit on Android already calls back on the main thread, so
                                // runOnUiThread runs this at once. The isFinishing check stops a
                                // dialog from being shown for an activity that is closing, whose
                                // window can no longer hold it.
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(chatProfilActivity.this)
                                            .setTitle("Error")
                                            .setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                // The empty handler is enough, because the positive
                                                // button dismisses the dialog by itself;
                                                // setCancelable(false) makes that button the only
                                                // way to close it.
                                                public void onClick(DialogInterface dialogs, int id) {

                                                }
                                            }).show();
                                }
                            }
                        });
                    else runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (!isFinishing()) {
                                new AlertDialog.Builder(chatProfilActivity.this)
                                        .setTitle("Error")
                                        .setMessage(R.string.error_message)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogs, int id) {

                                            }
                                        }).show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<userInformationforSearch> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            // Unlike the dialogs for status errors, this one has no title.
                            new AlertDialog.Builder(chatProfilActivity.this)
                                    .setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogs, int id) {

                                        }
                                    }).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Expects a non-null mailbox. The image request starts before the user check, so the picture
     * still loads when the record has no user. Each of the seven fields must be non-null as well,
     * since length() is called on it.
     */
    private void presentUser(userInformationforSearch description) {
        userSearch us = null;
        Mailbox mailbox = description.getMailbox();
        us = mailbox.getUser();
        setImage(mailbox.getMailbox_id());
        if (us != null) {

            String age = us.getAge();
            String region = us.getRegion();
            String height = us.getHeight();
            String weight = us.getWeight();
            String hairColor = us.getHairColor();
            String eyeColor = us.getEyeColor();
            String nickname = us.getNickname();

            // The two lists are filled in step, so index i of headingList always labels index i of
            // valueList. Only fields that are non-empty and not "Keine Angabe" are kept, in
            // the fixed order nickname, age, region, height, weight, hair colour, eye colour.
            ArrayList<String> valueList = new ArrayList<>();
            valueList.clear();
            ArrayList<String> headingList = new ArrayList<>();
            headingList.clear();
            if (nickname.length() > 0) {
                if (!nickname.equals("Keine Angabe")) {
                    valueList.add(nickname);
                    // Only the nickname heading gets a colon added here; the other headings are
                    // used as the resources give them.
                    headingList.add(getResources().getString(R.string.nickname) + ":");
                }
            }
            if (age.length() > 0) {
                if (!age.equals("Keine Angabe")) {
                    valueList.add(age);
                    headingList.add(getResources().getString(R.string.age));
                }
            }
            if (region.length() > 0) {
                if (!region.equals("Keine Angabe")) {
                    valueList.add(region);
                    headingList.add(getResources().getString(R.string.region));
                }
            }
            if (height.length() > 0) {
                if (!height.equals("Keine Angabe")) {
                    valueList.add(height);
                    headingList.add(getResources().getString(R.string.height));
                }
            }
            if (weight.length() > 0) {
                if (!weight.equals("Keine Angabe")) {
                    valueList.add(weight);
                    headingList.add(getResources().getString(R.string.mass));
                }
            }
            if (hairColor.length() > 0) {
                if (!hairColor.equals("Keine Angabe")) {
                    valueList.add(hairColor);
                    headingList.add(getResources().getString(R.string.haircolour));
                }
            }
            if (eyeColor.length() > 0) {
                if (!eyeColor.equals("Keine Angabe")) {
                    valueList.add(eyeColor);
                    headingList.add(getResources().getString(R.string.eyecolour));
                }
            }

            // Kept entries fill the rows from the top, each row showing its heading and value
            // joined by one space. Example: with region and height left out, the five kept entries
            // go to name, alter, plz, größe and gewicht, so plz shows the weight, größe the hair
            // colour and gewicht the eye colour.
            for (int i = 0; i < valueList.size(); i++) {
                if (i == 0) {
                    String help = headingList.get(i) + " " + valueList.get(i);
                    name.setText(help);
                } else if (i == 1) {
                    String help = headingList.get(i) + " " + valueList.get(i);
                    alter.setText(help);
                } else if (i == 2) {
                    String help = headingList.get(i) + " " + valueList.get(i);
                    plz.setText(help);
                } else if (i == 3) {
                    String help = headingList.get(i) + " " + valueList.get(i);
                    größe.setText(help);
                } else if(i == 4){
                    String help = headingList.get(i) + " " + valueList.get(i);
                    gewicht.setText(help);
                } else if(i == 5){
                    String help = headingList.get(i) + " " + valueList.get(i);
                    haarfarbe.setText(help);
                }else if (i==6) {
                    String help = headingList.get(i) + " " + valueList.get(i);
                    augenfarbe.setText(help);
                }
            }
            // Hides the rows after the last filled one by counting down from 7 while i is still
            // above the list size. In the example above, size 5 runs i = 7 and 6, which hides
            // augenfarbe and haarfarbe. The loop reaches i = 1 and hides the name row only when no
            // entry was kept. INVISIBLE keeps each row's space in the layout.
            for(int i = 7; i > valueList.size();i--){
                if (i == 7){
                    augenfarbe.setVisibility(View.INVISIBLE);
                }
                if (i == 6){
                    haarfarbe.setVisibility(View.INVISIBLE);
                }
                if (i == 5){
                    gewicht.setVisibility(View.INVISIBLE);
                }
                if (i == 4) {
                    größe.setVisibility(View.INVISIBLE);
                }
                if (i == 3) {
                    plz.setVisibility(View.INVISIBLE);
                }
                if (i == 2) {
                    alter.setVisibility(View.INVISIBLE);
                }
                if (i == 1) {
                    name.setVisibility(View.INVISIBLE);
                }


            }
        }
    }

    /**
     * A null id skips the request, so the view keeps the image from the layout.
     */
    private void setImage(String mailboxid) {
        Service apiService = Client.getClient(this).create(Service.class);
        Call<ResponseBody> call = null;

        if (mailboxid != null) {
            call = apiService.getUserImage(mailboxid);

            // Runs the request in the background; the answer comes back on the main thread. A
            // failed call is only printed, and the image view keeps what it had.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> answer) {
                    // body() is null for a reply that is not 2xx, so an HTTP error leaves the
                    // image as it is and logs nothing.
                    ResponseBody response = answer.body();
                    if (response != null) {
                        InputStream is = response.byteStream();
                        // decodeStream returns null when the bytes cannot be decoded as an image,
                        // and setImageBitmap(null) then clears the view.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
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
     * First step of the advert button: fetches the rubric, then passes the given id and that
     * rubric to getAdvert. This request goes out on every advert click, even when an advert player
     * already exists.
     */
    private void getRubrik(String mailboxID) {
        Service apiService = Client.getClient(this).create(Service.class);
        // onClick passes target_mid as mailboxID, so both ids hold the same value on this path.
        Call<JsonElement> call = apiService.getAdvertRubrik(target_mid);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                // The reply is read as a loose Gson JsonElement rather than a typed model, because
                // it carries either a rubrik or a message depending on its status.
                JsonElement element = response.body();
                // An HTTP error status has no body and is handled like a failed call.
                if (element == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                try {

                    // Re-parses the Gson element with org.json so that missing keys throw
                    // JSONException. That exception is only printed, so a malformed reply shows no
                    // dialog.
                    JSONObject object = new JSONObject(element.toString());


                    if (object.getString("status").equals("1")) {
                        String rubrik = object.getString("rubrik");
                        getAdvert(mailboxID, rubrik);


                    } else {
                        String message = object.getString("message");
                        // As in getUser, an empty server message falls back to the generic error
                        // text.
                        if (!message.equals(""))
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(chatProfilActivity.this)
                                                .setTitle("Error")
                                                .setMessage(message)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogs, int id) {

                                                    }
                                                }).show();
                                    }
                                }
                            });
                        else runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!isFinishing()) {
                                    new AlertDialog.Builder(chatProfilActivity.this)
                                            .setTitle("Error")
                                            .setMessage(R.string.error_message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogs, int id) {

                                                }
                                            }).show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(chatProfilActivity.this)
                                    .setMessage(R.string.error_message)
                                    .setCancelable(false)
                                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogs, int id) {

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

        switch (v.getId()) {
            case R.id.advertProfil:
                // Advert playback goes through getRubrik first, because the sound-file request
                // needs the rubric from the server.
                getRubrik(target_mid);
                break;
            case R.id.introProfil:
                getIntro(target_mid);
                break;
            case R.id.backToChat:
                // Starts chatController without finishing this activity.
                startActivity(new Intent(this, chatController.class));
                break;
        }
    }

    public void showPlaying(Boolean isplaying) {
        // the playing state is not shown anywhere yet
        isplaying.booleanValue();
    }

    /**
     * The first click downloads the intro and plays it. Once mpintro exists, a click pauses it
     * while it plays and otherwise resumes it; after playback has completed, start plays it again
     * from the beginning. Until a download has produced a player, mpintro stays null, so every
     * click in that time sends another request.
     */
    public void getIntro(String mailbox_id){
        if(mpintro != null) {

            if (mpintro.isPlaying()) {
                mpintro.pause();
            } else {
                showPlaying(true);
                mpintro.start();
            }
        }else {

            Service apiService = Client.getClient(this).create(Service.class);
            Call<ResponseBody> call = apiService.getIntro(mailbox_id);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // isSuccessful covers 2xx codes. A successful reply with no body makes the
                    // writer throw NullPointerException from body.contentLength(), which is caught
                    // below, so only a stack trace is printed.
                    if (response.isSuccessful()) {
                        try {
                            // Because onResponse runs on the main thread, the file is written and
                            // playback starts there. A false result means the copy failed or
                            // MediaPlayer could not open the file.
                            if (!writeResponseBodyToDiskforIntro(response.body()))
                                new AlertDialog.Builder(chatProfilActivity.this)
                                        .setMessage(getResources().getString(R.string.error_intro))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogs, int id) {

                                            }
                                        }).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new AlertDialog.Builder(chatProfilActivity.this)
                                .setMessage(R.string.error_message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogs, int id) {

                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A failed call is only logged and the user sees no dialog; String.valueOf
                    // turns a null message into the text "null".
                    Log.d("Error", String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Copies the body in 4096-byte chunks to swipeIntro.mp4 in the megachatbox folder of external
     * storage, replacing any earlier file, then builds mpintro from it and starts it. Returns true
     * only when a player was created and started.
     */
    private boolean writeResponseBodyToDiskforIntro(ResponseBody body) {
        try {
            File folder = new File(
                    Environment.getExternalStorageDirectory(), "megachatbox");
            if (!folder.exists()) {
                // If the folder cannot be created, the FileOutputStream below throws
                // FileNotFoundException, which is an IOException, and the method returns false.
                folder.mkdirs();
            }
            File file = new File(folder,
                    "swipeIntro.mp4");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];
                // contentLength is -1 when the server sends no length, so the log may read "n of
                // -1"; the value is used only for logging.
                final long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    Log.d(TAG, "file download: " + fileSizeDownloaded
                            + " of " + fileSize);
                }
                // Flushing before MediaPlayer.create makes sure every byte written is in the file;
                // the stream itself is closed only in finally, after the player has been built.
                outputStream.flush();
                // Stops and releases the earlier player before the field is replaced, which frees
                // its native resources.
                if (mpintro != null) {
                    mpintro.stop();
                    mpintro.release();
                }
                // The path is built again by hand and must match the folder and file names above.
                // MediaPlayer.create prepares the player synchronously and returns null if the
                // file cannot be played.
                mpintro = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory()+"/megachatbox/swipeIntro.mp4"));
                if (mpintro != null) {
                    mpintro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            showPlaying(false);
                        }
                    });



                    mpintro.setLooping(false);
                    showPlaying(true);
                    mpintro.start();
                    return true;
                }
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }

    }
    /**
     * Works the same way as getIntro, but for the advert player. The request sends the id, the
     * rubric from getRubrik and the fixed third argument "1".
     */
    private void getAdvert(String mailboxID, String rubrik) {

        if(mpadvert != null) {

            if (mpadvert.isPlaying()) {
                mpadvert.pause();
            } else {
                showPlaying(true);
                mpadvert.start();
            }
        }else {

            Service apiService = Client.getClient(this).create(Service.class);
            Call<ResponseBody> call = apiService.getSoundFile(mailboxID, rubrik,"1");

            Log.i(TAG, mailboxID + "--" + rubrik);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            if (!writeResponseBodyToDisk(response.body()))
                                new AlertDialog.Builder(chatProfilActivity.this)
                                        .setMessage(getResources().getString(R.string.error_advert))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialogs, int id) {

                                            }
                                        }).show();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A reply that is not 2xx shows the generic error, while a call that fails
                        // outright is only logged in onFailure.
                        new AlertDialog.Builder(chatProfilActivity.this)
                                .setMessage(R.string.error_message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogs, int id) {

                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d("Error", String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Does the same copy as the intro writer, into advert.mp4 in the same folder. getAdvert
     * reaches it from the branch where mpadvert was null when the request was sent, and the new
     * player takes over the field.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File folder = new File(
                    Environment.getExternalStorageDirectory(), "megachatbox");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder,
                    "advert.mp4");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];
                final long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    Log.d(TAG, "file download: " + fileSizeDownloaded
                            + " of " + fileSize);
                }
                outputStream.flush();
                // Built from the same path the stream wrote to. If create returns null, the method
                // returns false, and getAdvert then shows the advert error dialog.
                mpadvert = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory()+"/megachatbox/advert.mp4"));
                if (mpadvert != null) {
                    mpadvert.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            showPlaying(false);
                        }
                    });
                    mpadvert.setLooping(false);
                    showPlaying(true);
                    mpadvert.start();
                    return true;
                }
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }

    }
}
