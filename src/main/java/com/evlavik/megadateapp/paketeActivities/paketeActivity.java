/*
 * Fetches the list of credit packages from the backend and shows them in a scrolling list, with a
 * spinner over the screen until the answer arrives. onCreate shows the spinner first and then
 * calls init. init wires the views and starts the asynchronous Retrofit request in getPaketes. The
 * callback fills the RecyclerView through myAdapterPackage and removes the spinner, and the back
 * button opens the main menu.
 */
package com.evlavik.megadateapp.paketeActivities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.mainMenu;
import com.evlavik.megadateapp.model.billing;
import com.evlavik.megadateapp.paketeActivities.recyclerforPakete.myAdapterPackage;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class paketeActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView paketeRecycler;
    private LinearLayoutManager layoutManager;
    private Button backtoMainMenu;
    private KProgressHUD hud;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pakete);

        int transperent = Color.parseColor("#80ffffff");
        // Shown before init runs, so it already covers the empty list while the request is in
        // flight; setCancellable(true) lets the user dismiss it with the back key.
        hud = KProgressHUD.create(paketeActivity.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("Warten Sie mal!")
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(transperent)
                .show();
        init();
    }

    private void init() {
        backtoMainMenu = findViewById(R.id.back_to_main_menu_from_pakete);
        paketeRecycler = findViewById(R.id.paketeRecycler);
        layoutManager = new LinearLayoutManager(this);
        // A RecyclerView draws no rows without a layout manager; the vertical LinearLayoutManager
        // stacks package rows from top to bottom.
        paketeRecycler.setLayoutManager(layoutManager);
        backtoMainMenu.setOnClickListener(this);

        getPaketes();
    }

    private void getPaketes(){
        Service service = Client.getClient(paketeActivity.this).create(Service.class);
        Call<List<billing>> call = service.getPakete();
        // enqueue runs the request off the main thread, and Retrofit delivers onResponse or
        // onFailure on the Android main thread, which is why the callbacks may touch views
        // directly.
        call.enqueue(new Callback<List<billing>>() {
            @Override
            public void onResponse(Call<List<billing>> call, Response<List<billing>> response) {
                // Only a non-null, non-empty body installs the adapter and dismisses the spinner;
                // an empty list or an error response with no body leaves both as they are.
                if (response.body() != null && !response.body().isEmpty()){
                    List<billing> pakete = response.body();
                    paketeRecycler.setAdapter(new myAdapterPackage(getApplicationContext(),pakete));
                    paketeRecycler.smoothScrollToPosition(0);
                    hud.dismiss();
                }
            }

            @Override
            public void onFailure(Call<List<billing>> call, Throwable t) {
                // Network and conversion errors arrive here; the spinner is dismissed so the
                // screen becomes usable again, while the list stays empty.
                Log.d("Error", t.getMessage());
                hud.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_to_main_menu_from_pakete){
            // Starts a new main menu instance on top of this one; this screen is not finished and
            // stays on the back stack.
            startActivity(new Intent(paketeActivity.this, mainMenu.class));
        }

    }
}
