/*
 * Shows a swipeable carousel of user profiles in a ViewPager, with one page per JSON user object
 * plus one extra last page that opens a fresh instance of this screen. onCreate picks where the
 * user list comes from: a tutorial screen on the first visit, the list cached in SharedPreferences
 * when returning from chat, a JSON string passed in the intent, or a server search built from
 * saved search settings. Each loading path first shows the progress HUD, then fills the shared
 * user list and builds the adapter through initComp or reinitComp. Pages call getIntro to download
 * and play an intro in one shared MediaPlayer, which the adapter and onStop release. A counter in
 * preferences limits how many pages are built for users whose abo_type is "0".
 */
package com.evlavik.megadateapp.swipeActivities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityAgeParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityData;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityHeightParams;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityParameters;
import com.evlavik.megadateapp.modelforMenu.searchActivityModel.searchActivityWeightParams;
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.evlavik.megadateapp.tutorial.swipeTutorial;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class swipeActivity extends FragmentActivity {

    private static final int NUM_PAGES = 5;
    /**
     * The pager widget, which allows swiping horizontally through the users.
     */
    private ViewPager mPager;
    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    private PagerAdapter mPagerAdapter;
    /**
     * The cast only works when the app's Application class is SipApplication; otherwise it throws
     * ClassCastException.
     */
    protected SipApplication application;
    /**
     * The single player for the downloaded intro, null when none is loaded. It is released and set
     * to null in onStop and whenever the adapter builds a page, so getIntro downloads again after
     * those.
     */
    private MediaPlayer mpintro;
    private ArrayList<String> ImagesArray = new ArrayList<String>();
    /**
     * Profiles shown by the pager, one page each. It stays null until a loading path fills it, and
     * getCount then reports a single page.
     */
    private ArrayList<JSONObject> user;
    /**
     * Last position passed to getIntro; it is only stored here.
     */
    private int index = 0;
    /**
     * Progress overlay created by showHUD. initComp, reinitComp and the search failure handler all
     * dismiss it, so showHUD must run before any of them.
     */
    private KProgressHUD hud;
    private static final String TAG = "Swipe";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_view_activity);

        // Stores 2 under callScreen each time this screen is created.
        SharedPreferences prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("callScreen", 2);
        editor.apply();



        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
        Boolean fromChat = settings.getBoolean("from_inChat", false);
        // When firstKarussell is false, which is also the default, only the tutorial is started:
        // no data is loaded and no HUD is shown here.
        Boolean firstKarussell = settings.getBoolean("firstKarussell", false);

        if (!firstKarussell) {
            Intent intent = new Intent(this, swipeTutorial.class);
            intent.putExtra("tutorial", "karussell");
            startActivity(intent);

        } else {
            // Each visit past the tutorial adds one to the page budget, starting from 50 when
            // nothing is stored. For example, a stored 3 becomes 4, and getItem then subtracts one
            // per page it builds for abo_type "0".
            Integer counter = settings.getInt("counter", 50);
            counter = counter + 1;
            editor.putInt("counter", counter);
            editor.apply();
            // Resets a static value on swipeFragment before any page is built.
            swipeFragment.setMax(-1);
            Intent intent = getIntent();
            // Returning from chat takes priority over an intent extra. The flag is cleared at once
            // so that the next creation does not reuse the cached list.
            if (fromChat) {
                editor.putBoolean("from_inChat", false);
                editor.apply();
                JSONArray jsonArray = new JSONArray();
                try {

                    // Karussell_user holds the last server result saved by browseKarussell. If it
                    // is missing or cannot be parsed, the array stays empty and reinitComp
                    // restarts this screen.
                    String userResponse = settings.getString("Karussell_user", "null");
                    jsonArray = new JSONArray(userResponse);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                showHUD();
                setKarussellfromChat(jsonArray);

            }
            else if(intent.hasExtra("karusellUser")){

                // A malformed extra leaves the array empty, so initComp shows the no-user dialog.
                JSONArray jsonArray = new JSONArray();
                try {
                    String usr = intent.getStringExtra("karusellUser");
                    jsonArray = new JSONArray(usr);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                showHUD();
                setKarussell(jsonArray);


            }
            else {

                // With neither a cached nor a passed list, the server is searched using the saved
                // filters.
                showHUD();
                karussell();
            }

        }


    }

    /**
     * Shows a cancellable spinner over a dimmed screen. Each call creates a new HUD and overwrites
     * the hud reference.
     */
    private void showHUD() {
        int myColor = Color.parseColor("#80ffffff");
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(myColor)
                .show();
    }

    /**
     * Copies the JSON array into user. A failing element stops the copy, but the objects read so
     * far stay and initComp still runs.
     */
    private void setKarussell(JSONArray jsonArray){
        try {
            user = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject usr = jsonArray.getJSONObject(i);
                user.add(usr);
            }

        }catch (Exception ex){
            Log.i("Json Convert exception:", ex.toString());
        }
        initComp();
    }
    /**
     * Same conversion as setKarussell, but it continues with reinitComp so the pager returns to
     * the saved page.
     */
    private void setKarussellfromChat(JSONArray jsonArray){
        try {
            user = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject usr = jsonArray.getJSONObject(i);
                user.add(usr);
            }

        }catch (Exception ex){
            Log.i("Json Convert exception:", ex.toString());
        }
        reinitComp();
    }

    /**
     * true pauses a playing intro and false resumes a paused one; with no player, neither does
     * anything.
     */
    public void pauseAllAudio(Boolean isPause) {
        if (isPause) {
            if (mpintro != null) {
                if (mpintro.isPlaying()) {
                    mpintro.pause();
                }
            }
        } else {
            if (mpintro != null) {
                if (!mpintro.isPlaying()) {
                    mpintro.start();
                }
            }
        }

    }

    /**
     * Stops the player only if it is playing, then releases it in both cases.
     */
    public void stopAllAudio() {
        if (mpintro != null) {
            if (mpintro.isPlaying()) {
                mpintro.stop();
            }
            mpintro.release();
        }
    }

    /**
     * Walks the fragments held by the support FragmentManager and asks each visible one to reset
     * its background. Every entry it reaches is cast to swipeFragment, and the loop stops before
     * the last entry in the list.
     */
    public void changeBackground() {
        List<Fragment> frag = getSupportFragmentManager().getFragments();
        for (int i = 0; i < frag.size() - 1; i++) {
            Fragment f = frag.get(i);
            if (f != null && f.isVisible()) {
                ((swipeFragment) f).setBackground();
            }
        }
    }

    /**
     * Passes the playing state to the visible pages, using the same cast and loop bounds as
     * changeBackground.
     */
    public void showPlaying(Boolean show) {
        List<Fragment> frag = getSupportFragmentManager().getFragments();
        for (int i = 0; i < frag.size() - 1; i++) {
            Fragment f = frag.get(i);
            if (f != null && f.isVisible()) {
                ((swipeFragment) f).showPlaying(show);
            }
        }
    }

    /**
     * An existing player is only paused or resumed; mailboxId is used only when no player exists and
     * the intro has to be downloaded.
     */
    public void getIntro(final String mailboxId, final int position) {

        // Records which page asked before any playback decision is made.
        index = position;
        // An existing player is toggled: a playing intro is paused; otherwise the pages are told
        // it plays and it starts again.
        if (mpintro != null) {

            if (mpintro.isPlaying()) {
                mpintro.pause();
            } else {
                showPlaying(true);
                mpintro.start();
            }

        } else {

            // The download runs asynchronously. Playback only begins after
            // writeResponseBodyToDiskforIntro has saved and opened the file inside the callback.
            Call<ResponseBody> call = Client.getClient(this).create(Service.class).getIntro(mailboxId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        try {
                            // A false result means either the write failed or MediaPlayer could
                            // not open the file. A null body ends in the NullPointerException
                            // catch, and no dialog is shown.
                            boolean introWrite = writeResponseBodyToDiskforIntro(response.body());
                            if (!introWrite) {

                                new AlertDialog.Builder(swipeActivity.this)
                                        .setMessage(getResources().getString(R.string.error_intro))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).show();
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }


                    } else {
                        new AlertDialog.Builder(swipeActivity.this)
                                .setMessage(R.string.error_message)
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failures are only logged. No dialog appears and the player stays
                    // null, so the next tap tries the download again.
                    Log.d("Error", String.valueOf(t.getMessage()));
                }
            });

        }


    }

    // Saves the downloaded intro to external storage and starts playing it.
    private boolean writeResponseBodyToDiskforIntro(ResponseBody body) {
        try {
            // Every intro overwrites the same swipeIntro.mp4 file under megachatbox in external
            // storage. The result of mkdirs is not checked, so a folder that cannot be created
            // shows up as an IOException from FileOutputStream.
            File rootPath = new File(Environment.getExternalStorageDirectory(), "megachatbox");
            if (!rootPath.exists()) {
                rootPath.mkdirs();
            }
            File path = new File(rootPath, "swipeIntro.mp4");


            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies the body in 4096-byte chunks. fileSize is used only in the log, and
                // OkHttp reports it as -1 when the length is unknown.
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(path);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read returns -1 at the end of the stream, which is the only way out of the
                    // loop.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);

                }

                outputStream.flush();


                // Any older player is stopped and released before the new file is opened.
                if(mpintro!=null){
                    mpintro.stop();
                    mpintro.release();
                }
                // MediaPlayer.create returns null when the file cannot be prepared, which leads to
                // the false result below.
                mpintro = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory() + "/megachatbox/swipeIntro.mp4"));

                if (mpintro != null) {
                    // When the intro ends, the pages drop the playing state and reset their
                    // background.
                    mpintro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            showPlaying(false);
                            changeBackground();
                        }
                    });
                    mpintro.setLooping(false);
                    showPlaying(true);
                    mpintro.start();

                    return true;
                }
                return false;
            } catch (IOException e) {
                // A read or write failure returns false. The finally block closes both streams,
                // and if closing throws, the outer catch also returns false.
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
     * Builds search parameters from saved settings. When nothing is saved, the defaults give age 0
     * to 99, height and weight 0 to 250, and gender "2".
     */
    private void karussell() {

        SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
        // Missing IDs are sent as the literal text null.
        String userID = settings.getString("userID", "null");
        String mailboxId = settings.getString("mailbox_id", "null");

        int type = settings.getInt("SearchSettings_type", 0);
        String startingAge = settings.getString("SearchSettings_startingAge", "0");
        String startingHeight = settings.getString("SearchSettings_startingHeight", "0");
        String startingWeight = settings.getString("SearchSettings_startingWeight", "0");
        String endAge = settings.getString("SearchSettings_endAge", "99");
        String endHeight = settings.getString("SearchSettings_endHeight", "250");
        String endWeight = settings.getString("SearchSettings_endWeight", "250");
        String gender = settings.getString("SearchSettings_gender", "2");

        searchActivityAgeParams ageParams = new searchActivityAgeParams(startingAge, endAge);
        searchActivityHeightParams heightParams = new searchActivityHeightParams(startingHeight, endHeight);
        searchActivityWeightParams weightParams = new searchActivityWeightParams(startingWeight, endWeight);

        String haireye = "0";
        String region = "0";
        searchActivityParameters param;
        // type selects which optional filters join the request: 1 adds region, hair and eye; 2
        // region and hair; 3 hair and eye; 4 region and eye; 5 region; 6 eye; 7 hair. Any other
        // value, including the default 0, sends only age, gender, height and weight. The
        // constructor that runs is chosen by argument count and order; types 6 and 7 both pass six
        // arguments and differ only in where gender and ageParams stand.
        if (type == 1) {
            region = settings.getString("SearchSettings_region", "0");
            String hair = settings.getString("SearchSettings_hair", "0");
            String eye = settings.getString("SearchSettings_eye", "0");
            param = new searchActivityParameters(mailboxId, ageParams, eye, gender, hair, heightParams, region, weightParams);
        } else if (type == 2) {
            region = settings.getString("SearchSettings_region", "0");
            haireye = settings.getString("SearchSettings_hair", "0");
            param = new searchActivityParameters(mailboxId, ageParams, gender, haireye, heightParams, region, weightParams);
        } else if (type == 3) {
            haireye = settings.getString("SearchSettings_hair", "0");
            String eye = settings.getString("SearchSettings_eye", "0");
            param = new searchActivityParameters(mailboxId, gender, ageParams, heightParams, weightParams, haireye, eye);
        } else if (type == 4) {
            region = settings.getString("SearchSettings_region", "0");
            haireye = settings.getString("SearchSettings_eye", "0");
            param = new searchActivityParameters(mailboxId, gender, ageParams, weightParams, heightParams, region, haireye);
        } else if (type == 5) {
            region = settings.getString("SearchSettings_region", "0");
            param = new searchActivityParameters(mailboxId, gender, ageParams, weightParams, heightParams, region);
        } else if (type == 6) {
            haireye = settings.getString("SearchSettings_eye", "0");
            param = new searchActivityParameters(mailboxId, gender, ageParams, heightParams, weightParams, haireye);
        } else if (type == 7) {
            haireye = settings.getString("SearchSettings_hair", "0");
            param = new searchActivityParameters(mailboxId, ageParams, gender, heightParams, weightParams, haireye);
        } else {
            param = new searchActivityParameters(mailboxId, ageParams, gender, heightParams, weightParams);
        }
        browseKarussell(userID, param);
    }

    /**
     * On success, the raw array is cached under Karussell_user so that a later return from chat
     * can rebuild the same carousel without a request. It is then converted to JSONObjects for the
     * pager.
     */
    private void browseKarussell(String userID, searchActivityParameters param) {
        searchActivityData searchData = new searchActivityData(userID, param);
        Call<JsonArray> call = Client.getClient(this).create(Service.class).browseKarusselwithDetails(searchData);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()) {

                    JsonArray array = new JsonArray();
                    array = response.body();


                    // Gson turns the body into text so it can be stored and parsed again with
                    // org.json. A null body becomes the text null, which fails to parse, leaves
                    // user empty and leads to the no-user dialog.
                    String karussellResponse = new Gson().toJson(array);

                    SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("Karussell_user", karussellResponse);
                    editor.apply();

                    JSONArray jsonArray = new JSONArray();

                    try {
                        user = new ArrayList<JSONObject>();

                        jsonArray = new JSONArray(karussellResponse);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject usr = jsonArray.getJSONObject(i);
                            user.add(usr);
                        }

                    } catch (Exception ex) {
                        Log.i("Json Convert exception:", ex.toString());
                    }

                    initComp();
                } else {
                    // An error response is handled as a failed call: the HUD closes and the error
                    // dialog shows.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // Dismisses the HUD that onCreate showed before karussell ran.
                hud.dismiss();
                new AlertDialog.Builder(swipeActivity.this)
                        .setMessage(R.string.error_message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
    }

    private void browseKarussel(String userID, searchActivityParameters param) {
        searchActivityData searchData = new searchActivityData(userID, param);
        Call<JsonArray> call = Client.getClient(this).create(Service.class).browseKarusselwithDetails(searchData);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()) {

                    JsonArray array = new JsonArray();
                    array = response.body();


                    String karussellResponse = new Gson().toJson(array);

                    SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("Karussell_user", karussellResponse);
                    editor.apply();

                    JSONArray jsonArray = new JSONArray();

                    try {
                        user = new ArrayList<JSONObject>();

                        jsonArray = new JSONArray(karussellResponse);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject usr = jsonArray.getJSONObject(i);
                            user.add(usr);
                        }

                    } catch (Exception ex) {
                        Log.i("Json Convert exception:", ex.toString());
                    }

                    initComp();
                } else {
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                hud.dismiss();
                new AlertDialog.Builder(swipeActivity.this)
                        .setMessage(R.string.error_message)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        });
    }

    /**
     * Requires hud from showHUD and the pager view from the layout. The adapter constructor
     * registers a listener on mPager, so mPager must be assigned before the adapter is created.
     */
    private void initComp() {
        if (user.size() > 0) {
            if (hud.isShowing()) {
                hud.dismiss();
            }

            mPager = findViewById(R.id.pagerKarussell);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
        } else {
            // With no users, the dialog only offers a way back to the main menu, and the HUD stays
            // up until its button is pressed.
            new AlertDialog.Builder(swipeActivity.this)
                    .setMessage(getResources().getString(R.string.no_user_found))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(swipeActivity.this, mainMenu.class);
                            startActivity(intent);
                            hud.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Like initComp, but it returns to the page stored under current_karussell; for example, a
     * stored 3 selects the fourth profile. With an empty list this screen starts again, and
     * because from_inChat was already cleared, the new instance searches the server.
     */
    private void reinitComp() {
        if (user.size() > 0) {
            if (hud.isShowing()) {
                hud.dismiss();
            }
            SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
            int swipePos = settings.getInt("current_karussell", 0);
            Log.i("Swipe",swipePos+"");
            mPager = findViewById(R.id.pagerKarussell);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(swipePos);
        } else {
            Intent in = new Intent(this,swipeActivity.class);
            startActivity(in);
            hud.dismiss();
        }
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The player is dropped on every stop, so after coming back to this screen, getIntro
        // downloads the intro again.
        if (mpintro != null) {
            mpintro.release();
            mpintro = null;
        }
    }


    /**
     * A pager adapter with one page per user and a last page that restarts the carousel.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            // Position user.size() is the extra last page. ViewPager builds the neighbouring page
            // ahead of time, so the new swipeActivity starts when the extra page is reached, not
            // when it is built.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == user.size()) {
                        Intent intent = new Intent(swipeActivity.this, swipeActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs whenever ViewPager creates a page, including neighbours built ahead of
            // time, so a playing intro is released as soon as any page is built.
            JSONObject karusselUserProfile = new JSONObject();
            showPlaying(false);
            if (mpintro != null) {
                mpintro.release();
                mpintro = null;
            }

            SharedPreferences settings = getSharedPreferences("myPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Pages for abo_type "0" count against the counter, while any other value resets the
            // counter to 50 on every page.
            String abo = settings.getString("abo_type", "0");
            if (user == null) {
                showPlaying(false);
                return swipeFragment.newInstance(0, null);
            } else if (abo.equals("0")) {
                // The counter drops only when user.get succeeds; at position user.size() the get
                // throws, the exception is caught, and the counter stays the same. For example, a
                // stored 2 becomes 1 on one page and 0 on the next, and reaching 0 opens the main
                // menu.
                Integer counter = settings.getInt("counter", 50);
                try {
                    karusselUserProfile = user.get(position);
                    counter = counter - 1;
                    editor.putInt("counter", counter);
                    editor.apply();
                    if (counter == 0) {
                        Intent intent = new Intent(swipeActivity.this, mainMenu.class);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                editor.putInt("counter", 50);
                editor.apply();
                // the extra last page has no user behind it
                if (position < user.size()) {
                    karusselUserProfile = user.get(position);
                }
            }

            // With abo_type "0" and no user at this position, as on the extra last page, an empty
            // JSONObject is passed.
            return swipeFragment.newInstance(position, karusselUserProfile);
        }

        @Override
        public int getCount() {
            // Reports one page more than there are users, for the restart page. With no list yet,
            // it reports a single page, which getItem builds through its user == null branch.
            if (user != null) {
                return user.size() + 1;
            } else {
                return 1;
            }

        }
    }

}
