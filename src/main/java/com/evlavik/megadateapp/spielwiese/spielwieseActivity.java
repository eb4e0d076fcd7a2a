/*
 * On creation it stores 13 under "callScreen", registers itself with SipApplication as the current
 * activity, shows a spinner and requests the rooms. The asynchronous reply is flattened into two
 * parallel lists, rooms and members, where position i in both describes the same room. initComp
 * then sets a pager adapter that builds each page from both lists by position. A failed request,
 * an error reply or zero rooms ends in a non-cancellable dialog whose OK opens mainMenu.
 */
package com.evlavik.megadateapp.spielwiese;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The conference rooms, one page per room with its members. The server's answer names the rooms
 * in "index" and gives each room's members in "user", in the same order, under the room's id.
 */
public class spielwieseActivity extends FragmentActivity {

    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private KProgressHUD hud;

    /**
     * Parallel to members: rooms.get(i) is the id whose member list is members.get(i). Both must
     * be complete before the adapter is set, since getCount reads rooms.size().
     */
    private ArrayList<String> rooms = new ArrayList<>();
    private ArrayList<ArrayList<JsonElement>> members = new ArrayList<>();

    protected SipApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spielwiese_view_activity);

        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putInt("callScreen", 13);
        editor.apply();

        // The cast requires the app's Application class to be SipApplication.
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        // The spinner must exist before the request starts, because both callbacks dismiss it.
        showHUD();
        spielwiese();
    }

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

    private void spielwiese() {
        Call<JsonElement> call = Client.getClient(this).create(Service.class).getSpielwiese();
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.isSuccessful() && response.body() != null) {
                    JsonObject body = response.body().getAsJsonObject();
                    // The loop runs countRooms times instead of index.size(). For example,
                    // countRooms 2, index ["7","9"] and user [{"7":[a,b]},{"9":[c]}] give rooms
                    // [7,9] and members [[a,b],[c]].
                    int countRooms = body.get("countRooms").getAsInt();
                    JsonArray index = body.getAsJsonArray("index");
                    JsonArray user = body.getAsJsonArray("user");
                    for (int i = 0; i < countRooms; i++) {
                        String room = index.get(i).getAsString();
                        ArrayList<JsonElement> roomMembers = new ArrayList<>();
                        // The room's members sit in the i-th object of "user", under the key equal
                        // to the room's own id.
                        for (JsonElement member : user.get(i).getAsJsonObject().getAsJsonArray(room)) {
                            roomMembers.add(member);
                        }
                        rooms.add(room);
                        members.add(roomMembers);
                    }
                    // initComp dismisses the spinner itself, so the success path does not dismiss
                    // it here.
                    initComp();
                } else {
                    hud.dismiss();
                    showMessage(getResources().getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                hud.dismiss();
                showMessage(getResources().getString(R.string.error_message));
            }
        });
    }

    /**
     * No room open shows a dialog that leads back to mainMenu.
     */
    private void initComp() {
        // Checked because the spinner is cancellable and the user may already have closed it.
        if (hud.isShowing()) {
            hud.dismiss();
        }
        if (rooms.size() > 0) {
            mPager = findViewById(R.id.pagerSpielwiese);
            mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
        } else {
            // A countRooms of 0 leaves rooms empty and lands here.
            showMessage(getResources().getString(R.string.no_rooms));
        }
    }

    private void showMessage(String message) {
        new AlertDialog.Builder(spielwieseActivity.this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts mainMenu without finishing this activity.
                        Intent intent = new Intent(spielwieseActivity.this, mainMenu.class);
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * One page per room.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * As a state adapter, pages out of view are destroyed and keep only their saved state, so
         * getItem may be called again for the same position.
         */
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Both lists are read at the same position, so a page always gets its own room's
            // members.
            return spielwieseFragment.newInstance(members.get(position), rooms.get(position));
        }

        @Override
        public int getCount() {
            return rooms.size();
        }
    }
}
