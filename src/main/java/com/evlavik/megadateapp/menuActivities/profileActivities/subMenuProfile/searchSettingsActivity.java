/*
 * Lets the user choose search filters and saves them under SearchSettings_ keys in the private
 * "myPref" preferences. The filters are a gender toggle, ranges for age, height and weight, a
 * postal-code prefix, and hair and eye colour. onCreate builds the screen, init finds the views
 * and wires the toggle, and setSpinners fills every spinner and then reselects the values saved
 * last time. Pressing the save button makes onClick read each spinner's current text and pass it
 * to set_parameters. That method turns placeholder entries into sentinel values, works out a type
 * code from which optional filters were chosen, writes everything, and offers karussellActivity or
 * mainMenu in a dialog. The gender field is shared state: the toggle listener and the restore step
 * both write it, and the save path reads it.
 */
package com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityAgeParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityHeightParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityWeightParams;
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;

/**
 * Serves as the click listener for both of its buttons, so onClick tells them apart by view id.
 */
public class searchSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Range spinners hold a placeholder at position 0 (the von or bis string) followed by the
     * numeric entries, so a saved value is mapped back to a position by matching its text.
     */
    private Spinner startingAge;
    private Spinner endAge;
    private Spinner ort;
    private Spinner haircolor;
    private Spinner eyecolor;
    private Spinner startingHeight;
    private Spinner endHeight;
    private Spinner startingWeight;
    private Spinner endWeight;
    protected SipApplication application;
    /**
     * Gender code kept as a string: "0" for the toggle's left state, "1" for the right state, and
     * possibly "2" when an unset gender is restored from preferences.
     */
    private String gender;
    private JellyToggleButton jtb;
    /**
     * Raw spinner texts captured in onClick just before saving; they can still be the placeholder
     * strings at that point.
     */
    private String startingAgeText;
    private String endAgeText;
    private String regionText;
    private String hairColorText;
    private String eyeColorText;
    private String startingHeightText;
    private String endHeightText;
    private String startingWeightText;
    private String endWeightText;
    private Button searchSettings;
    private Button backToMenu;
    /**
     * Values read back from preferences in setSpinners; each is assigned only when the stored
     * value differs from its sentinel default.
     */
    private String sAge;
    private String eAge;
    private String plz;
    private String hair;
    private String eye;
    private String sHeight;
    private String eHeight;
    private String sWeight;
    private String eWeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchsettingsactivity);
        //initilization Sip
        application = (SipApplication) getApplicationContext();
        // The application context must be a SipApplication or the cast above throws
        // ClassCastException; this screen is then registered with it as the current activity.
        application.setmCurrentActivity(this);
        //save call screen number
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        // Stores 17 under callScreen in the same preferences file that holds the search settings.
        editor.putInt("callScreen", 17);
        editor.apply();


        // init has to run after setContentView because it looks up every view by id.
        init();

    }

    private void init() {
        // Default before the toggle listener is attached; setSpinners may overwrite it from saved
        // settings afterwards.
        gender = "0";
        startingAge = findViewById(R.id.startingAge);
        endAge = findViewById(R.id.endAge);
        ort = findViewById(R.id.ort);
        startingHeight = findViewById(R.id.startingHeight);
        endHeight = findViewById(R.id.endHeight);
        startingWeight = findViewById(R.id.startingWeight);
        endWeight = findViewById(R.id.endWeight);
        haircolor = findViewById(R.id.hair_color);
        eyecolor = findViewById(R.id.eye_color);
        backToMenu = findViewById(R.id.back_to_settings);
        searchSettings = findViewById(R.id.setSettings);
        searchSettings.setOnClickListener(this);
        backToMenu.setOnClickListener(this);
        jtb = findViewById(R.id.manorwoman);
        // Only the LEFT and RIGHT states change gender; any other state passed to the callback
        // leaves it as it was.
        jtb.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
            @Override
            public void onStateChange(float process, State state, JellyToggleButton jtb) {
                if (state.equals(State.LEFT)) {
                    gender = "0";
                }
                if (state.equals(State.RIGHT)) {
                    gender = "1";
                }
            }
        });

        // setSpinners needs jtb and every spinner already found, because it both fills the
        // spinners and restores the toggle.
        setSpinners();
    }

    /**
     * Builds one ArrayAdapter per spinner with a leading placeholder and attaches it, then
     * restores the saved choices. Restoring needs the filled adapters, because positions are
     * looked up with getPosition on each adapter.
     */
    private void setSpinners() {
        ArrayAdapter<String> startingAgeAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        // The placeholder takes position 0, so age 18 sits at position 1 and age 25 at position 8.
        startingAgeAdapter.add(getResources().getString(R.string.von));
        //startingAge
        for (int i = 18; i < 100; i++) {
            startingAgeAdapter.add("" + i);
        }
        startingAge.setAdapter(startingAgeAdapter);

        //endingAge
        ArrayAdapter<String> endAgeAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        endAgeAdapter.add(getResources().getString(R.string.bis));
        for (int i = 18; i < 100; i++) {
            endAgeAdapter.add("" + i);
        }
        endAge.setAdapter(endAgeAdapter);
        //ort
        ArrayAdapter<String> regionAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        regionAdapter.add(getResources().getString(R.string.keine_angabe));
        // The two nested digit loops add 100 entries, "00xxx" through "99xxx", after the
        // placeholder.
        for (int i = 0; i <= 9; i++) {
            for (int j = 0; j <= 9; j++) {
                regionAdapter.add("" + i + j + "xxx");
            }
        }
        ort.setAdapter(regionAdapter);

        //Starting Height
        ArrayAdapter<String> startingHeightAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        // Height items carry the unit, for example "180cm", as the weight items below do.
        startingHeightAdapter.add(getResources().getString(R.string.von));
        // Entries run from 100cm to 249cm, so no item reads 250cm; a stored end height of "250" is
        // the sentinel for the bis placeholder.
        for (int i = 100; i < 250; i++) {
            startingHeightAdapter.add("" + i + "cm");
        }
        startingHeight.setAdapter(startingHeightAdapter);
        //endingHeight
        ArrayAdapter<String> endHeightAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        endHeightAdapter.add(getResources().getString(R.string.bis));
        for (int i = 100; i < 250; i++) {
            endHeightAdapter.add("" + i + "cm");
        }
        endHeight.setAdapter(endHeightAdapter);
        //startingWeight
        ArrayAdapter<String> startingWeightAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        startingWeightAdapter.add(getResources().getString(R.string.von));
        // Weights run from 50kg to 249kg; a chosen entry is saved with its unit, for example
        // "72kg", and restored by matching that exact text.
        for (int i = 50; i < 250; i++) {
            startingWeightAdapter.add("" + i + "kg");
        }
        startingWeight.setAdapter(startingWeightAdapter);
        //endingWeight
        ArrayAdapter<String> endWeightAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        endWeightAdapter.add(getResources().getString(R.string.bis));
        for (int i = 50; i < 250; i++) {
            endWeightAdapter.add("" + i + "kg");
        }
        endWeight.setAdapter(endWeightAdapter);

        //hair
        ArrayAdapter<String> hairColorAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        // Saved hair and eye values are these resource texts, so restoring a choice depends on the
        // same strings being loaded when the screen is rebuilt.
        hairColorAdapter.add(getResources().getString(R.string.keine_angabe));
        hairColorAdapter.add(getResources().getString(R.string.blond));
        hairColorAdapter.add(getResources().getString(R.string.dunkelblond));
        hairColorAdapter.add(getResources().getString(R.string.rot));
        hairColorAdapter.add(getResources().getString(R.string.braun));
        hairColorAdapter.add(getResources().getString(R.string.schwarz));
        hairColorAdapter.add(getResources().getString(R.string.rot_braun));
        hairColorAdapter.add(getResources().getString(R.string.grau));
        haircolor.setAdapter(hairColorAdapter);

        //eyes
        ArrayAdapter<String> eyeColorAdapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item);
        eyeColorAdapter.add(getResources().getString(R.string.keine_angabe));
        eyeColorAdapter.add(getResources().getString(R.string.blau));
        eyeColorAdapter.add(getResources().getString(R.string.blau_grau));
        eyeColorAdapter.add(getResources().getString(R.string.braun));
        eyeColorAdapter.add(getResources().getString(R.string.grün));
        eyeColorAdapter.add(getResources().getString(R.string.grau));
        eyeColorAdapter.add(getResources().getString(R.string.schwarz));
        eyecolor.setAdapter(eyeColorAdapter);
        // Fill settings if exists
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        //gender
        if (!sharedPreferences.getString("SearchSettings_gender", "0").equals("0")) {
            gender = sharedPreferences.getString("SearchSettings_gender", "0");
            if (gender.equals("1")) {
                jtb.setChecked(true);
            }
        }
        //startingage
        if (!sharedPreferences.getString("SearchSettings_startingAge", "0").equals("0")) {
            sAge = sharedPreferences.getString("SearchSettings_startingAge", "0");
            int spinnerPosition = startingAgeAdapter.getPosition(sAge);
            startingAge.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //endingage
        if (!sharedPreferences.getString("SearchSettings_endAge", "99").equals("99")) {
            eAge = sharedPreferences.getString("SearchSettings_endAge", "99");
            int spinnerPosition = endAgeAdapter.getPosition(eAge);
            endAge.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //plz
        if (!sharedPreferences.getString("SearchSettings_region", "0").equals("0")) {
            plz = sharedPreferences.getString("SearchSettings_region", "0");
            int spinnerPosition = regionAdapter.getPosition(plz);
            ort.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //StartingHeight
        if (!sharedPreferences.getString("SearchSettings_startingHeight", "0").equals("0")) {
            sHeight = sharedPreferences.getString("SearchSettings_startingHeight", "0");
            int spinnerPosition = startingHeightAdapter.getPosition(sHeight);
            startingHeight.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //endingHeight
        if (!sharedPreferences.getString("SearchSettings_endHeight", "250").equals("250")) {
            eHeight = sharedPreferences.getString("SearchSettings_endHeight", "250");
            int spinnerPosition = endHeightAdapter.getPosition(eHeight);
            endHeight.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //starting weight
        if (!sharedPreferences.getString("SearchSettings_startingWeight", "0").equals("0")) {
            sWeight = sharedPreferences.getString("SearchSettings_startingWeight", "0");
            int spinnerPosition = startingWeightAdapter.getPosition(sWeight);
            startingWeight.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //endWeight
        if (!sharedPreferences.getString("SearchSettings_endWeight", "250").equals("250")) {
            eWeight = sharedPreferences.getString("SearchSettings_endWeight", "250");
            int spinnerPosition = endWeightAdapter.getPosition(eWeight);
            endWeight.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //hair
        if (!sharedPreferences.getString("SearchSettings_hair", "0").equals("0")) {
            hair = sharedPreferences.getString("SearchSettings_hair", "0");
            int spinnerPosition = hairColorAdapter.getPosition(hair);
            haircolor.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }
        //eye
        if (!sharedPreferences.getString("SearchSettings_eye", "0").equals("0")) {
            eye = sharedPreferences.getString("SearchSettings_eye", "0");
            int spinnerPosition = eyeColorAdapter.getPosition(eye);
            eyecolor.setSelection(spinnerPosition);
        } else {
            Log.d("menuProfile", "Spinner not setted before");
        }

    }

    /**
     * Normalises the raw spinner texts, saves them as the current search settings, and then shows
     * a dialog that cannot be dismissed without picking one of its two buttons. Placeholder values
     * are replaced only in the local parameters; the caller's fields keep the original texts.
     */
    private void set_parameters(String gender,
                                String startingAgeText,
                                String endAgeText,
                                String regionText,
                                String startingHeightText,
                                String endHeightText,
                                String startingWeightText,
                                String endWeightText,
                                String hairText,
                                String eyeText) {
        Boolean regionChecked = false;
        Boolean hairChecked = false;
        Boolean eyeChecked = false;
        String currentuserID = "";
        String mailbox_ID = "";
        //UserID
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        currentuserID = sharedPreferences.getString("userID", "null");
        mailbox_ID = sharedPreferences.getString("mailbox_id", "null");
        String startAge = "";
        String endAge = "99";
        String startHeight = "";
        String endheight = "250";
        String startWeight = "";
        String endWeight = "250";
        //gender
        if (gender.equalsIgnoreCase("0")) {
            gender = "2";
        }
        //Starting age
        if (startingAgeText.equalsIgnoreCase(getResources().getString(R.string.von))) {
            startingAgeText = "0";
        }
        startAge = startingAgeText;
        //StartingHeight
        if (startingHeightText.equalsIgnoreCase(getResources().getString(R.string.von))) {
            startingHeightText = "0";
        }
        startHeight = startingHeightText;
        //StartingWeight
        if (startingWeightText.equalsIgnoreCase(getResources().getString(R.string.von))) {
            startingWeightText = "0";
        }
        startWeight = startingWeightText;
        //endingage
        if (endAgeText.equalsIgnoreCase(getResources().getString(R.string.bis))) {
            endAgeText = "99";
        }
        endAge = endAgeText;
        //EndingHeight
        if (endHeightText.equalsIgnoreCase(getResources().getString(R.string.bis))) {
            endHeightText = "250";
        }
        endheight = endHeightText;
        //EndingWeight
        if (endWeightText.equalsIgnoreCase(getResources().getString(R.string.bis))) {
            endWeightText = "250";
        }
        endWeight = endWeightText;
        //plz
        if (regionText.equalsIgnoreCase(getResources().getString(R.string.keine_angabe))) {
            regionText = "";
            regionChecked = false;
        } else {
            regionChecked = true;
        }
        //hair
        if (hairText.equalsIgnoreCase(getResources().getString(R.string.keine_angabe))) {
            hairText = "";
            hairChecked = false;
        } else {
            hairChecked = true;
        }
        //eye
        if (eyeText.equalsIgnoreCase(getResources().getString(R.string.keine_angabe))) {
            eyeText = "";
            eyeChecked = false;
        } else {
            eyeChecked = true;
        }
        int type = 0;
        searchActivityAgeParams nowAge = new searchActivityAgeParams(startingAgeText, endAgeText);
        searchActivityHeightParams height = new searchActivityHeightParams(startingHeightText, endHeightText);
        searchActivityWeightParams nowWeight = new searchActivityWeightParams(startingWeightText, endWeightText);

        // Each of the eight combinations of the three flags gets its own code. For example, region
        // and eye chosen without hair fail the first three tests and yield 4, and choosing none of
        // them yields 8.
        if (regionChecked && hairChecked && eyeChecked) {
            type = 1;
        } else if (regionChecked && hairChecked) {
            type = 2;
        } else if (eyeChecked && hairChecked) {
            type = 3;
        } else if (regionChecked && eyeChecked) {
            type = 4;
        } else if (regionChecked) {
            type = 5;
        } else if (eyeChecked) {
            type = 6;
        } else if (hairChecked) {
            type = 7;
        } else {
            type = 8;
        }

        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        // The type code and the gender and range values are written every time; only region, hair
        // and eye depend on the type.
        editor.putInt("SearchSettings_type", type);
        editor.putString("SearchSettings_gender", gender);
        editor.putString("SearchSettings_startingAge", startAge);
        editor.putString("SearchSettings_endAge", endAge);
        editor.putString("SearchSettings_startingHeight", startHeight);
        editor.putString("SearchSettings_endHeight", endheight);
        editor.putString("SearchSettings_startingWeight", startWeight);
        editor.putString("SearchSettings_endWeight", endWeight);
        // Region, hair and eye are first reset to "0", so a filter cleared since the last save
        // loses its old value. The switch then overwrites only the ones the type code includes,
        // and type 8 has no case, so all three stay "0".
        editor.putString("SearchSettings_region", "0");
        editor.putString("SearchSettings_hair", "0");
        editor.putString("SearchSettings_eye", "0");

        switch (type) {
            case 1:
                editor.putString("SearchSettings_region", regionText);
                editor.putString("SearchSettings_hair", hairText);
                editor.putString("SearchSettings_eye", eyeText);
                break;
            case 2:
                editor.putString("SearchSettings_region", regionText);
                editor.putString("SearchSettings_hair", hairText);
                break;
            case 3:
                editor.putString("SearchSettings_eye", eyeText);
                editor.putString("SearchSettings_hair", hairText);
                break;
            case 4:
                editor.putString("SearchSettings_region", regionText);
                editor.putString("SearchSettings_eye", eyeText);
                break;
            case 5:
                editor.putString("SearchSettings_region", regionText);
                break;
            case 6:
                editor.putString("SearchSettings_eye", eyeText);
                break;
            case 7:
                editor.putString("SearchSettings_hair", hairText);
                break;
        }
        // apply updates the in-memory preferences at once, so an activity started from the dialog
        // reads the new values even before the disk write completes.
        editor.apply();
        // setCancelable(false) forces a choice between the two buttons, and neither button calls
        // finish on this activity.
        new AlertDialog.Builder(this)
                .setTitle("Sucheinstellungen erfolgreich gespeichert.")
                .setMessage("Möchten Sie direkt ins Karussell ?")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startKarussell();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.main), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(searchSettingsActivity.this, mainMenu.class);
                        startActivity(i);
                    }
                })
                .show();
    }

    /**
     * Starts karussellActivity with a plain intent; the dialog's positive button calls it after
     * the settings have been saved.
     */
    public void startKarussell() {
        Intent i = new Intent(this, karussellActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // Both buttons were registered with this listener in init, and any other view id falls
        // through to default.
        switch (v.getId()) {
            case R.id.back_to_settings:
                //back to settings
                Intent i = new Intent(searchSettingsActivity.this, einstellungen.class);
                startActivity(i);
                break;
            // The save path copies each spinner's current text into its field and passes all of
            // them, together with gender, to set_parameters. Every adapter holds at least its
            // placeholder, so getSelectedItem has an item to return here.
            case R.id.setSettings:
                //start search settings
                //getting parameters
                //starting age
                startingAgeText = startingAge.getSelectedItem().toString();
                //ending age
                endAgeText = endAge.getSelectedItem().toString();
                //region
                regionText = ort.getSelectedItem().toString();
                //starting height
                startingHeightText = startingHeight.getSelectedItem().toString();
                //ending height
                endHeightText = endHeight.getSelectedItem().toString();
                //starting weight
                startingWeightText = startingWeight.getSelectedItem().toString();
                //ending weight
                endWeightText = endWeight.getSelectedItem().toString();
                //hair color
                hairColorText = haircolor.getSelectedItem().toString();
                //eye color
                eyeColorText = eyecolor.getSelectedItem().toString();
                // gender is the field value at the moment of the click, set either by the toggle
                // listener or by the restore step in setSpinners.
                set_parameters(gender,
                        startingAgeText,
                        endAgeText,
                        regionText,
                        startingHeightText,
                        endHeightText,
                        startingWeightText,
                        endWeightText,
                        hairColorText,
                        eyeColorText);
                break;
            default:
                break;
        }
    }
}
