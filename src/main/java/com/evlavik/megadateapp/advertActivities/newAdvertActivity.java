/*
 * Lets the user record a spoken advert into one fixed file on external storage, play it back and
 * upload it together with a category code. onCreate stores 15 under "callScreen" in "myPref",
 * registers the screen with SipApplication, binds the views and writes the "rubrik" code, which it
 * derives from the stored gender, looked-for gender and age. The record button's label holds the
 * recording state, so one button both starts and stops. Recording, playback and upload all use the
 * same "megadate/newkontakt.mp4" path. uploadSound reads mailbox_id and rubrik back from "myPref";
 * a reply with status "1" returns to the main menu, and any other reply shows a dialog.
 */
package com.evlavik.megadateapp.advertActivities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.SoundUploadOutputModel;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * All four buttons share this class as their click listener, so onClick tells them apart by view
 * id.
 */
public class newAdvertActivity extends AppCompatActivity implements View.OnClickListener{

    protected SipApplication application;
    private String TAG = "konktantanzeigeBearbeiten";

    private TextView recordText,playText;
    private Button anhoren,aufnehmen,back_to_main_menu,save;


    /**
     * The recorder holds the live native recorder; stopRecording and a failed startRecording set
     * it to null, and onClick checks that null.
     */
    private MediaRecorder recorder,player;
    private MediaPlayer mpintro;
    private File file;
    /**
     * Set to true once a recording starts.
     */
    private  Boolean recorded;

    private String rubrik;

    /**
     * Both permission requests use this code, and onRequestPermissionsResult matches it.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontaktanzeige_bearbeiten1);
        // This runs on every creation of the screen; apply writes the value asynchronously.
        SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt("callScreen", 15);
        edit.apply();
        // Needs the manifest's application class to be SipApplication, otherwise the cast throws
        // ClassCastException.
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);
        // Lifts StrictMode's main-thread checks, so the disk work in getFilename and
        // MediaPlayer.create on the UI thread raises no policy violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        init();
        getrubrik();

    }


    /*binds the views and click listeners*/
    private void init() {
        recorded = false;

        recordText = findViewById(R.id.textViewForRecordMenuAdvert);
        playText = findViewById(R.id.textViewForListenMenuAdvert);
        anhoren = findViewById(R.id.playMenuAdvert);
        aufnehmen = findViewById(R.id.recordMenuAdvert);
        back_to_main_menu = findViewById(R.id.back_to_main_menu_from_Advert);
        save = findViewById(R.id.saveAdvert);

        // Makes the recorder non-null from the start; startRecording replaces it with a fresh
        // instance on each recording.
        recorder = new MediaRecorder();

        save.setOnClickListener(this);
        anhoren.setOnClickListener(this);
        aufnehmen.setOnClickListener(this);
        back_to_main_menu.setOnClickListener(this);


    }



    /*compute Rubrik from gender, looked-for gender and age and store it in Shared Preferenz*/

    private void getrubrik(){

        SharedPreferences sharedPrefPublic = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor yourSharedEditPublic = getSharedPreferences("myPref", MODE_PRIVATE).edit();

        // Missing keys fall back to gender "1", looked-for gender "2" and age "18". A stored age
        // that is not numeric makes parseInt throw NumberFormatException.
        String gender = sharedPrefPublic.getString("gender", "1");
        String lf_gender = sharedPrefPublic.getString("lf_gender", "2");
        String ageText = sharedPrefPublic.getString("age", "18");

        int age = Integer.parseInt(ageText);

        // Example: gender "1", lf_gender "2", age 35 skips the <=20 and <=30 checks and gives
        // "320". Age 20 is inclusive, so gender "1" with lf_gender "2" gives "300". Gender "1"
        // with any other lf_gender gives "400" whatever the age. Any other gender with lf_gender
        // "1" and age 41 gives "230", and otherwise it gives "100".
        if (gender.equals("1")){
            if (lf_gender.equals("2")){
                if (age<=20){
                    yourSharedEditPublic.putString("rubrik","300");
                }else if (age<=30){
                    yourSharedEditPublic.putString("rubrik","310");
                }else if (age<=40){
                    yourSharedEditPublic.putString("rubrik","320");
                }else {
                    yourSharedEditPublic.putString("rubrik","330");
                }
            }else{
                yourSharedEditPublic.putString("rubrik","400");
            }
        }else {
            if (lf_gender.equals("1")){
                if (age<=20){
                    yourSharedEditPublic.putString("rubrik","200");
                }else if (age<=30){
                    yourSharedEditPublic.putString("rubrik","210");
                }else if (age<=40){
                    yourSharedEditPublic.putString("rubrik","220");
                }else {
                    yourSharedEditPublic.putString("rubrik","230");
                }
            }else{
                yourSharedEditPublic.putString("rubrik","100");
            }

        }
        // Every branch puts exactly one code, so this single apply always stores a rubrik.
        yourSharedEditPublic.apply();

    }






    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_to_main_menu_from_Advert:
                // Opens the main menu without finishing this activity, so it stays on the back
                // stack.
                Intent backToMainMenu = new Intent(this, mainMenu.class);
                startActivity(backToMainMenu);
                break;

            case R.id.recordMenuAdvert:

                // When a permission is missing, checkPermission only asks for it and returns
                // false, so the user must tap record again after granting.
                if(checkPermission()) {
                        String label = recordText.getText().toString();
                        String recordLabel = getResources().getString(R.string.record_advert);
                        String rerecordLabel = getResources().getString(R.string.rerecord_advert);

                        // The record or rerecord label means idle, so the tap starts a recording.
                        // Any other label, in practice wait_message set below, means recording is
                        // running, so the tap stops it.
                        if (label.equals(recordLabel) || label.equals(rerecordLabel)) {
                            startRecording();
                            // A recorder that could not start is gone: the screen stays ready to
                            // record.
                            if (recorder == null) {
                                break;
                            }
                            recorded = true;
                            recordText.setText(getResources().getString(R.string.wait_message));
                            aufnehmen.setBackgroundResource(R.drawable.iconrecordrot);
                            break;
                        } else {
                            // After stopping, the label becomes rerecord, so the next tap records
                            // again and overwrites the same file. Save and play appear only after
                            // a first stop.
                            stopRecording();
                            recordText.setText(getResources().getString(R.string.rerecord_advert));
                            save.setVisibility(View.VISIBLE);
                            playText.setVisibility(View.VISIBLE);
                            anhoren.setVisibility(View.VISIBLE);
                            aufnehmen.setBackgroundResource(R.drawable.takerecord);
                            break;
                        }

                }
                break;


            case R.id.playMenuAdvert:
                // Builds the same path as getFilename but does not create the folder.
                String path = Environment.getExternalStorageDirectory().getPath();
                // MediaPlayer.create prepares the player synchronously. Each tap makes a new
                // player and stores it in mpintro.
                mpintro= MediaPlayer.create(this,Uri.parse(path+"/megadate/newkontakt.mp4"));
                // create gives null when no playable recording is there; then nothing plays.
                if (mpintro != null) {
                    mpintro.setLooping(false);
                    mpintro.start();
                }
                break;

            case R.id.saveAdvert:
                uploadSound();
                break;
        }
    }

    /**
     * The setters run in the order MediaRecorder requires: source, then format, then encoder, then
     * output file, then prepare and start. Calling them out of order throws IllegalStateException.
     * The audio is AMR-NB in a 3GPP container even though the file name ends in .mp4.
     */
    public void startRecording(){
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // getFilename also creates the "megadate" folder when it is missing.
        recorder.setOutputFile(getFilename());

        recorder.setOnErrorListener(errorListener);
        recorder.setOnInfoListener(infoListener);

        try {
            recorder.prepare();
            recorder.start();   // Recording is now started
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }
    //Error Listener
    private MediaRecorder.OnErrorListener errorListener = new MediaRecorder.OnErrorListener() {
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {

        }
    };

    //Information Listener
    private MediaRecorder.OnInfoListener infoListener = new MediaRecorder.OnInfoListener() {
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {

        }
    };


    /**
     * Stops and frees the native recorder. Nulling it turns a second call into a no-op through the
     * null check. A stop right after the start took no valid audio: stop() then throws and the
     * unusable file is deleted.
     */
    private void stopRecording() {
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                new File(getFilename()).delete();
            }
            // reset comes after stop, so reset and release also run when stop threw.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
    }


    //Path of the recording in external storage, creating the folder if needed
    private String getFilename(){
        String filepath = Environment.getExternalStorageDirectory().getPath();
        file = new File(filepath, "megadate");

        if(!file.exists()){
            // The result of mkdirs is not checked. If the folder can't be made, prepare fails with
            // IOException and startRecording catches it.
            file.mkdirs();
        }

        // The name never changes, so each recording replaces the one before it.
        return (file.getAbsolutePath() + "/" + "newkontakt.mp4");
    }



    /**
     * Reads mailbox_id and rubrik with a literal "null" as default and sends each one as a
     * text/plain part. The recording goes as the file part "audioFiles", typed video/mp4, and the
     * call runs asynchronously through enqueue.
     */
    public void uploadSound() {

        SharedPreferences sharedPrefPublic = getSharedPreferences("myPref", MODE_PRIVATE);
        String mailbox_id = sharedPrefPublic.getString("mailbox_id", "null");
        String rubrik = sharedPrefPublic.getString("rubrik", "null");



        RequestBody mRubrik = RequestBody.create(MediaType.parse("text/plain"), rubrik);
        RequestBody mMailbox_id = RequestBody.create(MediaType.parse("text/plain"), mailbox_id);


        // This local file hides the field. If no recording exists, OkHttp fails when it writes the
        // body, and the call ends in onFailure.
        File file = new File(Environment.getExternalStorageDirectory()+"/megadate/newkontakt.mp4");
        RequestBody requestFile = RequestBody.create(MediaType.parse("video/mp4"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("audioFiles", file.getName(), requestFile);

        // Client.getClient returns the shared Retrofit instance that was built on its first call.
        Service service = Client.getClient(this).create(Service.class);
        Call<SoundUploadOutputModel> call = service.uploadAdvert(mMailbox_id,mRubrik,body);

        call.enqueue(new Callback<SoundUploadOutputModel>() {
            @Override
            public void onResponse(Call<SoundUploadOutputModel> call, final Response<SoundUploadOutputModel> response) {

                // A reply without a body, for example one with an HTTP error status, ends here
                // with no dialog.
                if (response.body()!=null){
                    // Only status "1" counts as success.
                    if (response.body().getStatus().equals("1")){
                        goToMain();
                    }else{
                        final String message = response.body().getMessage();
                        // An empty server message falls back to the generic error_message
                        // resource.
                        if (message.length()>0){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips the dialog when the activity is already finishing,
                                    // because showing a dialog on a closing window can throw.
                                    if(!isFinishing()) {
                                        new AlertDialog.Builder(newAdvertActivity.this).setMessage(message)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();
                                    }
                                }
                            });

                        }else{
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(!isFinishing()) {
                                        new AlertDialog.Builder(newAdvertActivity.this).setMessage(R.string.error_message)
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<SoundUploadOutputModel> call, Throwable t) {
                //upload failed
                new AlertDialog.Builder(newAdvertActivity.this).setMessage(getResources().getString(R.string.Advert_error))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                // String.valueOf turns a null failure message into "null", so the log call always
                // gets a string.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });

    }


    /**
     * Leaves this activity on the back stack under the main menu.
     */
    public void goToMain(){
        Intent backtomenu = new Intent(this,mainMenu.class);
        startActivity(backtomenu);

    }

    /**
     * Both external storage permissions must already be granted. Otherwise it starts the request
     * and returns false right away, without waiting for the user's answer.
     */
    private boolean checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED && checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermission();
            return false;
        }
    }


    private void requestPermission() {
        // Makes two separate requests, one permission each, with the same request code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

}
