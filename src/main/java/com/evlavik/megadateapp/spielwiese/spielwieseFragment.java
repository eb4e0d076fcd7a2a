/*
 * Shows a list of mailboxes for a conference room and lets the user start a call into it after a
 * credit check. newInstance flattens a JSON array into two parallel string lists plus the room
 * name inside the fragment arguments, and onCreateView rebuilds spielwieseItem rows from those
 * lists for a list adapter. Pressing the call button runs checkCoins, which queues a status
 * request that records a coins_left flag in the myPref preferences. onClick then either stores
 * call settings and opens SipMain or shows a purchase dialog. The back button returns to the main
 * menu.
 */
package com.evlavik.megadateapp.spielwiese;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.interfaces.audioPlays;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.registerStatusResponse;
import com.evlavik.megadateapp.premiumActivities.Activity;
import com.evlavik.megadateapp.sipActivities.SipMain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Callback;
import retrofit2.Response;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Acts as the click listener for both buttons; onClick routes by view id.
 */
public class spielwieseFragment extends Fragment implements View.OnClickListener, audioPlays {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Button playButton;
    /**
     * Rows built in onCreateView and handed to customListViewAdapter in init.
     */
    private ArrayList<spielwieseItem> mspielwieseItems = new ArrayList<>();
    private String mailboxID;
    private Button backToMainMenu;

    private KProgressHUD hud;
    private Integer indexData;

    /**
     * Packs each element's mailbox_id and mailbox strings into two lists at the same index, so
     * position i of mailbox_ids and mailbox_numbers describes the same element. Arguments are
     * attached only for a non-null data_array, and the getters below read them back through
     * getArguments(). An element that is not a JSON object, or lacks either key, makes the loop
     * throw.
     */
    public static spielwieseFragment newInstance(ArrayList<JsonElement> data_array,String conferenceRoom){
        spielwieseFragment f = new spielwieseFragment();
        Log.i("Fragment","In Fragment");
        if (data_array != null) {
            Bundle args = new Bundle();
            int tempSize = data_array.size();
            ArrayList<String> mailboxID = new ArrayList<String>();
            ArrayList<String> numbers = new ArrayList<String>();
            for (int i = 0; i < tempSize; ++i) {
                JsonObject temp = data_array.get(i).getAsJsonObject();
                String tempMail = temp.get("mailbox_id").getAsString();
                String tempNums = temp.get("mailbox").getAsString();
                mailboxID.add(tempMail);
                numbers.add(tempNums);
            }
            args.putStringArrayList("mailbox_ids", mailboxID);
            args.putStringArrayList("mailbox_numbers", numbers);
            args.putString("conference_room", conferenceRoom);
            f.setArguments(args);
        }
    return f;
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.ThreadPolicy policy =
                new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Room name given to newInstance; onClick stores it under conference_room before opening
     * SipMain.
     */
    public String getConferenceRoom() {
        return getArguments().getString("conference_room");
    }

    public ArrayList<String> getMailboxNumbers() {
        return getArguments().getStringArrayList("mailbox_numbers");
    }

    public ArrayList<String> getMailboxIds() {
        return getArguments().getStringArrayList("mailbox_ids");
    }


    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_spielwiese,container,false);
        ArrayList<String> mailboxIds = getMailboxIds();
        ArrayList<String> mailboxNumbers = getMailboxNumbers();
            // Walks both lists by one index, relying on newInstance having filled them together
            // with equal length. The id fills both the image and intro fields: id "7" with number
            // "100" becomes spielwieseItem("7", "100", "7").
            for (int i = 0; i < mailboxIds.size(); ++i) {
                spielwieseItem temp = new spielwieseItem(mailboxIds.get(i),
                        mailboxNumbers.get(i),
                        mailboxIds.get(i));
                mspielwieseItems.add(temp);
            }
            // init needs the inflated view to find the buttons and the list, so it runs after the
            // rows exist and before the view is returned.
            init(view);
            return view;
    }
    private void init(View view){

        playButton = view.findViewById(R.id.callfromSpielwiese);
        backToMainMenu = view.findViewById(R.id.back_to_main_menu_from_spielwiese);

        backToMainMenu.setOnClickListener(this);
        playButton.setOnClickListener(this);
         // The element behind this id is a ListView, fed by customListViewAdapter with the
         // spielwiese_list_cell row layout.
         ListView listView= view.findViewById(R.id.recyclerViewforSpielwiese);
        customListViewAdapter mAdapter = new customListViewAdapter(getActivity().getApplicationContext(), R.layout.spielwiese_list_cell, mspielwieseItems);
        listView.setAdapter(mAdapter);
    }
    /**
     * Returns false at once when no userID is stored. Otherwise it enqueues a registerStatus
     * request and returns the coins_left flag currently in preferences, which defaults to true if
     * none has been written; the response callback updates that flag asynchronously.
     */
    public Boolean checkCoins(){
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

        final String userId = sharedPreferences.getString("userID", "null");

        // Editor opened up front and captured by the callback, which applies it once coins_left is
        // decided.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();

        if(!userId.equals("null")){
            Service service = Client.getClient(getActivity()).create(Service.class);
            retrofit2.Call<registerStatusResponse> call;

            call = service.registerStatus(userId);
            call.enqueue(new Callback<registerStatusResponse>() {
                @Override
                public void onResponse(retrofit2.Call<registerStatusResponse> call, Response<registerStatusResponse> response) {

                    // A successful HTTP response can still carry an error status, which is checked
                    // next.
                    if(response.isSuccessful()){
                        registerStatusResponse.Credits coins = response.body().getCredits();

                        // A status of "1" means the credits object is used; any other status shows
                        // the server message, or the generic error text when that message is
                        // empty.
                        if (response.body().getStatus().equals("1")) {
                            //status is ok

                            String aboType = coins.getAbo_type();
                            final String aboExpirationDate = coins.getAbo_expiration_date();
                            String aboCoins = coins.getAbo_coins();
                            String purchaseCoins = coins.getPurchase_coins();
                            response.body().getFreevipweek();

                            Date date = null;
                            try {
                                // An expiration date before today turns aboType into "0", treating
                                // the subscription as absent; a date that fails to parse leaves
                                // aboType unchanged.
                                date = new SimpleDateFormat("yyyy-MM-dd").parse(aboExpirationDate);
                                Date today = Calendar.getInstance().getTime();
                                if(today.after(date)){
                                    aboType="0";
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // Gender "2" counts as female; a missing gender defaults to "1".
                            Boolean isFemale = sharedPreferences.getString("gender", "1").equals("2");

                            Boolean user_have_abo = aboType.equals("0") ? false : true;

                            String abo_coins = getResources().getString(R.string.abo_coins) + aboCoins;
                            String purshaseCoins = getResources().getString(R.string.purchase_coins) + purchaseCoins;

                            // coins_left ends up false only for a user without a subscription,
                            // with no coins and not female. Example: aboCoins "0" and
                            // purchaseCoins "3" sum to 3, which is above zero, so the flag is
                            // true; both "0" for a non-female user gives false. Both coin strings
                            // must parse as integers or parseInt throws.
                            if (user_have_abo == false) {
                                if (Integer.parseInt(aboCoins) + Integer.parseInt(purchaseCoins) > 0) {
                                    editor.putBoolean("coins_left", true);
                                }
                                else if (isFemale == true) {
                                    editor.putBoolean("coins_left", true);
                                }
                                else {
                                    editor.putBoolean("coins_left", false);
                                }
                            }
                            else {
                                editor.putBoolean("coins_left", true);
                            }
                            editor.apply();

                        }
                        else {
                            //status is error

                            String message = response.body().getMessage();
                            if (message.length() > 0) {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(message)
                                        .setCancelable(false)


                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        })
                                        .show();
                            }
                            else {
                                new AlertDialog.Builder(getActivity())
                                        .setMessage(getResources().getString(R.string.error_message))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {

                                            }
                                        })
                                        .show();
                            }
                        }

                    }
                    else{ //request was not successful
                        // An unsuccessful HTTP response shows the generic error dialog and leaves
                        // the stored flag as it was.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(getResources().getString(R.string.error_message))
                                .setCancelable(false)

                                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<registerStatusResponse> call, Throwable t) {

                    // Network failures are only logged, so coins_left keeps its previous value.
                    Log.d("Error", t.getMessage());
                }
            });
        }
        else { //no userID yet

            return false;
        }

        return sharedPreferences.getBoolean("coins_left", true);
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()){

            case R.id.back_to_main_menu_from_spielwiese:
                //mainMenu Activity
                i = new Intent(getActivity(),mainMenu.class);
                startActivity(i);
                break;
            case R.id.callfromSpielwiese:
                //go to Sip activity
                boolean isCoins=checkCoins();
                if(isCoins){

                    String conference_room = getConferenceRoom();

                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit();
                    // type_id "2", conference_room and swCall are written before SipMain starts;
                    // apply() updates the in-memory preferences at once, so the new activity can
                    // read them.
                    editor.putString("type_id", "2");
                    editor.putString("conference_room", conference_room);
                    editor.putBoolean("swCall", true);
                    editor.apply();

                    Intent j = new Intent(getActivity(),SipMain.class);
                    startActivity(j);
                }
                else {
                    // Without credits the user can open the premium Activity through the buy
                    // button or dismiss the dialog with the other button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.error_invalid_credits));
                    builder.setCancelable(true);

                    builder.setPositiveButton(
                            getResources().getString(R.string.buy),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    Intent j = new Intent(getActivity(), Activity.class);
                                    startActivity(j);
                                }
                            });

                    builder.setNegativeButton(
                            getResources().getString(R.string.not_now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
                break;

        }
    }


    @Override
    public void getID(String mailboxID,String mailboxNum,Button button){
    }

    /**
     * Returns true only when both storage permissions are granted; otherwise it requests them and
     * returns false, so a caller has to wait for onRequestPermissionsResult.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int result1 = getActivity().getApplicationContext().checkCallingOrSelfPermission(READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestPermission();

            return false;

        }
    }

    private void requestPermission() {
        // Write and read access are requested in two separate calls under the same request code.
        ActivityCompat.requestPermissions(getActivity(),new String[]{WRITE_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
        ActivityCompat.requestPermissions(getActivity(),new String[]{READ_EXTERNAL_STORAGE},PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first grant result is inspected, and the outcome is just logged.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }
    /**
     * Request code shared by both permission requests and matched in onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_CODE=0;
}
