/*
 * Shows a swipeable list of adverts fetched from a server, and plays audio intros and adverts that
 * are downloaded when a page asks for them. onCreate either opens a tutorial, rebuilds the list
 * from a copy cached in shared preferences after a return from chat, or requests a new list
 * filtered by a rubrik string derived from the stored gender_rubrik. The list fills the adverts
 * field, and the inner pager adapter reads that field to build one fragment per advert plus one
 * trailing page that relaunches this activity. getIntro and getAdvert download an MP4 to external
 * storage, replace the matching MediaPlayer and start it. showPlaying, pauseAllAudio and
 * stopAllAudio act on the players and on the visible fragments.
 */
package com.evlavik.megadateapp.advertActivities;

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
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.evlavik.megadateapp.swipeActivities.swipeFragment;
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
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Keeps two independent players, one for the intro file and one for the advert file. Each is null
 * until its download succeeds, and is released and set to null again in onStop, in onDestroy and
 * whenever the adapter builds an advert page.
 */
public class advertActivity extends FragmentActivity {

    private static final String TAG = "advert";

    /**
     * Created by showHUD and dismissed by initComp, reinitComp and the browse failure path, so
     * showHUD must run before any of those.
     */
    private KProgressHUD hud;
    /**
     * Null until the browse response or setAdvertfromChat fills it. getCount and getItem read it,
     * so the pager adapter must only be created after it is set.
     */
    private ArrayList<JSONObject> adverts;
    private MediaPlayer mpintro;
    private MediaPlayer mpadvert;
    private ArrayList<String> advertArray = new ArrayList<>();
    /**
     * Set by checkRubrik and sent as the filter in browseAdvert, so checkRubrik must run before
     * advert().
     */
    private String rubrik;
    /**
     * Overwritten with the caller's page index on each getIntro and getAdvert call.
     */
    private int index = 0;

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;

    /**
     * Registered as the application's current activity in onCreate.
     */
    protected SipApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advert_view_activity);

        // Stores 3 under callScreen on every creation, before any branching, so the tutorial
        // redirect also leaves it set.
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putInt("callScreen", 3);
        editor.apply();

        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        // When from_inChat is true, the adverts are rebuilt from the Advert_user cache instead of
        // being fetched again.
        boolean fromChat = sharedPreferences.getBoolean("from_inChat", false);
        boolean firstAdvertisement = sharedPreferences.getBoolean("firstAdvert", false);

        // Until firstAdvert is true, the tutorial is started with the extra tutorial=advert and
        // nothing is loaded here. finish is not called, so this activity stays in the back stack.
        if (!firstAdvertisement) {
            Intent intent = new Intent(this, swipeTutorial.class);
            intent.putExtra("tutorial", "advert");
            startActivity(intent);
            return;
        }
        if (fromChat) {
            swipeFragment.setMax(-1);
            // Cleared at once, so only one entry after chat reuses the cache and the next entry
            // fetches fresh adverts.
            editor.putBoolean("from_inChat", false);
            editor.apply();
            JSONArray savedAdverts = new JSONArray();
            try {
                // A missing "Advert_user" yields the text "null", which JSONArray rejects.
                // savedAdverts then stays empty and reinitComp sends the user to the main menu.
                String profileString = sharedPreferences.getString("Advert_user", "null");
                savedAdverts = new JSONArray(profileString);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // showHUD must come first, because reinitComp inside setAdvertfromChat dismisses hud.
            showHUD();
            checkRubrik();
            setAdvertfromChat(savedAdverts);
            return;
        }

        swipeFragment.setMax(-1);
        // showHUD must precede advert(), since both the response and failure callbacks dismiss
        // hud, and checkRubrik must set rubrik before the request is built.
        showHUD();
        checkRubrik();
        advert();
    }

    /**
     * Builds a cancellable spinner over a half-dimmed screen and keeps it in hud. Because the user
     * can cancel it, reinitComp checks isShowing before dismissing.
     */
    private void showHUD() {
        int colorHud = Color.parseColor("#80ffffff");
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(.5f)
                .setBackgroundColor(colorHud)
                .show();
    }

    /**
     * When advertFragment reports last type 2 and an intro player exists, that player is resumed
     * if it is not already playing, and a playing one is left alone. In every other case a new
     * download is requested. Example: last type 1 with the advert playing stops the advert player
     * without releasing it, then downloads the intro.
     */
    public void getIntro(String fileName, int index) {
        this.index = index;
        if (advertFragment.getLastType() == 2) {
            if (mpintro != null) {
                if (!mpintro.isPlaying()) {
                    mpintro.start();
                }
            } else {
                getIntroFromServer(fileName);
            }
        } else {
            if (mpadvert != null) {
                if (mpadvert.isPlaying()) {
                    mpadvert.stop();
                }
                getIntroFromServer(fileName);
            } else {
                getIntroFromServer(fileName);
            }
        }
    }

    /**
     * Fetches the intro by file name asynchronously and writes and plays it through
     * writeResponseBodyToDiskforIntro. A dialog whose OK button only closes it appears when that
     * method returns false or when the HTTP status is unsuccessful. A network failure is only
     * logged.
     */
    private void getIntroFromServer(String fileName) {
        Service service = Client.getClient(this).create(Service.class);
        service.getIntro(fileName).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        if (!writeResponseBodyToDiskforIntro(response.body())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(advertActivity.this);
                            builder.setMessage(getResources().getString(R.string.error_intro));
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(advertActivity.this);
                    builder.setMessage(R.string.error_message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * Streams the body into advertIntro.mp4 in a folder under the external storage root in
     * 4096-byte chunks, then builds a new intro player from that file and starts it. Returns true
     * only when both the write and MediaPlayer.create succeed. Any IOException, including one
     * thrown while closing the streams, yields false.
     */
    private boolean writeResponseBodyToDiskforIntro(ResponseBody body) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "megachatbox");
            // The result of mkdirs is not checked here; if the folder is still missing,
            // FileOutputStream throws an IOException that the handlers turn into false.
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, "advertIntro.mp4");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown; the value is used only in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read returns -1 only at end of stream, which ends the copy.
                    if (read == -1) {
                        break;
                    }

                    // Only the bytes actually read are written, so a final chunk of, for example,
                    // 1000 bytes is not padded to 4096.
                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }
                // The output stream stays open while the player is created below; it is closed
                // only in the finally block.
                outputStream.flush();

                // The previous intro player is released before it is replaced. MediaPlayer.create
                // returns null when the file cannot be prepared, and the method then reports failure.
                if (mpintro != null) {
                    mpintro.release();
                }
                mpintro = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory() + "/megachatbox/advertIntro.mp4"));

                if (mpintro != null) {
                    // When playback ends, the playing indicator on the visible fragments is
                    // cleared.
                    mpintro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mpintro) {
                            showPlaying(false);
                        }
                    });
                    mpintro.setLooping(false);
                    showPlaying(true);
                    mpintro.start();
                } else {
                    return false;
                }

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // The finally block closes both streams on every exit, including the early return
                // of false and the return of true.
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
     * Mirrors getIntro with the roles swapped. When advertFragment reports last type 1 and an
     * advert player exists, it is resumed with the indicator shown. Otherwise a playing intro is
     * stopped and the advert is downloaded.
     */
    public void getAdvert(String fileName, String fullName, int index) {
        this.index = index;
        if (advertFragment.getLastType() == 1) {
            if (mpadvert != null) {
                if (!mpadvert.isPlaying()) {
                    showPlaying(true);
                    mpadvert.start();
                }
            } else {
                getAdvertFromServer(fileName, fullName);
            }
        } else {
            if (mpintro != null) {
                if (mpintro.isPlaying()) {
                    mpintro.stop();
                }
                getAdvertFromServer(fileName, fullName);
            } else {
                getAdvertFromServer(fileName, fullName);
            }
        }
    }

    /**
     * Requests the sound file by fileName and fullName with a fixed third argument "1". Handling
     * of the result matches getIntroFromServer, except that a write failure shows error_advert.
     */
    private void getAdvertFromServer(String fileName, String fullName) {
        Service service = Client.getClient(this).create(Service.class);
        Log.i("advert", fileName + "--" + fullName);
        service.getSoundFile(fileName, fullName, "1").enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        if (!writeResponseBodyToDisk(response.body())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(advertActivity.this);
                            builder.setMessage(getResources().getString(R.string.error_advert));
                            builder.setCancelable(false);
                            builder.setPositiveButton(
                                    getResources().getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(advertActivity.this);
                    builder.setMessage(R.string.error_message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(
                            getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * Same streaming and player setup as writeResponseBodyToDiskforIntro, but it writes advert.mp4
     * and assigns mpadvert.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory(), "megachatbox");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, "advert.mp4");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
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

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }
                outputStream.flush();

                // The path is rebuilt from the storage root and matches the file written above.
                mpadvert = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory() + "/megachatbox/advert.mp4"));

                if (mpadvert != null) {
                    mpadvert.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mpadvert) {
                            showPlaying(false);
                        }
                    });
                    mpadvert.setLooping(false);
                    showPlaying(true);
                    mpadvert.start();
                } else {
                    return false;
                }

                return true;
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
     * Maps the stored gender_rubrik values "1", "2" and "3" to fixed filter strings. Any other
     * value, including the "null" default when the key is unset, maps to "100". Example: "2" gives
     * "300-310-320-330".
     */
    private void checkRubrik() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        rubrik = sharedPreferences.getString("gender_rubrik", "null");

        if (rubrik.equals("1")) {
            rubrik = "200-210-220-230";
        } else if (rubrik.equals("2")) {
            rubrik = "300-310-320-330";
        } else if (rubrik.equals("3")) {
            rubrik = "400";
        } else {
            rubrik = "100";
        }
    }

    private void advert() {
        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // When mailbox_id is absent, the literal text "null" is sent as the mailbox.
        String mailboxID = sharedPreferences.getString("mailbox_id", "null");
        browseAdvert(mailboxID);
    }

    /**
     * Fetches adverts for rubrik and the mailbox. The raw array text is saved under Advert_user,
     * the cache that onCreate reads after a return from chat.
     */
    private void browseAdvert(String mailboxID) {
        Service service = Client.getClient(this).create(Service.class);
        service.browseAdvert(rubrik, mailboxID).enqueue(new retrofit2.Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, retrofit2.Response<JsonArray> response) {
                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    // Gson turns the body back into text so it can be stored and reparsed with
                    // org.json.
                    String listString = gson.toJson(response.body());

                    SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("Advert_user", listString);
                    editor.apply();

                    try {
                        // The list is replaced before parsing, so a parse error keeps the entries
                        // read so far. Example: a null body serializes to "null", JSONArray
                        // rejects it, the list stays empty and initComp shows the no-adverts
                        // dialog.
                        adverts = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(listString);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            adverts.add(jsonobject);
                        }
                    } catch (Exception e) {
                        Log.i("Json Convert exception:", e.toString());
                    }

                    // Runs whether or not parsing succeeded.
                    initComp();
                } else {
                    // An unsuccessful response is handled as a failed request.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                hud.dismiss();
                Intent intent = new Intent(advertActivity.this, mainMenu.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Copies the cached array into the adverts field. An element that is not a JSON object stops
     * the copy there and keeps the earlier elements, then reinitComp runs.
     */
    private void setAdvertfromChat(JSONArray adverts) {
        try {
            this.adverts = new ArrayList<>();

            for (int i = 0; i < adverts.length(); i++) {
                JSONObject jsonobject = adverts.getJSONObject(i);
                this.adverts.add(jsonobject);
            }
        } catch (Exception e) {
            Log.i("Json Convert exception:", e.toString());
        }
        reinitComp();
    }

    /**
     * With at least one advert, dismisses the spinner and attaches a new pager adapter. mPager
     * must be assigned before the adapter is created, because the adapter's constructor adds its
     * page listener to mPager.
     */
    private void initComp() {

        if (adverts.size() > 0) {
            hud.dismiss();


            mPager = findViewById(R.id.pagerAdvert);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);

        } else {
            // The dialog is not cancellable, so its OK button, which opens mainMenu, is the only
            // way to close it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.no_adverts_rubrik));
            builder.setCancelable(false);
            builder.setPositiveButton(
                    getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(advertActivity.this, mainMenu.class);
                            startActivity(intent);

                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

            hud.dismiss();
        }
    }

    /**
     * Works like initComp but then moves to the page saved under current_advert, which defaults to
     * the first advert. With an empty list it opens mainMenu directly, without a dialog.
     */
    private void reinitComp() {

        if (adverts.size() > 0) {
            if (hud.isShowing()) {
                hud.dismiss();
            }

            SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
            int position = sharedPreferences.getInt("current_advert", 0);
            Log.i("advert", "" + position);
            mPager = findViewById(R.id.pagerAdvert);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setCurrentItem(position);
        } else {
            Intent intent = new Intent(advertActivity.this, mainMenu.class);
            startActivity(intent);
            hud.dismiss();
        }
    }

    /**
     * Pauses or resumes just one player, chosen by advertFragment.getType(): type 1 selects the
     * advert player and any other type the intro player. Example: onPause false with type 1
     * restarts a paused mpadvert and leaves the intro untouched. onPause is unboxed, so it must
     * not be null.
     */
    public void pauseAllAudio(Boolean onPause) {
        if (onPause) {
            if (advertFragment.getType() == 1) {
                if (mpadvert != null && mpadvert.isPlaying()) {
                    mpadvert.pause();
                }
            } else {
                if (mpintro != null && mpintro.isPlaying()) {
                    mpintro.pause();
                }
            }
        } else {
            if (advertFragment.getType() == 1) {
                if (mpadvert != null && !mpadvert.isPlaying()) {
                    mpadvert.start();
                }
            } else {
                if (mpintro != null && !mpintro.isPlaying()) {
                    mpintro.start();
                }
            }
        }
    }

    /**
     * Stops whichever players are playing but does not release them; releasing happens in onStop,
     * onDestroy and the adapter.
     */
    public void stopAllAudio() {
        if (mpintro != null && mpintro.isPlaying()) {
            mpintro.stop();
        }

        if (mpadvert != null && mpadvert.isPlaying()) {
            mpadvert.stop();
        }
    }

    /*
     * Shows or hides the playing indicator on the visible advert fragments.
     */
    public void showPlaying(Boolean show) {
        // Every visible advertFragment is updated; other fragments in this manager (the action
        // sheet) are skipped.
        List<Fragment> fl = getSupportFragmentManager().getFragments();
        for (int i = 0; i < fl.size(); i++) {
            Fragment f = fl.get(i);
            if (f instanceof advertFragment && f.isVisible()) {
                advertFragment fa = (advertFragment) f;
                fa.showPlaying(show);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both players are released when the activity stops, so after returning each sound is
     * downloaded again before it plays.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mpintro != null) {
            mpintro.release();
            mpintro = null;
        }
        if (mpadvert != null) {
            mpadvert.release();
            mpadvert = null;
        }
    }

    /**
     * The null checks skip any player already released in onStop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mpintro != null) {
            mpintro.release();
            mpintro = null;
        }
        if (mpadvert != null) {
            mpadvert.release();
            mpadvert = null;
        }
    }

    /**
     * Maps pages one-to-one onto adverts, plus one trailing page. Every getItem for an advert
     * position releases both players and clears the indicator before returning its fragment.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        /**
         * mPager must already be set when this constructor runs, because the listener is added to
         * it here.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
            // Reaching the extra page past the last advert starts a fresh advertActivity. The
            // pager builds that page ahead while the last advert is shown, so getItem must not.
            mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == adverts.size()) {
                        Intent i = new Intent(advertActivity.this, advertActivity.class);
                        startActivity(i);
                    }
                }
            });
        }

        @Override
        public Fragment getItem(int position) {
            // The extra page past the last advert is empty.
            if (position == adverts.size()) {
                return advertFragment.newInstance(position, new JSONObject());
            }
            try {
                // isNull is true for a missing or JSON-null user field; in that case the whole
                // entry goes to the fragment, and otherwise only its user object does.
                if (adverts.get(position).isNull("user")) {
                    if (mpintro != null) {
                        mpintro.release();
                        mpintro = null;
                    }
                    if (mpadvert != null) {
                        mpadvert.release();
                        mpadvert = null;
                    }
                    JSONObject jsonObject = adverts.get(position);
                    showPlaying(false);
                    return advertFragment.newInstance(position, jsonObject);
                } else {
                    if (mpintro != null) {
                        mpintro.release();
                        mpintro = null;
                    }
                    if (mpadvert != null) {
                        mpadvert.release();
                        mpadvert = null;
                    }
                    // A user value that is not a JSON object throws JSONException here, which
                    // leads to the catch below.
                    JSONObject jsonObject = adverts.get(position).getJSONObject("user");
                    showPlaying(false);
                    return advertFragment.newInstance(position, jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (mpintro != null) {
                    mpintro.release();
                    mpintro = null;
                }
                if (mpadvert != null) {
                    mpadvert.release();
                    mpadvert = null;
                }
                showPlaying(false);
                // On a JSON error, a fragment is built from the string "failed" through the other
                // newInstance overload, after the players are released.
                return advertFragment.newInstance("failed");
            }
        }

        @Override
        public int getCount() {
            // One more than the number of adverts, for the trailing page. Example: with 3 adverts,
            // positions 0 to 2 show adverts and selecting position 3 relaunches the activity.
            return adverts.size() + 1;
        }
    }
}
