/*
 * Shows the user's chat list. onCreate writes 10 under callScreen, registers this activity with
 * SipApplication, shows a progress overlay and wires the buttons and RecyclerView; checkChats then
 * reads the stored user id and getChats fetches the chats through Retrofit. Each JSON record
 * becomes a chatItem, the count is saved under chatSize with firstcheck recording whether it was
 * ever stored, and the items are bound to chatControllerAdapter. Choosing a chat reaches getUserID
 * through the chatPass interface, which stores the target mailbox and nickname for
 * inChatController before opening it. HttpGetRequest does the same parsing over a plain
 * HttpURLConnection GET that sends the stored cookie, and binds a ListView instead.
 */
package com.evlavik.megadateapp.chatActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.chatActivities.recycleView.chatControllerAdapter;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.interfaces.chatPass;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.menuActivities.searchActivity.menuSearchActivity;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class chatController extends AppCompatActivity implements View.OnClickListener, chatPass {

    protected SipApplication application;
    /**
     * Read once in onCreate from firstcheck and not refreshed after getChats stores true, so it
     * keeps its starting value for the life of this instance.
     */
    private Boolean firstCheck;
    /**
     * Last saved chat count, used only to decide whether chatSize needs rewriting.
     */
    private Integer chatSize;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced by a new list on each successful parse.
     */
    private List<chatItem> chatItems;
    private Button backtoMainMenu, search;
    private KProgressHUD hud;
    private chatControllerAdapter adapter;


    /**
     * An inner, non-static class, so it can call the activity's getSharedPreferences and
     * findViewById.
     */
    public class HttpGetRequest extends AsyncTask<String, Void, String> {
        public static final String REQUEST_METHOD = "GET";
        /**
         * Both timeouts are in milliseconds, which is 15 seconds each.
         */
        public static final int READ_TIMEOUT = 15000;
        public static final int CONNECTION_TIMEOUT = 15000;

        @Override
        protected String doInBackground(String... params) {
            String stringUrl = params[0];
            String result;
            String inputLine;

            try {
                //Create a URL object holding our url
                URL myUrl = new URL(stringUrl);
                //Create a connection
                HttpURLConnection connection =(HttpURLConnection)
                        myUrl.openConnection();
                //Set methods and timeouts
                connection.setRequestMethod(REQUEST_METHOD);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setConnectTimeout(CONNECTION_TIMEOUT);

                SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                String value = preferences.getString("cookies","null");
                // Sends the stored cookie string; when none is stored, the literal text "null"
                // becomes the header value.
                connection.setRequestProperty( "Cookie", value);

                //Connect to our url
                connection.connect();
                //Create a new InputStreamReader
                InputStreamReader streamReader = new
                        InputStreamReader(connection.getInputStream());
                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();
                //Check if the line we are reading is not null
                while((inputLine = reader.readLine()) != null){
                    stringBuilder.append(inputLine);
                }
                //Close our InputStream and Buffered reader
                reader.close();
                streamReader.close();
                //Set our result equal to our stringBuilder
                result = stringBuilder.toString();
            }
            catch(IOException e){
                e.printStackTrace();
                // On an I/O error null is returned; the parse in onPostExecute then fails and its
                // catch dismisses the overlay.
                result = null;
            }
            return result;
        }

        protected void onPostExecute(String result){
            super.onPostExecute(result);

                // onPostExecute runs on the main thread, so the views can be touched here.
                try {
                    JSONArray chatList = new JSONArray(result);

                    // looping all chat records
                    ListView listView = findViewById(R.id.chatList);
                    chatItems = new ArrayList<>();
                    for (int i = 0; i < chatList.length(); i++) {
                        JSONObject chat = chatList.getJSONObject(i);
                        JSONObject contact_user = chat.getJSONObject("contactUser");
                        String nickname = contact_user.getString("nickname");
                        // An empty nickname is replaced by the literal text "nickname" here,
                        // whereas getChats uses an empty string.
                        if (TextUtils.isEmpty(nickname))
                        {
                            chatItem chatIt = new chatItem(chat.getString("contact_mailbox_id"),"nickname",chat.getString("last_mail"),contact_user.getString("id"));
                            chatItems.add(chatIt);
                        }
                        else
                        {
                            chatItem chatIt = new chatItem(chat.getString("contact_mailbox_id"),contact_user.getString("nickname"),chat.getString("last_mail"),contact_user.getString("id"));
                            chatItems.add(chatIt);
                        }
                    }

                    customListViewAdapter adapter = new customListViewAdapter(getApplicationContext(), R.layout.chat_list_cell, chatItems);

                    // First run: store the count and set firstcheck. Later runs: rewrite the count
                    // only when it changed, e.g. a stored 3 and a new 5 writes 5, while 5 and 5
                    // writes nothing.
                    if (!firstCheck){
                        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("chatSize",chatItems.size());
                        editor.putBoolean("firstcheck",true);
                        editor.apply();
                    }else
                    {
                        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                        chatSize = preferences.getInt("chatSize",0);
                        if (chatSize != chatItems.size())
                        {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("chatSize",chatItems.size());
                            editor.apply();
                        }
                    }

                    listView.setAdapter(adapter);
                    hud.dismiss();

                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            String target_nickname = chatItems.get(i).getNickname();

                            SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // The value from getImage is stored under target_mid, the key
                            // getUserID also writes for inChatController.
                            editor.putString("target_mid", chatItems.get(i).getImage());
                            editor.putString("target_nickname", target_nickname);
                            editor.putInt("to_inChat", 1);
                            editor.apply();

                            Intent intent = new Intent(chatController.this, inChatController.class);
                            startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    Log.i("Json Convert exception:", e.toString());
                    hud.dismiss();
                }
            }
        }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatlist);
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // False on the first run, when no firstcheck key exists yet.
        firstCheck = preferences.getBoolean("firstcheck",false);
        SharedPreferences.Editor editor = preferences.edit();
        // Writes 10 under callScreen each time this screen is created.
        editor.putInt("callScreen",10);
        editor.apply();

        application = (SipApplication) getApplicationContext();
        // Makes this activity the one SipApplication holds as current.
        application.setmCurrentActivity(this);

        // The overlay is shown before the request, and each branch of getChats dismisses it.
        showHUD();
        init();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        checkChats();
    }

    private void showHUD(){
        int back = Color.parseColor("#80ffffff");
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Warten Sie mal!")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(back)
                .show();
    }

    private void init()
    {
        backtoMainMenu = findViewById(R.id.btnBack);
        search = findViewById(R.id.btnSearch);
        recyclerView = findViewById(R.id.chats);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        backtoMainMenu.setOnClickListener(this);
        search.setOnClickListener(this);

    }

    private void getChats(String uid)
    {
        // Built before the request, while chatItems may still be null; setItems later supplies the
        // parsed list, and this activity is passed as the chatPass listener.
        adapter = new chatControllerAdapter(this, chatItems, this);

        Service service = Client.getClient(this).create(Service.class);
        Call<JsonArray> call = service.getChats(uid);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.isSuccessful()){
                    JsonArray resp = response.body();

                    Gson gson = new Gson();
                    // Re-serializes the Gson JsonArray to text so that org.json can walk it.
                    String json = gson.toJson(resp);
                    try {
                        chatItems = new ArrayList<>();
                        JSONArray chatList = new JSONArray(json);

                        // looping all chat records
                        for (int i = 0; i < chatList.length(); i++) {
                            JSONObject chat = chatList.getJSONObject(i);
                            // getJSONObject and getString throw when a key is missing; the catch
                            // then dismisses the overlay and the RecyclerView gets no adapter.
                            JSONObject contact_user = chat.getJSONObject("contactUser");
                            String nickname = contact_user.getString("nickname");
                            if (TextUtils.isEmpty(nickname))
                            {
                                // An empty nickname is stored as an empty string.
                                chatItem chatIt = new chatItem(chat.getString("contact_mailbox_id"),"",chat.getString("last_mail"),contact_user.getString("id"));
                                chatItems.add(chatIt);
                            }
                            else
                            {
                                chatItem chatIt = new chatItem(chat.getString("contact_mailbox_id"),contact_user.getString("nickname"),chat.getString("last_mail"),contact_user.getString("id"));
                                chatItems.add(chatIt);
                            }
                        }

                        if (!firstCheck){
                            SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("chatSize",chatItems.size());
                            editor.putBoolean("firstcheck",true);
                            editor.apply();
                        }else
                        {
                            SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
                            chatSize = preferences.getInt("chatSize",0);
                            if (chatSize != chatItems.size())
                            {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("chatSize",chatItems.size());
                                editor.apply();
                            }
                        }

                        // Hands the newly built list to the adapter before it is attached and
                        // refreshed.
                        adapter.setItems(chatItems);

                        recyclerView.setAdapter(adapter);

                        adapter.notifyDataSetChanged();
                        hud.dismiss();
                    }catch (Exception e) {
                        hud.dismiss();
                        Log.i("Json Convert exception:", e.toString());
                    }
                }
                else {
                        // Non-2xx reply: the overlay is closed and the list stays empty, with no
                        // message.
                        hud.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                // A network failure leaves this screen and opens mainMenu.
                hud.dismiss();
                Intent intent = new Intent(chatController.this, mainMenu.class);
                startActivity(intent);
            }
        });
    }

    private void checkChats()
    {

        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // Without a stored id, the literal text "null" is sent as the user id.
        String uid = preferences.getString("userID","null");
        getChats(uid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btnBack:
                Intent intent = new Intent(this, mainMenu.class);
                startActivity(intent);
                break;
            case R.id.btnSearch:
                Intent intent1 = new Intent(this, menuSearchActivity.class);
                startActivity(intent1);
                break;
        }

    }

    @Override
    public void getUserID(String id, String nick) {
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("target_mid", id);
        editor.putString("target_nickname", nick);
        editor.putInt("to_inChat", 1);
        editor.apply();

        Intent intent = new Intent(chatController.this,inChatController.class);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, mainMenu.class);
        startActivity(intent);
    }
}
