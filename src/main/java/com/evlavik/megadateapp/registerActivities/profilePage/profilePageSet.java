/*
 * Records this screen as registration step 5 in "myPref", lays out six avatar drawables in a
 * three-column grid, and, once "uploadedImageforRegister" is true, decodes the Base64 string under
 * "profilImageforRegister" into the preview. Pressing save decodes that same string again and
 * sends it with the stored "userID" as a multipart upload. A reply whose status is "1" opens
 * personActivity. Any other reply or a network failure shows a dialog with the server's message or
 * a generic error. A progress spinner covers the request from send to reply.
 */
package com.evlavik.megadateapp.registerActivities.profilePage;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.SoundUploadOutputModel;
import com.evlavik.megadateapp.registerActivities.personActivity;
import com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage.GridSpacingItemDecoration;
import com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage.modelForGenderSelectAdapter;
import com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage.recyclerViewForProfilePage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fifth registration step: an avatar is picked from the grid. The grid stores it under
 * "profilImageforRegister" and reopens this screen, which shows it and uploads it; then the flow
 * moves to age and region.
 */
public class profilePageSet extends AppCompatActivity implements View.OnClickListener{

    private ImageView profileImage;
    private Button save;
    private RecyclerView recyclerView;

    /**
     * Rebuilt on every showHUD call; both upload callbacks dismiss whichever spinner was created
     * last.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_page_set);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads in this process already see 5.
        SharedPreferences.Editor editor = getSharedPreferences("myPref", MODE_PRIVATE).edit();
        editor.putInt("last_screen", 5);
        editor.apply();

        init();
    }

    private void init(){
        profileImage = findViewById(R.id.profileImageRegister);
        save = findViewById(R.id.saveProfileImageRegister);
        recyclerView = findViewById(R.id.avatarRecyclerRegister);

        // List order is grid order: with three columns these six form two rows, avatar_1 to
        // avatar_3 on top.
        List<modelForGenderSelectAdapter> imageList = new ArrayList<>();
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_1));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_2));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_3));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_4));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_5));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_6));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 30, true));
        recyclerView.setAdapter(new recyclerViewForProfilePage(this, imageList, "profilePageSet"));

        // The save button shows only once an avatar was chosen.
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // The false default leaves the preview empty and the save button hidden on a first visit.
        if (preferences.getBoolean("uploadedImageforRegister", false)) {
            profileImage.setImageBitmap(recyclerViewForProfilePage.decodeFromBase64(preferences.getString("profilImageforRegister", "")));
            save.setVisibility(View.VISIBLE);
        }

        // Attached even while the button is hidden; onClick dispatches by view id.
        save.setOnClickListener(this);
    }

    private void showHUD(){
        int color = Color.parseColor("#80ffffff");
        // Cancellable, so back can close the spinner while the request keeps running; the
        // callbacks still call dismiss on it.
        hud = KProgressHUD.create(profilePageSet.this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.saveProfileImageRegister:
                uploadImage();
                break;
        }
    }

    /**
     * Sends the chosen PNG as the "image" part with the stored userID.
     */
    private void uploadImage(){
        showHUD();
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // With no stored id, the literal text "null" is what goes into the user-id part.
        String userID = preferences.getString("userID", "null");
        // Same Base64 string the preview was decoded from, so the upload carries exactly the
        // avatar shown.
        byte[] image = Base64.decode(preferences.getString("profilImageforRegister", ""), Base64.DEFAULT);

        RequestBody mUser_id = RequestBody.create(MediaType.parse("text/plain"), userID);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), image);
        // The picture travels as form field "image" with file name "profilImage.png" and type
        // image/png.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", "profilImage.png", requestFile);

        Service service = Client.getClient(this).create(Service.class);
        Call<SoundUploadOutputModel> call = service.uploadImage(mUser_id, body);
        // enqueue returns at once; the spinner stays until one of the two callbacks runs.
        call.enqueue(new Callback<SoundUploadOutputModel>() {
            @Override
            public void onResponse(Call<SoundUploadOutputModel> call, Response<SoundUploadOutputModel> response) {
                hud.dismiss();
                // A null body, as an error status or empty reply gives, falls to the else branch.
                if (response.body() != null && response.body().getStatus().equals("1")) {
                    Intent intent = new Intent(profilePageSet.this, personActivity.class);
                    startActivity(intent);
                } else {
                    // The server's own message wins; a null or empty one, e.g. from a 500 reply
                    // with no body, falls back to error_message.
                    String message = response.body() != null ? response.body().getMessage() : "";
                    if (message != null && message.length() > 0) {
                        showDialog(message);
                    } else {
                        showDialog(getResources().getString(R.string.error_message));
                    }
                }
            }

            @Override
            public void onFailure(Call<SoundUploadOutputModel> call, Throwable t) {
                hud.dismiss();
                showDialog(getResources().getString(R.string.error_message));
                Log.d("Error", t.getMessage());
            }
        });
    }

    /**
     * Posted with runOnUiThread, so callers need not be on the main thread.
     */
    private void showDialog(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while the activity is finishing, since there is no window left to show
                // the dialog in.
                if (!isFinishing()){
                    new AlertDialog.Builder(profilePageSet.this)
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                // Empty on purpose: the dialog cannot be cancelled, so OK is the
                                // only way to close it.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            }).show();
                }
            }
        });
    }
}
