/*
 * Shows one profile page of a swipe carousel and routes the user's taps on it. newInstance turns a
 * JSON profile into an arguments bundle and records the page in a static list. onCreateView fills
 * the text rows from that bundle and loads the profile image in the background. The click handlers
 * start intro playback, open a chat, return to the main menu, or run a report flow: action sheet,
 * confirm dialog, userReport, result dialog. Several pages share state through static fields (page
 * list, maximum, context, target_mid), and the intro and audio buttons cast the host activity to
 * swipeActivity.
 */
package com.evlavik.megadateapp.swipeActivities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.baoyz.actionsheet.ActionSheet;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.reportUser;
import com.evlavik.megadateapp.model.reportUserResponse;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class swipeFragment extends Fragment implements View.OnClickListener, ActionSheet.ActionSheetListener {
    public static final int PERMISSION_REQUEST_CODE = 0;
    /**
     * Shared by every page, not per instance: newInstance appends to it, and it is cleared only
     * when maximum is -1 and position 0 is created.
     */
    private static List<Fragment> mFragList = new ArrayList<Fragment>();
    /**
     * Static, so each onCreateView overwrites it, and every dialog on any page is built on the
     * context of the page created last.
     */
    private static Context context;
    /**
     * Highest position recorded in mFragList; -1 means the next position-0 page starts a fresh
     * list.
     */
    public static int maximum = -1;
    private MediaPlayer mpintro;
    /**
     * Static and shared across pages, so each handler re-reads its own arguments into it before
     * use, since another page's onCreateView may have replaced it.
     */
    private static String target_mid;
    private String nick;
    private Button  btnIntro;
    private static SipApplication application;
    private Button endShowPlaying;
    private ImageButton showPlaying;
    private LinearLayout ll;
    private String TAG =  "Test-Swipe";

    /**
     * Returns a page with no arguments when data is null, and the getters below read those
     * arguments.
     */
    public static swipeFragment newInstance(int position, JSONObject data){
        swipeFragment mFrag = new swipeFragment();
        if (data != null) {

            ArrayList<String> parameter = new ArrayList<>();
            ArrayList<String> guiDescription = new ArrayList<>();
            Bundle args = new Bundle();
            parameter.clear();
            guiDescription.clear();
            String mailbox= "";
            String contactId =  "";
            String mailboxId= "";




            // Values and labels are appended as pairs, in a fixed order, and only for keys that
            // are present and non-null. If getString throws, the pairs added before it stay and
            // the ids keep their empty defaults.
            try {

                if (!data.isNull("eye_color")) {
                    parameter.add(data.getString("eye_color"));
                    guiDescription.add(application.getContext().getResources().getString(R.string.eyecolour));
                }
                if (!data.isNull("hair_color")) {
                    parameter.add(data.getString("hair_color"));
                guiDescription.add(application.getContext().getResources().getString(R.string.haircolour));
                }
                if (!data.isNull("weight")) {
                    parameter.add(data.getString("weight"));
                guiDescription.add(application.getContext().getResources().getString(R.string.mass));
                }
                if (!data.isNull("height")){
                    parameter.add(data.getString("height"));
                guiDescription.add(application.getContext().getResources().getString(R.string.height));
                }
                if (!data.isNull("region")) {
                    parameter.add(data.getString("region"));
                guiDescription.add(application.getContext().getResources().getString(R.string.region));
                }
                if (!data.isNull("age")) {
                    parameter.add(data.getString("age"));
                guiDescription.add(application.getContext().getResources().getString(R.string.age));
                }
                if (!data.isNull("nickname")){
                    parameter.add(data.getString("nickname"));
                guiDescription.add(application.getContext().getResources().getString(R.string.nickname) + ":");
            }
                if (!data.isNull("mailbox")) {
                    mailbox =  data.getString("mailbox");
                }
                if (!data.isNull("contact_id")) {
                    contactId =  data.getString("contact_id");
                }
                if (!data.isNull("mailbox_id")) {
                    mailboxId = data.getString("mailbox_id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Trace from maximum -1: position 0 clears the list, sets maximum to 0 and adds the
            // page; position 1 then passes the second test (1 > 0) and is added with maximum 1.
            // Position 0 again with maximum 1 adds nothing. Position 0 while maximum is still 0
            // adds another entry.
            if (position == 0 && maximum <= 0){
                if (maximum == -1){
                    mFragList.clear();
                    maximum = 0;
                }

                mFragList.add(mFrag);
            }
            if (position > maximum){
                maximum = position;
                mFragList.add(mFrag);

            }
            // The key names are crossed over: "data" holds the values and "parameter" holds their
            // labels, and getShownData and getShownParameter read them back the same way.
            args.putStringArrayList("data",parameter);
            args.putStringArrayList("parameter",guiDescription);
            args.putString("target_mid",mailboxId);
            args.putString("contact_id",contactId);
            args.putString("mailbox",mailbox);
            args.putInt("position", position);

            mFrag.setArguments(args);

        }
        return mFrag;
    }


    /**
     * Builds a new list of the non-null entries of the shared static list, so every instance
     * returns the same pages.
     */
    public List<Fragment> getActiveFragments() {
        ArrayList<Fragment> ret = new ArrayList<Fragment>();
        for(Fragment f : mFragList) {
            if(f!= null) {
                ret.add(f);
            }
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relaxes the thread policy of the UI thread. The policy is per thread, so it stays
        // relaxed for everything else on the UI thread once this fragment is created.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the player only if it is playing, then releases it and clears the field, so a
        // later pause skips this block.
        if (this.mpintro != null) {
            if (this.mpintro.isPlaying()) this.mpintro.stop();
            this.mpintro.release();
            this.mpintro = null;
        }
        Log.i(TAG,"pause");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onCreateView, which assigns these views, and puts the page back into its idle
        // look: default intro background and hidden playing controls.
        btnIntro.setBackground(getResources().getDrawable(R.drawable.button_menu_background));
        ll.setVisibility(View.INVISIBLE);
        showPlaying.setVisibility(View.INVISIBLE);
        endShowPlaying.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the onStart reset so a page returned to from elsewhere shows no stale playing
        // state.
        btnIntro.setBackground(getResources().getDrawable(R.drawable.button_menu_background));
        ll.setVisibility(View.INVISIBLE);
        showPlaying.setVisibility(View.INVISIBLE);
        endShowPlaying.setVisibility(View.INVISIBLE);
    }

    /**
     * Setting -1 here makes the next position-0 newInstance clear the shared list.
     */
    public static void setMax(int i){
        maximum = i;
    }

    /**
     * These getters read the bundle set by newInstance and fail without it. The string getters
     * return the text "null" when a key is absent, and newInstance stores "" for ids missing from
     * the JSON.
     */
    public int getShownIndex() {
        return getArguments().getInt("position", 0);
    }
    public String getTarget_mid(){
        return getArguments().getString("target_mid", "null");
    }
    public String getContactId(){
        return getArguments().getString("contact_id", "null");
    }
    public String getMailbox(){
        return getArguments().getString("mailbox", "null");
    }
    public ArrayList<String> getShownData() {
        return getArguments().getStringArrayList("data");
    }
    public ArrayList<String> getShownParameter() {
        return getArguments().getStringArrayList("parameter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.swipe_view_fragment, container, false);
        context = inflater.getContext();
        ArrayList<String> dataValue = new ArrayList<>();
        ArrayList<String> dataNaming = new ArrayList<>();
        dataValue.clear();
        dataNaming.clear();
        dataValue = getShownData();
        dataNaming = getShownParameter();
        // Only when the contact id reads as the string "null" is the message button relabelled
        // with open_chat.
        if (getContactId().equals("null")) {
            Button btnMessage = view.findViewById(R.id.messageKarussel);
            btnMessage.setText(getResources().getString(R.string.open_chat));
        }
        TextView nick = view.findViewById(R.id.karussellNickname);
        TextView age = view.findViewById(R.id.karussellAge);
        TextView region = view.findViewById(R.id.karussellRegion);
        TextView height = view.findViewById(R.id.karussellHeight);
        TextView weight = view.findViewById(R.id.karussellWeight);
        TextView hair = view.findViewById(R.id.karussellHair);
        TextView eye = view.findViewById(R.id.karussellEye);
        TextView mailbox = view.findViewById(R.id.karussellMailbox);
        mailbox.setText(getResources().getString(R.string.mailboxnummer) + ": " + getMailbox());
            // Row i shows pair i, so rows follow the order of present fields, not the field names.
            // Example: with no eye_color, the hair label and value land in the eye row, and the
            // nickname pair lands in the age row.
            for (int i = 0; i < dataValue.size(); i++){
                if (i == 0)eye.setText(dataNaming.get(i) + " " + dataValue.get(i));
                else if (i == 1) hair.setText(dataNaming.get(i) + " " + dataValue.get(i));
                else if (i == 2) weight.setText(dataNaming.get(i) + " " + dataValue.get(i));
                else if (i == 3) height.setText(dataNaming.get(i) + " " + dataValue.get(i));
                else if (i == 4) region.setText(dataNaming.get(i) + " " + dataValue.get(i));
                else if (i == 5) age.setText(dataNaming.get(i) + " " + dataValue.get(i));
                else if (i == 6) nick.setText(dataNaming.get(i) + " " + dataValue.get(i));
            }
        // hide the rows for which no value was delivered
        for(int i = 7; i > dataValue.size(); i--){
            // Hides the last 7 - size rows. Size 5: i = 7 hides nick and i = 6 hides age. Size 7
            // skips the loop, and size 0 hides all seven rows.
            if (i == 7) nick.setVisibility(View.INVISIBLE);
             if (i == 6)age.setVisibility(View.INVISIBLE);
              if (i == 5) region.setVisibility(View.INVISIBLE);
              if (i == 4) height.setVisibility(View.INVISIBLE);
               if (i == 3) weight.setVisibility(View.INVISIBLE);
               if (i == 2) hair.setVisibility(View.INVISIBLE);
               if (i == 1) eye.setVisibility(View.INVISIBLE);
        }



        // btnIntro, endShowPlaying, showPlaying and ll are first assigned here, and onStart,
        // onResume, showPlaying and setBackground rely on that.
        btnIntro = view.findViewById(R.id.introKarussel);

        btnIntro.setOnClickListener(this);
        Button btnMessage = view.findViewById(R.id.messageKarussel);




        btnMessage.setOnClickListener(this);
        Button btnMainMenu = view.findViewById(R.id.back_to_main_menu_from_karussel);
        btnMainMenu.setOnClickListener(this);

        Button btnSettings = view.findViewById(R.id.settings);
        btnSettings.setOnClickListener(this);

        endShowPlaying = view.findViewById(R.id.endShowPlaying);
        endShowPlaying.setOnClickListener(this);

        showPlaying = view.findViewById(R.id.playing_view);
        // Tag 1 marks the state with the pause icon and audio running. Tag 2 marks the play icon
        // with audio paused.
        showPlaying.setTag(1);
        showPlaying.setOnClickListener(this);
        ll = view.findViewById(R.id.showPlayingLayout);
        ImageView img = view.findViewById(R.id.imageView2);
        Service retroInterface = Client.getClient(getActivity()).create(Service.class);
        // Written to the shared static field, so the last created page's id stays there until a
        // handler re-reads its own.
        target_mid = getTarget_mid();
        int position = getShownIndex();
        Log.i(TAG,"Image: " + position);
        if (target_mid != null) {


            // The image arrives in the background. A body that does not decode gives a null
            // bitmap, which leaves the image view without a bitmap. A failed call is only logged,
            // and the view keeps its layout image.
            Call<ResponseBody> user_image = retroInterface.getUserImage(target_mid);

            user_image.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ResponseBody body = response.body();

                    if (body != null) {
                        InputStream inputStream = body.byteStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        img.setImageBitmap(bitmap);

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    t.printStackTrace();

                }
            });
        }


        return view;
    }

    /**
     * Offers two report choices besides cancel. Their order fixes the indices that
     * onOtherButtonClick maps to dialogs.
     */
    public void openOptions(){
     ActionSheet.createBuilder(this.getActivity().getApplicationContext(), this.getActivity().getSupportFragmentManager())
                .setCancelButtonTitle(getResources().getString(R.string.cancel))
                .setOtherButtonTitles(getResources().getString(R.string.report_intro),getResources().getString(R.string.report_image))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // Only a cancel dismisses the sheet explicitly here; any other dismissal passes through
        // unchanged.
        if (isCancel){
            actionSheet.dismiss();
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // Index 0 is the first other button (report intro) and index 1 is the second (report
        // image). Any other index does nothing.
        if (index == 0){
            showAlertforUserReportforbegru();
        }
        if (index == 1){
            showAlertforUserReport();
        }
    }

    /**
     * Confirmation for reporting the intro. A yes sends the report, and a no or a tap outside only
     * closes the dialog.
     */
    private void showAlertforUserReportforbegru(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(getResources().getString(R.string.report_intro1));
        dialog.setCancelable(true);

        dialog.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {


                // The reporter's own mailbox id comes from the "myPref" preferences and is "null"
                // when it was never stored.
                SharedPreferences preferences = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                String mailboxid = preferences.getString("mailbox_id", "null");
                // Re-read from this page's arguments because the static field may hold another
                // page's id.
                target_mid = getTarget_mid();
                // The intro report sends reason id "3" with an empty description.
                userReport(mailboxid, target_mid,"3","");

            }
        });

        dialog.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Same flow as the intro report, with the image message and localized yes and no labels.
     */
    private void showAlertforUserReport(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setMessage(getResources().getString(R.string.report_image1));
        dialog.setCancelable(true);

        dialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {


                SharedPreferences preferences = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
                String mailboxid = preferences.getString("mailbox_id", "null");
                target_mid = getTarget_mid();
                // The image report sends reason id "4" with an empty description.
                userReport(mailboxid, target_mid,"4","");

            }
        });

        dialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                dialogInterface.cancel();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

    }

    /**
     * Sends the report in the background and shows the outcome in a dialog. The reporter's id is
     * passed through without a check, while a reported id that is null or the text "null" sends
     * nothing.
     */
    private void userReport(String mailboxId,String reportedMailboxId,String reasonId,String description){
        if (reportedMailboxId!=null && !reportedMailboxId.equals("null")) {
            Service retroInterface = Client.getClient(getActivity().getApplicationContext()).create(Service.class);
            reportUser sendReport = new reportUser(mailboxId,reportedMailboxId,reasonId,description);
            Call<reportUserResponse> reportResponseCall = retroInterface.report_user(sendReport);
            reportResponseCall.enqueue(new Callback<reportUserResponse>() {
                @Override
                public void onResponse(Call<reportUserResponse> call, Response<reportUserResponse> response) {
                    // Only status "1" and status "0" produce a dialog. A null body, any other
                    // status or a page the user has left ends silently. Status "0" shows the
                    // server's own message.
                    if (response.body() != null && getActivity() != null) {
                        reportUserResponse reportResponse = response.body();
                        if (reportResponse.getStatus().equals("1")) {
                            if (!getActivity().isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setMessage(getResources().getString(R.string.erfolgreich))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                        .show();
                            }

                        } else if (reportResponse.getStatus().equals("0")) {

                            if (!getActivity().isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setMessage(reportResponse.getMessage())
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                        .show();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<reportUserResponse> call, Throwable t) {

                   // A page that has already left its activity ends the failure path here, before
                   // any dialog would need the activity.
                   if (getActivity() == null) {
                       return;
                   }
                   getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!getActivity().isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setMessage(R.string.error_message)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok),
                                                new DialogInterface.OnClickListener() {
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
    }

    /**
     * Shows or hides the playing bar, the pause/play toggle and the end button together, so all
     * three stay in step.
     */
    public void showPlaying(Boolean show){
            if (show){
                ll.setVisibility(View.VISIBLE);
                showPlaying.setVisibility(View.VISIBLE);
                endShowPlaying.setVisibility(View.VISIBLE);
            }else {
                ll.setVisibility(View.INVISIBLE);
                showPlaying.setVisibility(View.INVISIBLE);
                endShowPlaying.setVisibility(View.INVISIBLE);
            }
    }

    /**
     * Marks the intro button with the purple background. onStart and onResume set it back to the
     * default.
     */
    public void setBackground(){
        btnIntro.setBackground(getResources().getDrawable(R.drawable.button_background_purple));
    }


    @Override
    public void onClick(View view) {

        // The editor is fetched for every click, but only the message case writes to it.
        SharedPreferences.Editor e = getActivity().getSharedPreferences("myPref",Context.MODE_PRIVATE).edit();


        switch (view.getId()){

            case R.id.introKarussel:

                Log.i(TAG,"Intro");
                // Without both storage permissions, this tap only asks for them and does not start
                // the intro, so the user must tap again after granting.
                if (checkPermission()) {
                    int position = getShownIndex();
                    Log.i(TAG, "Intro: " + position);
                    String targetMid = getTarget_mid();
                    // The host activity plays the intro for this page's id and position, and the
                    // cast requires swipeActivity as the host.
                    if (targetMid != null) {
                        ((swipeActivity) getActivity()).getIntro( targetMid,position);
                    }
                }
                break;

            case R.id.messageKarussel:

                // Opens the chat screen for the profile shown. The target id travels both in the
                // intent extra and in the preferences.
                Intent intent = new Intent(getActivity(), inChatController.class);
                int position = getShownIndex();
                Log.i(TAG,"Chat: " + position);
                target_mid = getTarget_mid();

                if (target_mid != null) {
                    Log.i(TAG, "Message");
                    Log.i(TAG, target_mid);
                }

               // The instance field nick is separate from the TextView of the same name in
               // onCreateView, and it is written only when non-null.
               if (nick != null) {
                   e.putString("nickname", nick);
                   e.apply();
               }

               if (target_mid != null) {
                   // Stores the chat target, the to_inChat value 3 and this page's index in the
                   // preferences before the chat starts.
                   e.putString("target_mid", target_mid);
                   e.putInt("to_inChat", 3);
                   e.putInt("current_karussell", getShownIndex());
                   e.apply();
                   intent.putExtra("targetMailboxID", target_mid);
                   startActivity(intent);
               }else {
                   // Shown only when no target id is available; no chat is started.
                   new AlertDialog.Builder(getActivity())
                           .setMessage(getResources().getString(R.string.error_search))
                           .setCancelable(false)
                           .setPositiveButton(getResources().getString(R.string.ok),
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {

                                       }
                                   })
                           .show();
               }

                break;

            case R.id.back_to_main_menu_from_karussel:
                Log.i(TAG,"MainMenu");
                // Starts the main menu activity and leaves this activity as it is.
                Intent mainMenuIntent = new Intent(getActivity(), mainMenu.class);
                startActivity(mainMenuIntent);
                break;

            case R.id.settings:
                openOptions();
                break;

           case R.id.endShowPlaying:
               // Hides the bar and resets the toggle to tag 1 with the pause icon, so the next
               // playback starts in the running state, then stops all audio in the host.
               showPlaying(false);
               showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
               showPlaying.setTag(1);
               ((swipeActivity)getActivity()).stopAllAudio();
                break;

            case R.id.playing_view:
                // Tag 1 pauses all audio and switches to tag 2 with the play icon. Tag 2 resumes
                // playback and returns to tag 1.
                if (showPlaying.getTag().equals(1)){
                    showPlaying.setTag(2);
                    showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
                    ((swipeActivity)getActivity()).pauseAllAudio(true);

                }else {
                    showPlaying.setTag(1);
                    showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                    ((swipeActivity)getActivity()).pauseAllAudio(false);
                }
                break;

        }
    }



    /**
     * Returns true only when both write and read storage permissions are granted. Otherwise it
     * starts the permission requests and returns false at once, without waiting for the answer.
     */
    private boolean checkPermission() {
        int writeResult = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int readResult = getActivity().getApplicationContext().checkCallingOrSelfPermission(READ_EXTERNAL_STORAGE);

        if (writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            requestPermission();

            return false;

        }
    }
    /**
     * Issues two separate requests, one per permission, both under PERMISSION_REQUEST_CODE.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        ActivityCompat.requestPermissions(getActivity(), new String[]{READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case PERMISSION_REQUEST_CODE:

                // Only the first result is checked and then logged. No other action follows, such
                // as retrying the intro.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("value", "Permission Granted, Now you can use local drive .");

                } else {

                    Log.e("value", "Permission Denied, You cannot use local drive .");

                }
                break;
        }
    }


}
