/*
 * Runs a swipe carousel of member cards: it fills an in-memory list of member JSON objects, adds
 * one picture card per member to a SwipePlaceHolderView, and shows the current member's profile
 * fields next to the cards. The list comes from the cached last search response after a return
 * from chat, from a JSON extra in the launching intent, or from a new search built from the saved
 * search settings, and each search response is cached in preferences. A new position given to
 * setCurrentPosition reaches setUser. setUser either updates a card and the profile texts or, past
 * the last loaded member, parks the position while loadMoreUsers and newInitComp page in more
 * members. The buttons download and play the shown member's intro, open the chat with that member,
 * return to the main menu, or send a report through an action sheet. The state they share is the
 * member list with its loaded count, the current and pending positions, the loading flag and one
 * MediaPlayer.
 */
package com.evlavik.megadateapp.karussellActivity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baoyz.actionsheet.ActionSheet;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.reportUser;
import com.evlavik.megadateapp.model.reportUserResponse;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityAgeParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityData;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityHeightParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityParameters;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityWeightParams;
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.evlavik.megadateapp.tutorial.swipeTutorial;
import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Serves as the click listener for every button on the screen and as the listener of the report
 * action sheet.
 */
public class karussellActivity extends AppCompatActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * Index into user of the shown member, or -1 until the first position arrives. getTarget_mid
     * reads -1 as member 0, and getCurrentPosition turns it into 0 on its first call.
     */
    public int currentUserPosition = -1;
    // The member a swipe reached past the last loaded card; -1 when none waits for the next page.
    private int pendingPosition = -1;
    // True while a loadMoreUsers request is on its way, so a swipe does not ask for the page again.
    private boolean loadingMore = false;
    public int currentPicturePosition = 0;
    private static final String TAG = "Karussell";
    private SwipePlaceHolderView mSwipeView;
    private Context mContext;
    private Button btnIntro;
    private Button playingButton, endShowPlaying;
    public String user_id;
    public String mailbox_id;
    private LinearLayout ll;
    /**
     * Play/pause toggle. Its tag holds 1 while the intro counts as running and 2 after the member
     * paused it.
     */
    private ImageButton showPlaying;
    public searchActivityParameters searchActivityParameters;
    /**
     * The only player for the downloaded intro. It is null until a download succeeds and again
     * after stopAllAudio, and getIntro downloads only while it is null.
     */
    private MediaPlayer mpintro;
    /**
     * Last id read by getTarget_mid; it is read again before each chat start or report.
     */
    private String target_mid;
    /**
     * Number of leading entries of user that already have a card. newInitComp and reinitComp start
     * adding cards at this index.
     */
    public int loaded_user;

    private String nick;
    /**
     * Member objects in the order their cards were added. setKarussell and setKarussellfromChat
     * replace the list, and each search page is appended to its end.
     */
    private ArrayList<JSONObject> user = new ArrayList<>();
    protected SipApplication application;

    private FrameLayout frameLayout;

    /**
     * Both storage requests use this one code, so onRequestPermissionsResult cannot tell their
     * answers apart.
     */
    public static final int PERMISSION_REQUEST_CODE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.karussell);
        mSwipeView = findViewById(R.id.swipeView);
        mContext = this;
        // Up to two cards are laid out at once. setUser writes to resolver 0 or 1, and it waits
        // for more members while fewer than two resolvers exist.
        mSwipeView.getBuilder()
                .setDisplayViewCount(2)
                .setSwipeDecor(new SwipeDecor()
                        .setPaddingTop(20)
                        .setRelativeScale(0.01f));

        // initKarussell runs before the buttons are bound. On the intent and chat paths it calls
        // setUser right away, which works because setUser looks up its TextViews itself. initView
        // still runs after the tutorial branch has called finish().
        initKarussell();
        initView();
    }

    /**
     * Returns the mailbox_id of the shown user, or of user 0 before any swipe (position -1).
     * Returns null while the position waits for its page past the loaded members, and an empty
     * string when the list is empty before any swipe or the entry lacks the key.
     */
    public String getTarget_mid() {
        String targetMid = "";

        // A position past the loaded members exists only while setUser waits for the next page.
        // Callers get null here and skip the intro or report, or show an error instead of opening
        // the chat.
        if (currentUserPosition >= user.size())
            return null;
        if (user.size() > 0) {
            try {
                if (currentUserPosition < 0)
                    targetMid = user.get(0).get("mailbox_id").toString();
                else
                    targetMid = user.get(currentUserPosition).get("mailbox_id").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return targetMid;
    }

    /**
     * Binds every button to onClick and keeps the views that the playback controls show and hide.
     */
    public void initView() {
        this.btnIntro = findViewById(R.id.introKarussel);
        this.btnIntro.setOnClickListener(this);
        Button btnMessage = findViewById(R.id.messageKarussel);
        btnMessage.setOnClickListener(this);
        Button btnMainMenu = findViewById(R.id.back_to_main_menu_from_karussel);
        btnMainMenu.setOnClickListener(this);
        Button btnOptions = findViewById(R.id.settings);
        btnOptions.setOnClickListener(this);

        this.endShowPlaying = findViewById(R.id.endShowPlaying);
        this.endShowPlaying.setOnClickListener(this);

        this.showPlaying = findViewById(R.id.playing_view);
        // Tag 1 is the starting state, which onClick reads as playing.
        this.showPlaying.setTag(1);
        this.showPlaying.setOnClickListener(this);
        this.frameLayout = findViewById(R.id.karussellView);
        this.ll = findViewById(R.id.showPlayingLayout);
        // After the intent or chat path this is member 0's id, because those paths filled the list
        // synchronously. After a search it is "", because the list is still empty until the
        // callback runs.
        target_mid = getTarget_mid();
    }

    /**
     * Chooses where the member list comes from. A member who has not seen the swipe tutorial is
     * sent there first with this intent's extras.
     */
    public void initKarussell() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor e = sharedPreferences.edit();
        e.putInt("callScreen", 2);
        e.apply();

        // getApplicationContext is cast to SipApplication, so the app must run with that
        // application class or this line throws ClassCastException.
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        Boolean status = sharedPreferences.getBoolean("from_inChat", false);
        // firstKarussell defaults to false, so the tutorial branch is taken until that key holds
        // true.
        Boolean tutorial = sharedPreferences.getBoolean("firstKarussell", false);

        if (!tutorial) {
            Intent intent1 = new Intent(karussellActivity.this, swipeTutorial.class);
            intent1.putExtras(getIntent());   // search results go on through the tutorial
            intent1.putExtra("tutorial", "karussell");
            startActivity(intent1);
            // finish() closes the screen, but onCreate still continues into initView after this
            // method returns.
            finish();
        } else {
            // Adds one to the daily counter, and the first setUser of a non-empty load takes one
            // off again for a free member. For example, 50 becomes 51 here and is back to 50 once
            // member 0 is shown.
            int counter = sharedPreferences.getInt("counter", 50);
            int cCounter = counter + 1;
            SharedPreferences.Editor e1 = sharedPreferences.edit();
            e1.putInt("counter", cCounter);
            e1.apply();

            JSONArray jsonArray = new JSONArray();
            Intent intent = getIntent();
            // A return from chat wins over any intent extra and rebuilds the carousel from the
            // cached last search response.
            if (status) {
                SharedPreferences.Editor e2 = sharedPreferences.edit();
                // The flag is cleared at once, so the next normal launch does not reuse the cache.
                e2.putBoolean("from_inChat", false);
                e2.apply();

                try {
                    // With no cache, the default text "null" is not a JSON array. The parse
                    // throws, the empty array stays, and reinitComp shows the no-user dialog.
                    String userResponse = sharedPreferences.getString("Karussell_user", "null");
                    jsonArray = new JSONArray(userResponse);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                setKarussellfromChat(jsonArray);
            } else if (intent.hasExtra("karusellUser")) {
                try {
                    String userResponse = intent.getStringExtra("karusellUser");
                    jsonArray = new JSONArray(userResponse);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                setKarussell(jsonArray);
            } else {
                // No list was handed in, so a search is built from the stored settings.
                karussell();
            }
        }
    }

    /**
     * Replaces the list with the array's objects. A non-object entry throws, which ends the copy
     * at that index and keeps the entries before it.
     */
    private void setKarussell(JSONArray jsonArray) {
        JSONObject jsonObject;

        try {
            user = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                user.add(jsonObject);
            }
        } catch (Exception ex) {
            Log.i("Json Convert exception:", ex.toString());
        }
        initComp();
    }

    /**
     * Same copy as setKarussell, but it ends in reinitComp, whose card loop starts at loaded_user
     * instead of 0.
     */
    private void setKarussellfromChat(JSONArray jsonArray) {
        JSONObject jsonObject;

        try {
            user = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                user.add(jsonObject);
            }
        } catch (Exception ex) {
            Log.i("Json Convert exception:", ex.toString());
        }
        reinitComp();
    }

    /**
     * Builds the search from the saved settings. Unset ranges default to age 0 to 99 and height
     * and weight 0 to 250, and gender defaults to "2".
     */
    private void karussell() {
        SharedPreferences karussell = this.getSharedPreferences("myPref", MODE_PRIVATE);
        // user_id and searchActivityParameters are stored in fields so loadMoreUsers can send the
        // same search again.
        user_id = karussell.getString("userID", "null");
        mailbox_id = karussell.getString("mailbox_id", "null");
        int type = karussell.getInt("SearchSettings_type", 0);
        String startingAge = karussell.getString("SearchSettings_startingAge", "0");
        String startingHeight = karussell.getString("SearchSettings_startingHeight", "0");
        String startingWeight = karussell.getString("SearchSettings_startingWeight", "0");
        String endAge = karussell.getString("SearchSettings_endAge", "99");
        String endHeight = karussell.getString("SearchSettings_endHeight", "250");
        String endWeight = karussell.getString("SearchSettings_endWeight", "250");
        String gender = karussell.getString("SearchSettings_gender", "2");
        searchActivityAgeParams searchActivityAgeParams = new searchActivityAgeParams(startingAge, endAge);
        searchActivityHeightParams searchActivityHeightParams = new searchActivityHeightParams(startingHeight, endHeight);
        searchActivityWeightParams searchActivityWeightParams = new searchActivityWeightParams(startingWeight, endWeight);
        String region, hair, eye;
        // The type picks the optional filters: 1 region, hair and eye; 2 region and hair; 3 hair
        // and eye; 4 region and eye; 5 region; 6 eye; 7 hair; any other value, including the
        // default 0, none. Several constructor overloads differ only in where the height and
        // weight objects sit (types 3 and 4, 5 and 6), so the argument order selects the overload
        // and must stay as written.
        if (type == 1) {
            region = karussell.getString("SearchSettings_region", "0");
            hair = karussell.getString("SearchSettings_hair", "0");
            eye = karussell.getString("SearchSettings_eye", "0");
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, searchActivityAgeParams, eye, gender, hair, searchActivityHeightParams, region, searchActivityWeightParams);
        } else if (type == 2) {
            region = karussell.getString("SearchSettings_region", "0");
            hair = karussell.getString("SearchSettings_hair", "0");
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, searchActivityAgeParams, gender, hair, searchActivityHeightParams, region, searchActivityWeightParams);
        } else if (type == 3) {
            hair = karussell.getString("SearchSettings_hair", "0");
            eye = karussell.getString("SearchSettings_eye", "0");
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, gender, searchActivityAgeParams, searchActivityHeightParams, searchActivityWeightParams, hair, eye);
        } else if (type == 4) {
            region = karussell.getString("SearchSettings_region", "0");
            eye = karussell.getString("SearchSettings_eye", "0");
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, gender, searchActivityAgeParams, searchActivityWeightParams, searchActivityHeightParams, region, eye);
        } else if (type == 5) {
            region = karussell.getString("SearchSettings_region", "0");
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, gender, searchActivityAgeParams, searchActivityWeightParams, searchActivityHeightParams, region);
        } else if (type == 6) {
            eye = karussell.getString("SearchSettings_eye", "0");
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, gender, searchActivityAgeParams, searchActivityHeightParams, searchActivityWeightParams, eye);
        } else if (type == 7) {
            hair = karussell.getString("SearchSettings_hair", "0");
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, searchActivityAgeParams, gender, searchActivityHeightParams, searchActivityWeightParams, hair);
        } else {
            this.searchActivityParameters = new searchActivityParameters(this.mailbox_id, searchActivityAgeParams, gender, searchActivityHeightParams, searchActivityWeightParams);
        }
        this.browseKarussell(this.user_id, this.searchActivityParameters);
    }

    private void browseKarussell(String user_id, searchActivityParameters searchActivityParameters) {
        searchActivityData searchActivityData = new searchActivityData(user_id, searchActivityParameters);
        Service service = Client.getClient(karussellActivity.this).create(Service.class);
        Call<JsonArray> call = service.browseKarusselwithDetails(searchActivityData);

        // The request runs asynchronously, and the callback fills the list and builds the cards on
        // its answer.
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray = response.body();
                    // The Gson array is turned back into text so that it can be cached and also
                    // parsed into org.json objects, which is the type the rest of the class reads.
                    String karussellResponse = new Gson().toJson(jsonArray);

                    SharedPreferences sharedPreferences = karussellActivity.this.getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor e = sharedPreferences.edit();
                    // initKarussell reloads this key after a return from chat. Each later page
                    // from loadMoreUsers overwrites it, so it holds only the newest page.
                    e.putString("Karussell_user", karussellResponse);
                    e.apply();
                    JSONArray jsonArray1;
                    JSONObject jsonObject;

                    try {
                        jsonArray1 = new JSONArray(karussellResponse);
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            jsonObject = jsonArray1.getJSONObject(i);
                            // Entries are appended rather than replacing the list. On a new
                            // activity the list is empty, so it ends up holding exactly this
                            // result.
                            user.add(jsonObject);
                        }
                    } catch (Exception e1) {
                        Log.i("Json Convert exception:", e1.toString());
                    }
                    // If the parse failed or the result was empty, initComp shows the no-user
                    // dialog.
                    initComp();
                } else {
                    // A non-2xx answer goes through the same error dialog as a network failure.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // The search failed: the screen has no members to show, so it says so.
                new AlertDialog.Builder(karussellActivity.this)
                        .setMessage(R.string.error_message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).show();
            }
        });
    }

    private void loadMoreUser() {
        searchActivityData searchActivityData = new searchActivityData(user_id, searchActivityParameters);
        Service service = Client.getClient(karussellActivity.this).create(Service.class);
        Call<JsonArray> call = service.browseKarusselwithDetails(searchActivityData);

        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()) {
                    JsonArray jsonArray = new JsonArray();
                    jsonArray = response.body();
                    String karussellResponse = new Gson().toJson(jsonArray);

                    SharedPreferences sharedPreferences = karussellActivity.this.getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor e = sharedPreferences.edit();
                    e.putString("Karussell_user", karussellResponse);
                    e.apply();
                    JSONArray jsonArray1;
                    JSONObject jsonObject;

                    try {
                        jsonArray1 = new JSONArray(karussellResponse);
                        for (int i = 0; i < jsonArray1.length(); i++) {
                            jsonObject = jsonArray1.getJSONObject(i);
                            user.add(jsonObject);
                        }
                    } catch (Exception e1) {
                        Log.i("Json Convert exception:", e1.toString());
                    }
                    newInitComp();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
            }
        });
    }

    /**
     * Adds a card for every member starting at index 0, so it must run only while the swipe view
     * holds none of these cards, or cards would repeat.
     */
    private void initComp() {
        if (user.size() > 0) {
            String mid = "";
            for (int i = 0; i < user.size(); i++) {
                try {
                    mid = user.get(i).get("mailbox_id").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A member without mailbox_id still gets a card with an empty id, so every
                    // list entry has one card.
                    mid = "";
                }
                mSwipeView.addView(new pictureActivity(mContext, mid, mSwipeView));
            }
            loaded_user = user.size();
            // Member 0 is shown, and currentUserPosition stays -1 until the first new position
            // arrives.
            setUser(99999);
        } else {
            // The OK button opens mainMenu without finishing this activity.
            new AlertDialog.Builder(karussellActivity.this)
                    .setMessage(getResources().getString(R.string.no_user_found))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(karussellActivity.this, mainMenu.class);
                            startActivity(intent);
                        }
                    }).show();
        }

    }

    /**
     * Adds cards only for users from loaded_user onward, so an appended page does not repeat
     * existing cards. The shown user stays as the swipe's setUser left it, unless a swipe went past
     * the last card: then the member it reached is shown now, or the no-user dialog when the page
     * brought none.
     */
    private void newInitComp() {
        // Worked example: ten members have cards, and a swipe to index 10 sets pendingPosition to
        // 10. A page of 8 makes size 18, which is greater than 10, so cards 10 to 17 are added,
        // loaded_user becomes 18, and setUser(10) shows member 10. A page of 0 leaves size 10,
        // which is not greater than 10, so the dialog shows and pendingPosition stays 10.
        if (user.size() > Math.max(pendingPosition, 0)) {
            String mailbox_id = "";
            // Starting at loaded_user skips members that already have cards. Entries from a page
            // that failed the check above get their cards here on the next successful page.
            for (int i = loaded_user; i < user.size(); i++) {
                try {
                    mailbox_id = user.get(i).get("mailbox_id").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mailbox_id = "";
                }
                mSwipeView.addView(new pictureActivity(mContext, mailbox_id, mSwipeView));
            }
            loaded_user = user.size();
            if (pendingPosition >= 0) {
                // arrived is true for this call, so setUser fills resolver 0 and clears
                // pendingPosition.
                setUser(pendingPosition);
            }
        } else {
            new AlertDialog.Builder(karussellActivity.this)
                    .setMessage(getResources().getString(R.string.no_user_found))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(karussellActivity.this, mainMenu.class);
                            startActivity(intent);
                        }
                    }).show();
        }
    }

    /**
     * Works like initComp, but the card loop starts at loaded_user, which is 0 on a new activity.
     * When the list is not empty it always ends by showing member 0.
     */
    private void reinitComp() {
        if (user.size() > 0) {
            String mailbox_id = "";
            for (int i = loaded_user; i < user.size(); i++) {
                try {
                    mailbox_id = user.get(i).get("mailbox_id").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mailbox_id = "";
                }
                mSwipeView.addView(new pictureActivity(mContext, mailbox_id, mSwipeView));
            }
            loaded_user = user.size();
            setUser(99999);
        } else {
            new AlertDialog.Builder(karussellActivity.this)
                    .setMessage(getResources().getString(R.string.no_user_found))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(karussellActivity.this, mainMenu.class);
                            startActivity(intent);
                        }
                    }).show();
        }
    }


    /**
     * Takes a new member index, counts the call in currentPicturePosition and shows that member.
     * currentUserPosition changes even when setUser only parks the index as pending, which is why
     * getTarget_mid then returns null.
     */
    public void setCurrentPosition(int position) {
        currentUserPosition = position;
        currentPicturePosition++;
        setUser(currentUserPosition);
    }

    /**
     * The first call while no position is set moves currentUserPosition to 0 and still returns -1.
     * For example, -1 returns -1 and leaves 0 behind, so the next call returns 0.
     */
    public int getCurrentPosition() {
        if (currentUserPosition == -1) {
            currentUserPosition = 0;
            return (currentUserPosition - 1);
        } else
            return currentUserPosition;
    }

    /**
     * Shows the profile for a user index and points one card at that user's picture. The value
     * 99999 marks the first fill after a load: it shows user 0 on resolver 0. A member that waited
     * for its page shows on resolver 0 too. Any other value shows that user on resolver 1.
     */
    public void setUser(int position) {
        JSONObject userObject;
        String mid = "";
        // Read once, and the count decides both the waiting case below and whether to fetch ahead.
        List<Object> resolver = mSwipeView.getAllResolvers();
        // arrived marks the call newInitComp makes once the member that was waited for has loaded.
        boolean arrived = position == pendingPosition;
        if (position != 99999 && !arrived && (position >= user.size() || resolver.size() < 2)) {
            // Swiped past the last loaded card: the next page brings the member and newInitComp
            // shows it on the top card.
            pendingPosition = position;
            // Only one page request runs at a time. A further swipe past the end only moves
            // pendingPosition forward, and the running request's newInitComp then checks for that
            // later index.
            if (!loadingMore) new loadMoreUsers().execute();
            // Returning here skips the counter, so waiting for a page costs a free member nothing.
            return;
        }
        pendingPosition = -1;

        // As swipeActivity's pages do: each member shown uses one of a free member's daily
        // profiles, and at 0 the member goes back to mainMenu. Paying members stay at 50.
        SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
        // Example: a free member at 3 drops to 2. From 1 the next member brings the counter to
        // exactly 0, which starts mainMenu while this method still goes on to update the card and
        // texts.
        if (settings.getString("abo_type", "0").equals("0")) {
            int counter = settings.getInt("counter", 50) - 1;
            settings.edit().putInt("counter", counter).apply();
            if (counter == 0) {
                startActivity(new Intent(karussellActivity.this, mainMenu.class));
            }
        } else {
            settings.edit().putInt("counter", 50).apply();
        }

        // 99999 maps to member 0.
        if (position != 99999)
            userObject = user.get(position);
        else
            userObject = user.get(0);

        try {
            // A missing id leaves mid empty, and the card is still pointed at that empty id.
            mid = userObject.get("mailbox_id").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pictureActivity act;
        if (position == 99999 || arrived) {
            act = (pictureActivity) resolver.get(0);
        } else {
            // When the swipe view holds five or fewer resolvers, another page is requested in the
            // background before this card is updated, unless one is already on its way. The new
            // page is appended to user, and newInitComp adds cards only for the new entries.
            if (resolver.size() <= 5 && !loadingMore) {
                // execute runs onPreExecute before it returns, so loadingMore is already true for
                // the next swipe and no second request starts.
                loadMoreUsers task = new loadMoreUsers();
                task.execute();
                act = (pictureActivity) resolver.get(1);
            } else {
                act = (pictureActivity) resolver.get(1);
            }
        }

        // The chosen card is pointed at this member's id.
        act.changeImage(mid);

        // The profile texts change only when mailbox_id is present and not JSON null. Otherwise
        // they keep the previous member's values.
        if (!userObject.isNull("mailbox_id")) {
            ArrayList<String> valueArrayList = new ArrayList<>();
            valueArrayList.clear();
            ArrayList<String> nameArrayList = new ArrayList<>();
            nameArrayList.clear();

            // Labels are added in the same order as the values below: eye, hair, weight, height,
            // region, age, nickname. Entry i of one list belongs with entry i of the other.
            nameArrayList.add(getResources().getString(R.string.eyecolour));
            nameArrayList.add(getResources().getString(R.string.haircolour));
            nameArrayList.add(getResources().getString(R.string.mass));
            nameArrayList.add(getResources().getString(R.string.height));
            nameArrayList.add(getResources().getString(R.string.region));
            nameArrayList.add(getResources().getString(R.string.age));
            nameArrayList.add(getResources().getString(R.string.nickname) + ":");

            String mailbox = "";
            try {
                // Each field shows "-" when it is absent, JSON null or an empty string.
                if (userObject.isNull("eye_color") == false) {
                    String value = userObject.getString("eye_color");
                    if (value.equalsIgnoreCase("")) {
                        value = "-";
                    }
                    valueArrayList.add(value);
                } else {
                    valueArrayList.add("-");
                }


                if (userObject.isNull("hair_color") == false) {

                    String value = userObject.getString("hair_color");
                    if (value.equalsIgnoreCase("")) {
                        value = "-";
                    }
                    valueArrayList.add(value);
                } else {
                    valueArrayList.add("-");
                }

                if (userObject.isNull("weight") == false) {
                    String value = userObject.getString("weight");
                    if (value.equalsIgnoreCase("")) {
                        value = "-";
                    }
                    valueArrayList.add(value);
                } else {
                    valueArrayList.add("-");
                }

                if (userObject.isNull("height") == false) {
                    String value = userObject.getString("height");
                    if (value.equalsIgnoreCase("")) {
                        value = "-";
                    }
                    valueArrayList.add(value);
                } else {
                    valueArrayList.add("-");
                }

                if (userObject.isNull("region") == false) {
                    String value = userObject.getString("region");
                    if (value.equalsIgnoreCase("")) {
                        value = "-";
                    }
                    valueArrayList.add(value);
                } else {
                    valueArrayList.add("-");
                }

                if (userObject.isNull("age") == false) {
                    String value = userObject.getString("age");
                    if (value.equalsIgnoreCase("")) {
                        value = "-";
                    }
                    valueArrayList.add(value);
                } else {
                    valueArrayList.add("-");
                }

                if (userObject.isNull("nickname") == false) {
                    String value = userObject.getString("nickname");
                    if (value.equalsIgnoreCase("")) {
                        value = "-";
                    }
                    valueArrayList.add(value);
                } else {
                    valueArrayList.add("-");
                }

                // With no mailbox, the mailbox line shows its label followed by nothing.
                if (!userObject.isNull("mailbox")) {
                    mailbox = userObject.getString("mailbox");
                }

                String contact_id = "";
                if (!userObject.isNull("contact_id")) {
                    contact_id = userObject.getString("contact_id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            TextView karussellNickname = findViewById(R.id.karussellNickname);
            TextView karussellAge = findViewById(R.id.karussellAge);
            TextView karussellRegion = findViewById(R.id.karussellRegion);
            TextView karussellHeight = findViewById(R.id.karussellHeight);
            TextView karussellWeight = findViewById(R.id.karussellWeight);
            TextView karussellHair = findViewById(R.id.karussellHair);
            TextView karussellEye = findViewById(R.id.karussellEye);

            TextView karussellMailbox = findViewById(R.id.karussellMailbox);
            String mailboxnummer = getResources().getString(R.string.mailboxnummer);
            karussellMailbox.setText(mailboxnummer + ": " + mailbox);

            // The index picks the TextView. Only as many fields are written as values were
            // collected in the try block, and any others keep their old text.
            for (int i = 0; i < valueArrayList.size(); i++) {
                if (i == 0) {
                    karussellEye.setText(nameArrayList.get(i) + " " + valueArrayList.get(i));
                } else if (i == 1) {
                    karussellHair.setText(nameArrayList.get(i) + " " + valueArrayList.get(i));
                } else if (i == 2) {
                    karussellWeight.setText(nameArrayList.get(i) + " " + valueArrayList.get(i));
                } else if (i == 3) {
                    karussellHeight.setText(nameArrayList.get(i) + " " + valueArrayList.get(i));
                } else if (i == 4) {
                    karussellRegion.setText(nameArrayList.get(i) + " " + valueArrayList.get(i));
                } else if (i == 5) {
                    karussellAge.setText(nameArrayList.get(i) + " " + valueArrayList.get(i));
                } else if (i == 6) {
                    karussellNickname.setText(nameArrayList.get(i) + " " + valueArrayList.get(i));
                }
            }
        }
    }

    /**
     * Routes every button on the screen by its view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        SharedPreferences karussell = this.getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = karussell.edit();
        switch (id) {
            case R.id.introKarussel:
                Log.i(TAG, "Intro");
                // Without both storage permissions this tap only asks for them, and the member
                // must tap again after granting.
                if (checkPermission()) {
                    String mailbox_id = getTarget_mid();
                    // null means the shown member is still waiting for its page, so nothing plays.
                    if (mailbox_id != null) {
                        getIntro(mailbox_id);
                    }
                }
                break;
            case R.id.messageKarussel:
                intent = new Intent(this, inChatController.class);
                // Read again at tap time, so the chat opens with the member shown now.
                target_mid = getTarget_mid();

                if (nick != null) {
                    editor.putString("nickname", nick);
                    editor.apply();
                }

                // Only a null id, meaning the shown member is still waiting for its page, leads to
                // the error dialog instead of the chat.
                if (target_mid != null) {
                    editor.putString("target_mid", target_mid);
                    editor.putInt("to_inChat", 3);
                    // The shown index is saved together with the chat target.
                    editor.putInt("current_karussell", this.currentUserPosition);
                    editor.apply();
                    intent.putExtra("targetMailboxID", target_mid);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(karussellActivity.this)
                            .setMessage(getResources().getString(R.string.error_search))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
                break;
            case R.id.settings:
                openOptions();
                break;
            case R.id.playing_view:
                // The tag holds an Integer, so equals(1) compares it with the autoboxed 1.
                if (showPlaying.getTag().equals(1)) {
                    showPlaying.setTag(2);
                    showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
                    pauseAllAudio(true);
                } else {
                    showPlaying.setTag(1);
                    showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                    pauseAllAudio(false);
                }
                break;
            case R.id.endShowPlaying:
                // Ending playback releases the player, so the next intro tap downloads the file
                // again.
                showPlaying(false);
                showPlaying.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
                showPlaying.setTag(1);
                stopAllAudio();
                break;
            case R.id.back_to_main_menu_from_karussel:
                Log.i(TAG, "MainMenu");
                Intent intent2 = new Intent(karussellActivity.this, mainMenu.class);
                startActivity(intent2);
                break;
        }
    }

    /**
     * Pauses or resumes the one intro player and does nothing when none exists. The isPlaying
     * checks keep it from pausing a paused player or starting a running one.
     */
    public void pauseAllAudio(Boolean pause) {
        if (pause == true) {
            if (this.mpintro != null) {
                if (this.mpintro.isPlaying()) {
                    this.mpintro.pause();
                }
            }
        } else {
            if (this.mpintro != null) {
                if (!this.mpintro.isPlaying()) {
                    this.mpintro.start();
                }
            }
        }
    }

    /**
     * Stops the player only if it is playing, then releases it and clears the field. A second call
     * does nothing because of the null check.
     */
    public void stopAllAudio() {
        if (this.mpintro != null) {
            if (this.mpintro.isPlaying()) {
                this.mpintro.stop();
            }
            this.mpintro.release();
            this.mpintro = null;
        }
    }

    /**
     * Runs when an intro finishes and swaps the intro button's background.
     */
    public void setBackground() {
        this.btnIntro.setBackground(getResources().getDrawable(R.drawable.button_background_purple));
    }

    /**
     * Shows or hides the playback container and both of its buttons together.
     */
    public void showPlaying(Boolean status) {
        if (status) {
            this.ll.setVisibility(View.VISIBLE);
            this.showPlaying.setVisibility(View.VISIBLE);
            this.endShowPlaying.setVisibility(View.VISIBLE);
        } else {
            this.ll.setVisibility(View.INVISIBLE);
            this.showPlaying.setVisibility(View.INVISIBLE);
            this.endShowPlaying.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * When a player already exists, mailbox_id is not used: that player, even one that has
     * finished, is paused or started again. Only when no player exists is the intro requested and
     * written to a file.
     */
    public void getIntro(String mailbox_id) {
        if (this.mpintro != null) {
            if (this.mpintro.isPlaying()) {
                this.mpintro.pause();
            } else {
                showPlaying(true);
                this.mpintro.start();
            }
        } else {
            Service service = Client.getClient(this).create(Service.class);
            Call<ResponseBody> call = service.getIntro(mailbox_id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            boolean writtenToDisk = writeResponseBodyToDiskforIntro(response.body());
                            if (!writtenToDisk) {
                                new AlertDialog.Builder(karussellActivity.this)
                                        .setMessage(getResources().getString(R.string.error_intro))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                            }
                                        }).show();
                            }
                        } catch (NullPointerException ex) {
                            // A null body makes the file writer throw NullPointerException, which
                            // is caught here without a dialog.
                            ex.printStackTrace();
                        }
                    } else {
                        new AlertDialog.Builder(karussellActivity.this)
                                .setMessage(R.string.error_message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure is only logged, and the member sees nothing.
                    Log.d("Error", String.valueOf(t.getMessage()));
                }
            });
        }
    }

    /**
     * Writes the body to megachatbox/swipeIntro.mp4 in external storage, replacing the previous
     * download, then builds and starts a new player on that file. It returns true only when the
     * player was created and started.
     */
    private boolean writeResponseBodyToDiskforIntro(ResponseBody body) {
        try {
            File file = new File(Environment.getExternalStorageDirectory(), "megachatbox");
            if (!file.exists()) {
                file.mkdirs();
            }
            File videoFile = new File(file, "swipeIntro.mp4");
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                // Copies the body in 4096-byte chunks. contentLength is only logged and is -1 when
                // the server sends no length.
                byte[] fileReader = new byte[4096];
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(videoFile);
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    Log.d("Karussell", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }
                outputStream.flush();

                // Any earlier player is stopped and released before the field is replaced.
                if (this.mpintro != null) {
                    this.mpintro.stop();
                    this.mpintro.release();
                    this.mpintro = null;
                }

                // MediaPlayer.create returns null when the file cannot be opened as media. That
                // leads to false here and the error dialog in getIntro.
                this.mpintro = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory() + "/megachatbox/" + "swipeIntro.mp4"));
                if (this.mpintro != null) {
                    this.mpintro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer mp) {
                            // On completion the controls hide but the player is kept, so getIntro
                            // starts it again instead of downloading.
                            showPlaying(false);
                            setBackground();
                        }
                    });

                    this.mpintro.setLooping(false);
                    showPlaying(true);
                    this.mpintro.start();
                    return true;
                }
                return false;
            } catch (IOException e) {
                return false;
            } finally {
                // The streams are closed on every path, after playback has already begun on the
                // success path.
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
     * Offers two report choices. Their order sets the index onOtherButtonClick receives: 0 for the
     * intro report and 1 for the image report.
     */
    public void openOptions() {
        ActionSheet.createBuilder(this.getApplicationContext(), this.getSupportFragmentManager())
                .setCancelButtonTitle(getResources().getString(R.string.cancel))
                .setOtherButtonTitles(getResources().getString(R.string.report_intro), getResources().getString(R.string.report_image))
                .setCancelableOnTouchOutside(true).setListener(this).show();
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        // Only a cancel dismisses the sheet explicitly.
        if (isCancel) {
            actionSheet.dismiss();
        }
    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        switch (index) {
            case 0:
                showAlertforUserReportforbegru();
                break;
            case 1:
                showAlertforUserReport();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then reports the shown member with the reporter's own mailbox_id from
     * preferences.
     */
    private void showAlertforUserReportforbegru() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.report_intro1));
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences karussell_settings = karussellActivity.this.getSharedPreferences("myPref", MODE_PRIVATE);
                // The reporter id falls back to the text "null" when no mailbox_id is stored.
                String user_id = karussell_settings.getString("mailbox_id", "null");
                target_mid = getTarget_mid();
                userReport(user_id, target_mid, "3", "");    // 3: begru
            }
        });

        alertDialogBuilder.setNegativeButton("Nein", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Same flow as the intro report, with resource labels on the buttons and the image report
     * type.
     */
    private void showAlertforUserReport() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.report_image1));
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences karussell_settings = karussellActivity.this.getSharedPreferences("myPref", MODE_PRIVATE);
                String user_id = karussell_settings.getString("mailbox_id", "null");
                target_mid = getTarget_mid();
                userReport(user_id, target_mid, "4", "");    // 4: bild
            }
        });

        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Sends a report unless the target is null (the member is still loading) or the text "null".
     * Status "1" shows the success dialog, "0" shows the server's own message, and any other
     * status or an empty body shows nothing.
     */
    private void userReport(String user_id, String target_mid, String type, String content) {
        if (target_mid != null) {
            if (!target_mid.equals("null")) {
                reportUser reportUser = new reportUser(user_id, target_mid, type, content);
                Service service = Client.getClient(getApplicationContext()).create(Service.class);
                Call<reportUserResponse> call = service.report_user(reportUser);
                call.enqueue(new Callback<reportUserResponse>() {
                    @Override
                    public void onResponse(Call<reportUserResponse> call, Response<reportUserResponse> response) {
                        if (response.body() != null) {
                            reportUserResponse reportResponse = response.body();
                            if (reportResponse != null) {
                                if (reportResponse.getStatus().equals("1")) {
                                    // The answer can arrive after the screen started finishing,
                                    // and a dialog shown then can fail, so it is skipped.
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(karussellActivity.this)
                                                .setMessage(getResources().getString(R.string.erfolgreich))
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                }).show();
                                    }
                                } else if (reportResponse.getStatus().equals("0")) {
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(karussellActivity.this)
                                                .setMessage(reportResponse.getMessage())
                                                .setCancelable(false)
                                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                }).show();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<reportUserResponse> call, Throwable t) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(karussellActivity.this)
                                            .setMessage(R.string.error_message)
                                            .setCancelable(false)
                                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                }
                                            }).show();
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Returns true only when both write and read storage are granted. Otherwise it asks for them
     * and returns false.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED &&
                getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {
            return true;
        } else {
            requestPermission();
            return false;
        }
    }

    /**
     * Two separate requests are sent, both with the same request code.
     */
    private void requestPermission() {
        ActivityCompat.requestPermissions(karussellActivity.this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);

        ActivityCompat.requestPermissions(karussellActivity.this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first grant result is logged. Nothing else reacts, so the action the
                // member tapped is not run again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    /**
     * Fetches another page of the same search. doInBackground only enqueues the Retrofit call and
     * returns at once, so the real work happens in the callback, and loadingMore spans from
     * onPreExecute until that callback runs.
     */
    public class loadMoreUsers extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the thread that calls execute, before execute returns.
            loadingMore = true;
        }

        @Override
        protected String doInBackground(String... params) {
            Service service = Client.getClient(mContext).create(Service.class);
            Call<JsonArray> call = service.browseKarusselwithDetails(new searchActivityData(user_id, searchActivityParameters));
            call.enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    // Cleared first on any answer, so even after a non-2xx reply the next swipe
                    // past the end can request again, while pendingPosition keeps waiting.
                    loadingMore = false;
                    if (response.isSuccessful()) {
                        JsonArray jsonArray = new JsonArray();
                        jsonArray = response.body();
                        String karussellResponse = new Gson().toJson(jsonArray);

                        SharedPreferences karussell_user = karussellActivity.this.getSharedPreferences("myPref", MODE_PRIVATE);
                        SharedPreferences.Editor e = karussell_user.edit();
                        e.putString("Karussell_user", karussellResponse);
                        e.apply();
                        JSONArray jsonArray1;
                        JSONObject jsonObject;

                        try {
                            jsonArray1 = new JSONArray(karussellResponse);
                            for (int i = 0; i < jsonArray1.length(); i++) {
                                jsonObject = jsonArray1.getJSONObject(i);
                                // Appending after the existing members is what lets newInitComp
                                // start its card loop at loaded_user.
                                user.add(jsonObject);
                            }
                        } catch (Exception ex) {
                            Log.i("Json Convert exception:", ex.toString());
                        }
                        newInitComp();
                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    loadingMore = false;
                }
            });
            // The returned text is not read, and onPostExecute only calls super.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
