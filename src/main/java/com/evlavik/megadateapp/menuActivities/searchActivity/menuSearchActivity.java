/*
 * Search screen for finding other users, either by filter criteria or by one mailbox number.
 * Spinners and a gender toggle collect the criteria. On a browse click, set_parameters turns the
 * placeholder entries into numeric bounds or empty values and sends the request; the returned JSON
 * array is handed to karussellActivity. The lookup by number calls getMailboxID, and when a
 * mailbox id comes back it is stored under "target_mid" before inChatController starts. Both
 * requests share the hud field: showHUD creates it before each call, and the matching callbacks
 * dismiss it.
 */
package com.evlavik.megadateapp.menuActivities.searchActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonArray;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.userInformationforSearch;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityAgeParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityData;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityHeightParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityParameters;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityWeightParams;
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * One click listener serves the three buttons and routes by view id. The gender field is written
 * by the toggle listener and read only when the browse button is clicked.
 */
public class menuSearchActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the application context and used only to register this activity as the
     * current one.
     */
    protected SipApplication application;
    private Button browse, browseById, backToMenu;
    private Spinner startingAge, endAge, ort, startingHeight, endHeight, startingWeight, endWeight, haircolor, eyecolor;
    /**
     * Filled from the spinners' selected display text on each browse click, so they hold the last
     * submitted criteria, placeholder strings included.
     */
    private String startingAgeText, endAgeText, regionText, startingHeightText, endHeightText, startingWeightText, endWeightText, hairColorText, eyeColorText;
    /**
     * Replaced by every showHUD call. Callbacks dismiss whichever HUD was created last, so a
     * second request started before the first returns leaves the earlier HUD without a reference.
     */
    private KProgressHUD hud;
    /**
     * Holds "0" or "1" as set by the toggle states; set_parameters maps "0" to "2" before sending.
     */
    private String gender;
    private EditText mailboxNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_search);


        //current screen
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores the value 12 under "callScreen" in "myPref". apply() writes in the background but
        // updates the in-memory preferences at once.
        editor.putInt("callScreen", 12);
        editor.apply();

        //register this activity as the current one in the application
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);


        // Must run after setContentView, because init looks up views that exist only once the
        // layout is inflated.
        init();


    }


    private void init() {
        // Starts at "0", the same code the LEFT state sets, so a search without touching the
        // toggle is sent with gender "2".
        gender = "0";
        mailboxNumber = findViewById(R.id.mailbox_number);
        //spinners
        startingAge = findViewById(R.id.startingAge);
        endAge = findViewById(R.id.endAge);
        ort = findViewById(R.id.ort);
        startingHeight = findViewById(R.id.startingHeight);
        endHeight = findViewById(R.id.endHeight);
        startingWeight = findViewById(R.id.startingWeight);
        endWeight = findViewById(R.id.endWeight);
        haircolor = findViewById(R.id.hair_color);
        eyecolor = findViewById(R.id.eye_color);
        //buttons
        browseById = findViewById(R.id.set_browse_by_id);
        browse = findViewById(R.id.set_browse);
        backToMenu = findViewById(R.id.back_to_main_menu_search);

        // All three buttons share this activity's onClick, which tells them apart by id.
        browseById.setOnClickListener(this);
        browse.setOnClickListener(this);
        backToMenu.setOnClickListener(this);


        //set spinner adapters
        setSpinners();

        //gender changed
        final JellyToggleButton manorwoman = findViewById(R.id.manorwoman);
        // Only LEFT and RIGHT change gender; any other state reported during the animation leaves
        // the previous value in place.
        manorwoman.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float jtfState, State state, JellyToggleButton jtb) {
                if (state.equals(State.LEFT)) {
                    gender = "0";
                }
                if (state.equals(State.RIGHT)) {
                    gender = "1";
                }


            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_to_main_menu_search:
                // Starts the main menu without finishing this activity, so it stays on the back
                // stack.
                startActivity(new Intent(this, mainMenu.class));
                break;
            case R.id.set_browse:
                // Each spinner's selection is taken as its display string; placeholders such as
                // the "von"/"bis" entries reach set_parameters unchanged and are translated there.
                startingAgeText = startingAge.getSelectedItem().toString();
                endAgeText = endAge.getSelectedItem().toString();
                regionText = ort.getSelectedItem().toString();
                startingHeightText = startingHeight.getSelectedItem().toString();
                endHeightText = endHeight.getSelectedItem().toString();
                startingWeightText = startingWeight.getSelectedItem().toString();
                endWeightText = endWeight.getSelectedItem().toString();
                hairColorText = haircolor.getSelectedItem().toString();
                eyeColorText = eyecolor.getSelectedItem().toString();
                set_parameters(gender, startingAgeText, endAgeText, regionText, startingHeightText, endHeightText, startingWeightText, endWeightText, hairColorText, eyeColorText);


                break;
            case R.id.set_browse_by_id:
                // An empty field is ignored without feedback; any other text, including spaces
                // only, is sent as the mailbox number.
                if (!mailboxNumber.getText().toString().equals("")) {
                    getUserMailNumber(mailboxNumber.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    //Show hud
    private void showHUD() {
        // ARGB string with alpha 0x80, giving a half-transparent white background.
        int color = Color.parseColor("#80ffffff");
        // Cancellable, so the user can close the HUD while the request keeps running; its callback
        // still calls dismiss on this object later.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Bitte warte Sie!")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }


    //set spinner values
    private void setSpinners() {

        //startingAge
        ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // Position 0 of every list is a placeholder string, so the default selection means no
        // bound. set_parameters recognises it by comparing against the same string resource.
        ageAdapter.add(getResources().getString(R.string.von));
        // Ages 18 through 99, which with the placeholder gives 83 entries.
        for (int i = 18; i < 100; i++) {
            ageAdapter.add(String.valueOf(i));
        }
        startingAge.setAdapter(ageAdapter);

        //endAge
        ArrayAdapter<String> endAgeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        endAgeAdapter.add(getResources().getString(R.string.bis));
        for (int i = 18; i < 100; i++) {
            endAgeAdapter.add(String.valueOf(i));
        }
        // The end-age list matches the start list entry for entry; nothing here keeps the end at
        // or above the start.
        endAge.setAdapter(endAgeAdapter);

        //ort
        ArrayAdapter<String> ortAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // Placeholder for no region; selecting it sends an empty region and drops the region from
        // the request.
        ortAdapter.add(getResources().getString(R.string.keine_angabe));

        for (int i = 0; i <= 9; i++) {
            for (int j = 0; j <= 9; j++) {
                // The leading "" forces string concatenation; without it i + j would be added as
                // integers. For example, i=0 and j=7 gives "07xxx". This yields 100 entries,
                // "00xxx" through "99xxx".
                ortAdapter.add("" + i + j + "xxx");
            }
        }
        ort.setAdapter(ortAdapter);


        //startingHeight
        ArrayAdapter<String> startingHeightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        startingHeightAdapter.add(getResources().getString(R.string.von));
        // 100 to 249 inclusive gives 150 entries, "100cm" to "249cm".
        for (int i = 100; i < 250; i++) {
            // The "cm" suffix stays in the submitted value, so a pick of 175 is sent as "175cm",
            // while the placeholder becomes a bare "0".
            startingHeightAdapter.add(String.valueOf(i) + "cm");
        }
        startingHeight.setAdapter(startingHeightAdapter);


        //endHeight
        ArrayAdapter<String> endHeightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        endHeightAdapter.add(getResources().getString(R.string.bis));
        for (int i = 100; i < 250; i++) {
            endHeightAdapter.add(String.valueOf(i) + "cm");
        }
        endHeight.setAdapter(endHeightAdapter);

        //startingWeight
        ArrayAdapter<String> weightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        weightAdapter.add(getResources().getString(R.string.von));
        // Weights 50 through 249, which is 200 entries from "50kg" to "249kg", kept with the
        // suffix when sent.
        for (int i = 50; i < 250; i++) {
            weightAdapter.add(String.valueOf(i) + "kg");
        }
        startingWeight.setAdapter(weightAdapter);

        //endWeight
        ArrayAdapter<String> endWeightAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        endWeightAdapter.add(getResources().getString(R.string.bis));
        for (int i = 50; i < 250; i++) {
            endWeightAdapter.add(String.valueOf(i) + "kg");
        }
        endWeight.setAdapter(endWeightAdapter);


        //Hair Color
        ArrayAdapter<String> hairColorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // Position 0 is the shared "keine_angabe" placeholder, which set_parameters checks for to
        // decide whether hair colour is part of the search.
        hairColorAdapter.add(getResources().getString(R.string.keine_angabe));
        hairColorAdapter.add(getResources().getString(R.string.blond));
        hairColorAdapter.add(getResources().getString(R.string.dunkelblond));
        hairColorAdapter.add(getResources().getString(R.string.rot));
        hairColorAdapter.add(getResources().getString(R.string.braun));
        hairColorAdapter.add(getResources().getString(R.string.schwarz));
        hairColorAdapter.add(getResources().getString(R.string.rot_braun));
        hairColorAdapter.add(getResources().getString(R.string.grau));
        haircolor.setAdapter(hairColorAdapter);


        //eye color
        ArrayAdapter<String> eyeColorAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        // Uses the same "keine_angabe" placeholder as the hair and region lists, so one resource
        // string marks "not chosen" for all three.
        eyeColorAdapter.add(getResources().getString(R.string.keine_angabe));
        eyeColorAdapter.add(getResources().getString(R.string.blau));
        eyeColorAdapter.add(getResources().getString(R.string.blau_grau));
        eyeColorAdapter.add(getResources().getString(R.string.braun));
        eyeColorAdapter.add(getResources().getString(R.string.grün));
        eyeColorAdapter.add(getResources().getString(R.string.grau));
        eyeColorAdapter.add(getResources().getString(R.string.schwarz));
        eyecolor.setAdapter(eyeColorAdapter);


    }


    //send parameter to browse karussell
    private void set_parameters(String gender, String startingAge, String endAge, String region, String startingHeight, String endHeight, String startingWeight, String endWeight, String hairColor, String eyeColor) {
        // Shown before any checks. Every path below must end in a callback that dismisses it:
        // success, the null-body redirect to onFailure, or a network failure.
        showHUD();
        // The three flags pick one of eight constructor calls below, one per combination of chosen
        // region, hair and eye colour.
        Boolean hairChosen = false, regionChosen = false, eyeChosen = false;
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // Missing keys fall back to the literal four-letter string "null", which is sent to the
        // server as is.
        String UserId = sharedPreferences.getString("userID", "null");
        String myPostfachId = sharedPreferences.getString("mailbox_id", "null");


        // gender code "0" is sent as "2"
        if (gender.equalsIgnoreCase("0")) {
            gender = "2";
        }

        // Ui Von = 0 or (Ui value)
        if (startingAge.equalsIgnoreCase(getResources().getString(R.string.von))) {
            // Placeholder replaced by "0"; a real pick such as "25" passes through unchanged.
            startingAge = "0";

        }

        // Ui Von = 0 or (Ui value)
        if (startingHeight.equalsIgnoreCase(getResources().getString(R.string.von))) {
            startingHeight = "0";
        }

        // Ui Von = 0 or (Ui value)
        if (startingWeight.equalsIgnoreCase(getResources().getString(R.string.von))) {
            startingWeight = "0";
        }


        // Ab Ui bis = 99 or (Ui value)
        if (endAge.equalsIgnoreCase(getResources().getString(R.string.bis))) {
            // Placeholder replaced by "99", the same as the largest age entry in the list.
            endAge = "99";
        }


        // Ab Ui bis = 250 or (Ui value)
        if (endHeight.equalsIgnoreCase(getResources().getString(R.string.bis))) {
            // Placeholder replaced by "250", one above the largest list entry of "249cm". It is a
            // bare number, while picked heights carry the "cm" suffix.
            endHeight = "250";
        }

        // Ab Ui bis = 250 or (Ui value)
        if (endWeight.equalsIgnoreCase(getResources().getString(R.string.bis))) {
            endWeight = "250";
        }


        // region code = "" if not selected
        if (region.equalsIgnoreCase(getResources().getString(R.string.keine_angabe))) {
            // equalsIgnoreCase against the placeholder resource; any "NNxxx" entry counts as a
            // chosen region.
            region = "";
            regionChosen = false;
        } else {
            regionChosen = true;
        }


        // hair code = "" if not selected
        if (hairColor.equalsIgnoreCase(getResources().getString(R.string.keine_angabe))) {
            hairColor = "";
            hairChosen = false;
        } else {
            hairChosen = true;
        }


        // eyeColor code = "" if not selected
        if (eyeColor.equalsIgnoreCase(getResources().getString(R.string.keine_angabe))) {
            eyeColor = "";
            eyeChosen = false;
        } else {
            eyeChosen = true;
        }


        // The bounds objects are built from the strings as they now stand: either mapped defaults
        // or the raw spinner text with units.
        searchActivityAgeParams mAge = new searchActivityAgeParams(startingAge, endAge);//age parameters
        searchActivityHeightParams mHeight = new searchActivityHeightParams(startingHeight, endHeight);//height parameters
        searchActivityWeightParams mWeight = new searchActivityWeightParams(startingWeight, endWeight);//weight parameters


        searchActivityParameters mSearchParameter;

        //user all parameter
        if (regionChosen && hairChosen && eyeChosen) {
            // Several overloads take Strings in different positions, so the argument order in each
            // branch must match that overload's declared order. The compiler cannot catch two
            // swapped String arguments. Example: region "12xxx", hair chosen and eye not chosen
            // take the second branch, which has no eye argument.
            mSearchParameter = new searchActivityParameters(myPostfachId, mAge, eyeColor, gender, hairColor, mHeight, region, mWeight);
        }

        //user region and hair
        else if (regionChosen && hairChosen) {
            mSearchParameter = new searchActivityParameters(myPostfachId, mAge, gender, hairColor, mHeight, region, mWeight);

        } else if (eyeChosen && hairChosen) {
            mSearchParameter = new searchActivityParameters(myPostfachId, gender, mAge, mHeight, mWeight, hairColor, eyeColor);

        } else if (regionChosen && eyeChosen) {
            mSearchParameter = new searchActivityParameters(myPostfachId, gender, mAge, mWeight, mHeight, region, eyeColor);

        } else if (regionChosen) {
            mSearchParameter = new searchActivityParameters(myPostfachId, gender, mAge, mWeight, mHeight, region);


        } else if (eyeChosen) {
            mSearchParameter = new searchActivityParameters(myPostfachId, gender, mAge, mHeight, mWeight, eyeColor);

        } else if (hairChosen) {
            mSearchParameter = new searchActivityParameters(myPostfachId, mAge, gender, mHeight, mWeight, hairColor);

        } else {
            // Reached when none of the three is chosen. The emptied strings are not passed here,
            // so only gender, age, height and weight go out.
            mSearchParameter = new searchActivityParameters(myPostfachId, mAge, gender, mHeight, mWeight);

        }


        // Wraps the stored user id with the parameters as the request body for
        // browseKarusselwithDetails.
        searchActivityData mSearchData = new searchActivityData(UserId, mSearchParameter);
        Service service = Client.getClient(this).create(Service.class);
        Call<JsonArray> call = service.browseKarusselwithDetails(mSearchData);
        // enqueue runs the request off the main thread; Retrofit on Android delivers both
        // callbacks on the main thread, so they may touch views and start activities.
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // The response array is passed on as a JSON string extra under "karusellUser". An
                // error status has no array and takes the failure path.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    // onFailure has already dismissed the HUD and shown the dialog, so returning
                    // here avoids a second dismiss and a null dereference below.
                    return;
                }
                hud.dismiss();
                // JsonArray.toString() serialises the whole array back to JSON text, which is what
                // the carousel receives.
                String karuselValue = response.body().toString();

                Intent myIntent = new Intent(menuSearchActivity.this, karussellActivity.class);
                // karussellActivity must read this same key; renaming it on one side only breaks
                // the hand-off.
                myIntent.putExtra("karusellUser", karuselValue);
                startActivity(myIntent);

            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                hud.dismiss();
                Log.d("Error", String.valueOf(t.getMessage()));
                // Not cancellable, so the dialog stays until OK is tapped. The OK handler does
                // nothing beyond closing it.
                AlertDialog.Builder builder = new AlertDialog.Builder(menuSearchActivity.this);
                builder.setMessage(R.string.error_message).setCancelable(
                        false).setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

    }

    //getUserMailboxbyNumber
    private void getUserMailNumber(String mailbox_id) {
        // The HUD is shared with set_parameters through the hud field, so starting this lookup
        // replaces any HUD still showing from a search.
        showHUD();
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // The user's own mailbox id goes along with the searched number; it is "null" as text when
        // never stored.
        String myMailboxId = sharedPreferences.getString("mailbox_id", "null");
        Service service = Client.getClient(this).create(Service.class);

        // Sends the typed number exactly as entered, without trimming or numeric checks.
        Call<userInformationforSearch> call = service.getMailboxID(mailbox_id, myMailboxId);
        call.enqueue(new Callback<userInformationforSearch>() {
            @Override
            public void onResponse(Call<userInformationforSearch> call, Response<userInformationforSearch> response) {
                // isSuccessful is true only for HTTP 2xx. Any other status skips the body and
                // shows the generic error dialog.
                if (response.isSuccessful()) {
                    hud.dismiss();

                    // HUD stoppen
                    userInformationforSearch userInfo = response.body();
                    // A mailbox object and its id must both be present to count as found; either
                    // one missing leads to the "not found" dialog.
                    if (userInfo.getMailbox() != null) {
                        if (userInfo.getMailbox().getId() != null) {
                            //get Mailbox id
                            AlertDialog.Builder builder = new AlertDialog.Builder(menuSearchActivity.this);
                            builder.setMessage("Postfach gefunden!.").setCancelable(
                                    false).setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // The id is read only when OK is tapped, from the
                                            // userInfo captured by this anonymous class.
                                            String targets = userInfo.getMailbox().getId();

                                            SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            // Written before the chat activity starts. Because
                                            // apply() updates the in-memory preferences at once,
                                            // inChatController can read "target_mid" immediately.
                                            editor.putString("target_mid", targets);
                                            editor.apply();


                                            //STARTING LIVE CHAT CONTROLLER
                                            Intent myIntent = new Intent(menuSearchActivity.this, inChatController.class);
                                            // Passes the typed mailbox number, while the resolved
                                            // id travels only through "target_mid".
                                            myIntent.putExtra("mailboxNumber", mailbox_id);
                                            startActivity(myIntent);
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            hud.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(menuSearchActivity.this);
                            builder.setMessage("Postfach existiert nicht!.").setCancelable(
                                    false).setPositiveButton(getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        hud.dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(menuSearchActivity.this);
                        builder.setMessage("Postfach existiert nicht!").setCancelable(
                                false).setPositiveButton(getResources().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                } else {
                    // Non-2xx branch: dialog plus a long Toast, both raised from the same
                    // callback.
                    hud.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(menuSearchActivity.this);
                    builder.setMessage("Es ist ein Feher aufgetreten, Bitte versuchen Sie es später nocheinmal.").setCancelable(
                            false).setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // error case
                    Toast.makeText(getApplicationContext(), "Postfach existiert nicht!",
                            Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<userInformationforSearch> call, Throwable t) {
                // Log error here since request failed
                Log.d("Error", String.valueOf(t.getMessage()));
                // Network or conversion failure. The HUD is dismissed first so the error dialog is
                // not covered by it.
                hud.dismiss();
                AlertDialog.Builder builder = new AlertDialog.Builder(menuSearchActivity.this);
                builder.setMessage(R.string.error_message).setCancelable(
                        false).setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                // error case
                Toast.makeText(getApplicationContext(), "Postfach existiert nicht!",
                        Toast.LENGTH_LONG).show();
            }
        });

    }


}
