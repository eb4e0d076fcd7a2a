/*
 * Shows one advertised profile: static factories pack profile values from a JSON object, or only a
 * mailbox id, into the arguments bundle, and onCreateView reads them back into labelled text views
 * and fetches a profile image over Retrofit. Button clicks ask the host activity, cast to
 * advertActivity, to play advert or intro audio, open a chat, return to the main menu, or open an
 * action sheet whose choices lead to confirm dialogs and a report request. The static fields
 * target_mid, type, last_type, context, mFragList and maximum are shared by every instance, so the
 * most recent factory call, view creation or click decides their values.
 */
package com.evlavik.megadateapp.advertActivities;

import android.Manifest;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own button clicks and the action sheet callbacks, so onClick and onOtherButtonClick
 * switch on view id and button index.
 */
public class advertFragment extends Fragment implements View.OnClickListener, ActionSheet.ActionSheetListener {

    private String TAG = "Test-Advert";
    private Button btnAdvert, btnIntro, btnMessage, btnMainMenu, endShowPlaying;
    private ImageView profileImage;
    private LinearLayout ll;
    /**
     * Static and set in onCreateView, so dialogs of every instance use the context of whichever
     * instance inflated its view last.
     */
    private static Context context;
    private MediaPlayer mpintro;

    /**
     * Set true by the advert or intro click and cleared by the opposite click; both start false in
     * the constructor.
     */
    private Boolean advert, intro;
    private File file;
    /**
     * Last chosen playback kind: 1 after the advert button, 2 after the intro button, 0 before any
     * click. last_type keeps the value type had before the latest click.
     */
    private static int type;
    private static int last_type;

    /**
     * Shared by all instances and overwritten by newInstance(String), getImage, the report dialogs
     * and the message button; each of those reads it from its own arguments first.
     */
    private static String target_mid;

    /**
     * Fragments registered by the positional factory, in the order they were accepted; see the
     * rules at the position checks below.
     */
    private static List<Fragment> mFragList = new ArrayList<>();
    /**
     * Highest position accepted into mFragList so far; -1 means the next position 0 call empties
     * the list and starts over.
     */
    public static int maximum = -1;

    private ImageButton showPlaying;

    private static SipApplication application;

    /**
     * Both permission requests use this one code, so onRequestPermissionsResult cannot tell the
     * read result from the write result.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;

    public advertFragment() {
        advert = false;
        intro = false;
    }

    public static advertFragment newInstance(String ad_mid) {

        advertFragment f = new advertFragment();
        // Stores the id in the shared static field and in the arguments, with empty value lists,
        // so onCreateView and the getters can read this instance too.
        target_mid = ad_mid;
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("data", new ArrayList<String>());
        bundle.putStringArrayList("parameter", new ArrayList<String>());
        // No position, nickname, rubrik, contact_id or mailbox key is stored here, so those
        // getters return 0 or the string "null", and onCreateView hides all seven detail views
        // because the data list is empty.
        bundle.putString("target_mid", ad_mid);
        f.setArguments(bundle);

        return f;
    }

    /**
     * Builds two parallel lists, values in l and their labels in para, in the fixed order eye
     * colour, hair colour, weight, height, region, age, nickname; a key that is missing or JSON
     * null adds nothing to either list.
     */
    public static advertFragment newInstance(int position, JSONObject shown_data) {

        advertFragment f = new advertFragment();
        ArrayList<String> l = new ArrayList();
        l.clear();
        // These locals shadow the static target_mid and context, so this factory leaves the shared
        // target_mid unchanged; missing keys leave them as empty strings in the bundle.
        String nickname = "", mailbox = "", rubrik = "", target_mid = "", contact_id = "";
        ArrayList<String> para = new ArrayList();
        para.clear();
        Context context = application.getContext();
        // A JSONException stops parsing at the failing key, for example when mailbox is not an
        // object; entries added before it stay and the bundle is still built.
        try {
            if(!shown_data.isNull("eye_color")){
                l.add(shown_data.getString("eye_color"));
                para.add(context.getResources().getString(R.string.eyecolour));
            }
            if(!shown_data.isNull("hair_color")){
                l.add(shown_data.getString("hair_color"));
                para.add(context.getResources().getString(R.string.haircolour));
            }
            if(!shown_data.isNull("weight")){
                l.add(shown_data.getString("weight"));
                para.add(context.getResources().getString(R.string.mass));
            }
            if(!shown_data.isNull("height")){
                l.add(shown_data.getString("height"));
                para.add(context.getResources().getString(R.string.height));
            }
            if(!shown_data.isNull("region")){
                l.add(shown_data.getString("region"));
                para.add(context.getResources().getString(R.string.region));
            }
            if(!shown_data.isNull("age")){
                l.add(shown_data.getString("age"));
                para.add(context.getResources().getString(R.string.age));
            }
            // Only the nickname label gets a trailing colon; the other labels are used as the
            // resource text stands.
            if(!shown_data.isNull("nickname")) {
                nickname = shown_data.getString("nickname");
                l.add(nickname);
                para.add(context.getResources().getString(R.string.nickname) + ":");
            }
            // The mailbox number is nested one level down, under the key mailbox inside the
            // mailbox object.
            if(!shown_data.isNull("mailbox")) {
                JSONObject mailbox_info = shown_data.getJSONObject("mailbox");

                if(!mailbox_info.isNull("mailbox")) {
                    mailbox = mailbox_info.getString("mailbox");
                }
            }
            if(!shown_data.isNull("mailbox_id")) {
                target_mid = shown_data.getString("mailbox_id");
            }
            if(!shown_data.isNull("contact_id")) {
                contact_id = shown_data.getString("contact_id");
            }
            if(!shown_data.isNull("rubrik")) {
                rubrik = shown_data.getString("rubrik");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Registration trace: with maximum -1, position 0 clears the list, sets maximum to 0 and
        // adds f; another position 0 while maximum is 0 adds again; position 3 then sets maximum
        // to 3 and adds; a later position 2 is not added.
        if(position == 0 && maximum <= 0) {
            if(maximum == -1) {
                mFragList.clear();
                maximum = 0;
            }
            mFragList.add(f);
        }
        // Only positions above the current maximum are appended, so the list grows in increasing
        // position order.
        if(position > maximum) {
            maximum = position;
            mFragList.add(f);
        }

        // put the data in the bundle
        Bundle bundle = new Bundle();
        // These keys are the ones the getters below read back; data and parameter must stay the
        // same length because onCreateView indexes both by the same i.
        bundle.putStringArrayList("data", l);
        bundle.putStringArrayList("parameter", para);
        bundle.putString("target_mid", target_mid);
        bundle.putString("nickname", nickname);
        bundle.putString("rubrik", rubrik);
        bundle.putString("contact_id", contact_id);
        bundle.putString("mailbox", mailbox);
        bundle.putInt("position", position);

        // set argument to fragment
        f.setArguments(bundle);

        return f;
    }

    /**
     * Returns a new list holding the non-null entries of the static mFragList, so it lists
     * fragments registered by any instance, not only this one.
     */
    public List<Fragment> getActiveFragments() {

        ArrayList<Fragment> ret = new ArrayList<Fragment>();

        for (Fragment fragment : mFragList) {
            if (fragment != null) {
                ret.add(fragment);
            }
        }
        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allows disk and network work on the main thread for this thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Setting -1 makes the next position 0 factory call clear mFragList before registering.
     */
    public static void setMax(int max) {
        maximum = max;
    }

    /**
     * Defaults to 0, which is also what an instance built by newInstance(String) reports.
     */
    public int getShownIndex() {
        return getArguments().getInt("position", 0);
    }

    /**
     * These getters default to the literal string "null", which onCreateView and userReport
     * compare against instead of a real null.
     */
    public String getTarget_mid() {
        return getArguments().getString("target_mid", "null");
    }

    public String getRubrik() {
        return getArguments().getString("rubrik", "null");
    }

    public String getContactId() {
        return getArguments().getString("contact_id", "null");
    }

    public String getMailbox() {
        return getArguments().getString("mailbox", "null");
    }

    public String getNickname() {
        return getArguments().getString("nickname", "null");
    }

    public ArrayList<String> getShownData() {
        return getArguments().getStringArrayList("data");
    }

    public ArrayList<String> getShownParameter() {
        return getArguments().getStringArrayList("parameter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates without attaching, since the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.advert_view_fragment, container, false);
        // Overwrites the shared static context used by every instance's dialogs.
        context = inflater.getContext();

        ArrayList<String> shown_data = new ArrayList();
        shown_data.clear();
        ArrayList<String> shown_parameter = new ArrayList();
        shown_parameter.clear();

        //get arguments -> set data to TextViews
        shown_data = getShownData();
        shown_parameter = getShownParameter();


        // Without a contact_id the message button reads open_chat; otherwise the layout's own text
        // stays.
        if(getContactId().equals("null")) {
            ((Button) v.findViewById(R.id.messageKarussel)).setText(getResources().getString(R.string.open_chat));
        }

        TextView tv_nickname = v.findViewById(R.id.advertNickname);
        TextView tv_age = v.findViewById(R.id.advertAge);
        TextView tv_region = v.findViewById(R.id.advertRegion);
        TextView tv_height = v.findViewById(R.id.advertHeight);
        TextView tv_weight = v.findViewById(R.id.advertWeight);
        TextView tv_hair = v.findViewById(R.id.advertHair);
        TextView tv_eye = v.findViewById(R.id.advertEye);

        TextView tv_mailbox = v.findViewById(R.id.advertMailbox);
        // Shows the mailbox line even when the value is the default "null" string.
        tv_mailbox.setText(getResources().getString(R.string.mailboxnummer) + ": " + getMailbox());

        // Fills views by index, not by key: index 0 goes to the eye view, 1 to hair and so on to 6
        // for nickname. A missing key shifts later pairs down, so with eye_color absent the hair
        // pair at index 0 lands in the eye view.
        for(int i = 0; i < shown_data.size(); i++) {
            if(i == 0) tv_eye.setText(shown_parameter.get(i)+" "+shown_data.get(i));
            else if(i == 1) tv_hair.setText(shown_parameter.get(i)+" "+shown_data.get(i));
            else if(i == 2) tv_weight.setText(shown_parameter.get(i)+" "+shown_data.get(i));
            else if(i == 3) tv_height.setText(shown_parameter.get(i)+" "+shown_data.get(i));
            else if(i == 4) tv_region.setText(shown_parameter.get(i)+" "+shown_data.get(i));
            else if(i == 5) tv_age.setText(shown_parameter.get(i)+" "+shown_data.get(i));
            else if(i == 6) tv_nickname.setText(shown_parameter.get(i)+" "+shown_data.get(i));
        }

        // Hides the views left unfilled, counting down from 7 while i exceeds the list size. With
        // 3 entries i runs 7, 6, 5, 4, hiding nickname, age, region and height; with 7 entries
        // nothing is hidden; with 0 all seven are hidden.
        for(int i = 7; i > shown_data.size(); i--) {
            if(i == 7) tv_nickname.setVisibility(View.INVISIBLE);
            if(i == 6) tv_age.setVisibility(View.INVISIBLE);
            if(i == 5) tv_region.setVisibility(View.INVISIBLE);
            if(i == 4) tv_height.setVisibility(View.INVISIBLE);
            if(i == 3) tv_weight.setVisibility(View.INVISIBLE);
            if(i == 2) tv_hair.setVisibility(View.INVISIBLE);
            if(i == 1) tv_eye.setVisibility(View.INVISIBLE);
        }

        // init must run before anything touches profileImage or the playback views, since it is
        // the only place those fields are assigned.
        init(v);

        getImage();

        return v;
    }

    /**
     * Wires every clickable view to this fragment's onClick; the playback toggle starts with tag
     * 1, meaning the pause icon is shown and audio is running.
     */
    private void init(View v) {

        //buttons
        btnAdvert = v.findViewById(R.id.advert);
        btnAdvert.setOnClickListener(this);
        btnIntro = v.findViewById(R.id.intro);
        btnIntro.setOnClickListener(this);
        btnMessage = v.findViewById(R.id.advertMessage);
        btnMessage.setOnClickListener(this);
        btnMainMenu = v.findViewById(R.id.advertMainMenu);
        btnMainMenu.setOnClickListener(this);
        v.findViewById(R.id.settingsforAdvert).setOnClickListener(this);

        profileImage = v.findViewById(R.id.advertImage);
        endShowPlaying = v.findViewById(R.id.endShowPlaying);
        endShowPlaying.setOnClickListener(this);

        showPlaying = v.findViewById(R.id.playing_view);
        showPlaying.setTag(1);
        showPlaying.setOnClickListener(this);
        ll = v.findViewById(R.id.showPlayingLayout);
    }

    /**
     * Loads the profile picture for the id in this instance's arguments and writes it into
     * profileImage once the response arrives.
     */
    private void getImage() {
        int index = getShownIndex();

        Log.i(TAG, "Image : "+index);

        Service mService = Client.getClient(getActivity()).create(Service.class);

        // Refreshes the shared target_mid from this instance's arguments before using it.
        target_mid = getTarget_mid();

        if (target_mid != null) {

            Call<ResponseBody> call = mService.getUserImage(target_mid);
            // The image arrives in the background; a null body leaves the current image unchanged.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // decodeStream returns null for data it cannot decode, which clears the
                        // image view.
                        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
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
     * The three extra buttons become indexes 0, 1 and 2 in onOtherButtonClick; cancel and touching
     * outside close the sheet.
     */
    public void openOptions() {
        ActionSheet.createBuilder(getActivity().getApplicationContext(), getActivity().getSupportFragmentManager())
                .setCancelButtonTitle(getResources().getString(R.string.cancel))
                .setOtherButtonTitles(getResources().getString(R.string.report_advert), getResources().getString(R.string.report_intro), getResources().getString(R.string.report_image))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // Only a cancel dismisses the sheet here; other dismissals are left to the library.
        if(isCancel) {
            actionSheet.dismiss();
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {

        // Maps sheet index to a report dialog: 0 sends reason "2", 1 sends reason "3", 2 sends
        // reason "4".
        if(index == 0){
            //benutzer melden
            showAlertforUserReportforAdv();
        } else if(index == 1){
            //benutzer melden
            showAlertforUserReportforbegru();
        } else if (index == 2){
            //benutzer melden
            showAlertforUserReport();
        }
    }


    /**
     * Asks for confirmation with the report_advert1 text; yes sends reason "2", no just closes the
     * dialog.
     */
    private void showAlertforUserReportforAdv(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.report_advert1));
        builder.setCancelable(true);

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The reporter's own id comes from myPref under mailbox_id, defaulting to the
                // string "null"; the reported id is read again from this instance's arguments.
                String mailbox_id = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("mailbox_id", "null");
                target_mid = getTarget_mid();

                userReport(mailbox_id, target_mid, "2", "");
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    /**
     * Same flow as the advert report, with the report_intro1 text and reason "3".
     */
    private void showAlertforUserReportforbegru(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.report_intro1));
        builder.setCancelable(true);

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String mailbox_id = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("mailbox_id", "null");
                target_mid = getTarget_mid();

                userReport(mailbox_id, target_mid, "3", "");
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    /**
     * Same flow as the advert report, with the report_image1 text and reason "4".
     */
    private void showAlertforUserReport(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(R.string.report_image1));
        builder.setCancelable(true);

        builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String mailbox_id = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("mailbox_id", "null");
                target_mid = getTarget_mid();

                userReport(mailbox_id, target_mid, "4", "");
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

    }


    /**
     * Sends one report request; every caller passes an empty report_sentence.
     */
    private void userReport(final String mailbox_id, final String other_mailbox_id, final String report_reason, final String report_sentence) {
        // A null or "null" target sends nothing and shows no dialog, so the user gets no feedback
        // in that case.
        if(other_mailbox_id != null && !other_mailbox_id.equals("null")) {
            Service mService = Client.getClient(getActivity().getApplicationContext()).create(Service.class);
            Call<reportUserResponse> call = mService.report_user(new reportUser(mailbox_id, other_mailbox_id, report_reason, report_sentence));
            //asynchronous call
            call.enqueue(new Callback<reportUserResponse>() {
                @Override
                public void onResponse(Call<reportUserResponse> call, Response<reportUserResponse> response) {
                    // A null body, or a fragment no longer attached to an activity, shows nothing.
                    if (response.body() != null && getActivity() != null) {
                        reportUserResponse ru = response.body();
                        // Status "1" shows a fixed success message and "0" shows the server's
                        // message. Any other status, a null body, or a fragment the user has left
                        // shows nothing.
                        if (ru.getStatus().equals("1")) {
                            // isFinishing avoids showing a dialog on an activity that is already
                            // closing.
                            if (!getActivity().isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setMessage(getResources().getString(R.string.erfolgreich))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                        .show();
                            }
                        } else if(ru.getStatus().equals("0")){
                            if (!getActivity().isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setMessage(ru.getMessage())
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                            }
                                        })
                                        .show();
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Call<reportUserResponse> call, Throwable t) {
                    // A detached fragment has no activity to show an error on, so the failure is
                    // dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // The error dialog is posted to the activity's UI thread and re-checks
                    // isFinishing there.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!getActivity().isFinishing()) {
                                new AlertDialog.Builder(context)
                                        .setMessage(R.string.error_message)
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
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
     * Shows or hides the playback bar and its two buttons together; INVISIBLE keeps their layout
     * space. Must be called after onCreateView, because init assigns these fields.
     */
    public void showPlaying(Boolean show) {
        if(show) {
            ll.setVisibility(View.VISIBLE);
            showPlaying.setVisibility(View.VISIBLE);
            endShowPlaying.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.INVISIBLE);
            showPlaying.setVisibility(View.INVISIBLE);
            endShowPlaying.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Static, so it reports the last playback kind chosen in any instance.
     */
    public static int getType() { return type; }

    /**
     * Falls back to type while last_type is still 0. Trace: the first advert click gives last_type
     * 0 and type 1, so this returns 1; a following intro click gives last_type 1 and type 2, so it
     * still returns 1.
     */
    public static int getLastType() { return last_type==0?type:last_type; }

    @Override
    public void onClick(View v) {
        // An editor is made on every click, but only the message case writes and applies it.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        switch (v.getId()) {

            // Sets the pause icon and records the playback kind before the permission check, so
            // these change even when playback is not started.
            case R.id.advert:
                showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                showPlaying.setTag(1);
                last_type = type;
                type = 1;
                int ind = getShownIndex();
                Log.i(TAG, "Advert: "+ind);
                advert = true;
                // Without both storage permissions a request is started and nothing plays; the
                // user has to tap again after granting.
                if(checkPermission()) {
                    String id = getTarget_mid();
                    String rubrik = getRubrik();
                    // Both branches make the same call; the only difference is that an earlier
                    // intro choice is cleared first.
                    if(intro == true) {
                        intro = false;
                        if (id != null)
                            ((advertActivity) getActivity()).getAdvert(id, rubrik, getShownIndex());
                    } else {
                        if (id != null)
                            ((advertActivity) getActivity()).getAdvert(id, rubrik, getShownIndex());
                    }
                }
                break;
            case R.id.intro:
                showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                showPlaying.setTag(1);
                last_type = type;
                type = 2;
                int ind2 = getShownIndex();
                Log.i(TAG, "Intro: "+ind2);
                intro = true;
                // Mirrors the advert case with type 2: the intro is requested from the host and an
                // earlier advert choice is cleared.
                if(checkPermission()) {
                    String id = getTarget_mid();
                    if(advert == true) {
                        advert = false;
                        if (id != null)
                            ((advertActivity) getActivity()).getIntro(id, getShownIndex());
                    } else {
                        if (id != null)
                            ((advertActivity) getActivity()).getIntro(id, getShownIndex());
                    }
                }
                break;

            // Stores the target id, nickname, to_inChat 2 and this fragment's position in myPref,
            // then opens the chat; apply updates the in-memory preferences at once, so the new
            // activity sees the values.
            case R.id.advertMessage:
                int index = getShownIndex();
                Log.i(TAG, "Chat : "+index);
                Log.i(TAG, "Message");
                target_mid = getTarget_mid();
                String target_nickname = getNickname();
                editor.putString("target_mid", target_mid);
                editor.putString("target_nickname", target_nickname);
                editor.putInt("to_inChat", 2);
                editor.putInt("current_advert", getShownIndex() );
                editor.apply();
                startActivity(new Intent(getActivity(), inChatController.class));
                break;
            case R.id.advertMainMenu:
                Log.i(TAG, "MainMenu");
                startActivity(new Intent(getActivity(), mainMenu.class));
                break;
            case R.id.settingsforAdvert:
                openOptions();
                break;
            // Hides the playback bar and asks the host activity to stop all audio.
            case R.id.endShowPlaying:
                showPlaying(false);
                // Resets the icon and its tag to pause so the next playback starts with the playing
                // look.
                showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                showPlaying.setTag(1);
                ((advertActivity) getActivity()).stopAllAudio();
                break;
            // The tag holds the toggle state: 1 means running with the pause icon, so a tap sets
            // tag 2, shows the play icon and pauses; tag 2 reverses this and resumes.
            case R.id.playing_view:
               if(showPlaying.getTag().equals(1)) {
                   showPlaying.setTag(2);
                   showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
                   ((advertActivity) getActivity()).pauseAllAudio(true);
               } else {
                   showPlaying.setTag(1);
                   showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                   ((advertActivity) getActivity()).pauseAllAudio(false);
               }
                break;
        }
    }


    /**
     * Playback needs both write and read storage permissions; one missing triggers
     * requestPermission and returns false.
     */
    private boolean checkPermission() {
        //write
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            && getActivity().getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermission();
            return false;
        }
    }

    /**
     * Issues the write and read requests separately with the same request code.
     */
    private void requestPermission() {
        //write
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        //read
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first grant result is checked, whichever request it belongs to; the
                // outcome is just logged and nothing resumes playback.
                boolean writeAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (writeAccepted)
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                else
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                break;
        }
    }
}
