/*
 * Shows a grid of six bundled avatars and uploads the picture kept in the "myPref" preferences as
 * the profile photo. onCreate writes a screen marker, registers the activity with SipApplication
 * and calls init. init fills the grid and, when "uploadedImage" is set, shows the Base64 image
 * under "profilImage" and reveals save. Save runs uploadImage, which posts that image with the
 * stored userID behind a progress HUD. A status of "1" opens menuProfilPage; anything else ends in
 * a message dialog.
 */
package com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile;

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
import com.evlavik.megadateapp.menuActivities.profileActivities.menuProfilPage;
import com.evlavik.megadateapp.model.SoundUploadOutputModel;
import com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage.ItemOffsetDecoration;
import com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage.modelForGenderSelectAdapter;
import com.evlavik.megadateapp.registerActivities.profilePage.recyclerViewForProfilePage.recyclerViewForProfilePage;
import com.evlavik.megadateapp.sipActivities.SipApplication;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the profile picture from the profile menu. The grid stores the chosen avatar under
 * "profilImage" and reopens this screen, which shows it and uploads it; then back to the profile
 * menu.
 */
public class setMenuProfilePhoto extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate by casting the application context, which succeeds only when the app's
     * Application class is SipApplication or a subclass.
     */
    protected SipApplication application;

    private ImageView profileImage;
    private Button save, back;
    private RecyclerView recyclerView;

    /**
     * Made anew by each showHUD call and dismissed in both upload callbacks, so showHUD must run
     * before the request is sent.
     */
    private KProgressHUD hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_menu_profile_photo);
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Saved every time this screen is created; apply updates the in-memory preferences at once
        // and writes to disk in the background.
        editor.putInt("callScreen", 6);
        editor.apply();
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);
        init();
    }

    private void init() {
        profileImage = findViewById(R.id.profileImageMenu);
        save = findViewById(R.id.saveProfileImageMenu);
        back = findViewById(R.id.back_to_profile_from_photo);
        recyclerView = findViewById(R.id.avatarRecyclerMenu);

        // Six drawable ids in fixed order; the three-column grid below lays them out as two rows
        // of three.
        List<modelForGenderSelectAdapter> imageList = new ArrayList<>();
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_1));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_2));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_3));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_4));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_5));
        imageList.add(new modelForGenderSelectAdapter(R.drawable.avatar_6));

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new ItemOffsetDecoration(15));
        recyclerView.setAdapter(new recyclerViewForProfilePage(this, imageList, "setMenuProfilePhoto"));

        // The save button shows only once an avatar was chosen.
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // The flag defaults to false, so on a first visit the preview and the save button keep
        // their layout state.
        if (preferences.getBoolean("uploadedImage", false)) {
            profileImage.setImageBitmap(recyclerViewForProfilePage.decodeFromBase64(preferences.getString("profilImage", "")));
            save.setVisibility(View.VISIBLE);
        }

        save.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void showHUD() {
        // The colour string is ARGB: white with alpha 0x80, about half opaque.
        int color = Color.parseColor("#80ffffff");
        // Cancellable, so the user can close the spinner while the request still runs; the
        // callbacks still call dismiss when it ends.
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(getResources().getString(R.string.wait_message))
                .setCancellable(true)
                .setAnimationSpeed(1)
                .setDimAmount(0.5f)
                .setBackgroundColor(color)
                .show();
    }

    /**
     * Sends the chosen PNG as the "image" part with the stored userID.
     */
    private void uploadImage() {
        showHUD();
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // With no stored userID, the four-character text "null" is sent as the user id part.
        String userID = preferences.getString("userID", "null");
        // The picture sits in preferences as Base64 text and is turned back into raw bytes here;
        // malformed Base64 makes decode throw IllegalArgumentException.
        byte[] image = Base64.decode(preferences.getString("profilImage", ""), Base64.DEFAULT);

        RequestBody mUser_id = RequestBody.create(MediaType.parse("text/plain"), userID);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/png"), image);
        // The form field is named "image", with file name profilImage.png and type image/png, so
        // the decoded bytes go up as a PNG file.
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", "profilImage.png", requestFile);

        Service service = Client.getClient(this).create(Service.class);
        Call<SoundUploadOutputModel> call = service.uploadImage(mUser_id, body);
        // enqueue returns at once; Retrofit on Android runs these callbacks on the main thread, so
        // they may update views and start activities.
        call.enqueue(new Callback<SoundUploadOutputModel>() {
            @Override
            public void onResponse(Call<SoundUploadOutputModel> call, Response<SoundUploadOutputModel> response) {
                hud.dismiss();
                // Example: status "0" with message "Taken" shows "Taken". Status "0" with an empty
                // or null message shows the generic error text. So does a non-2xx reply, whose
                // body is null.
                if (response.body() != null && response.body().getStatus().equals("1")) {
                    // There is no finish call, so this screen stays on the back stack beneath the
                    // profile menu.
                    startActivity(new Intent(setMenuProfilePhoto.this, menuProfilPage.class));
                } else {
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

    private void showDialog(final String message) {
        // A callback that arrives while the screen is closing shows nothing, since a dialog needs
        // a live window.
        if (!isFinishing()) {
            new AlertDialog.Builder(setMenuProfilePhoto.this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        // setCancelable(false) blocks back and outside taps, so OK is the only way
                        // out; the dialog dismisses itself after this empty handler.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.saveProfileImageMenu:
                uploadImage();
                break;
            case R.id.back_to_profile_from_photo:
                startActivity(new Intent(this, menuProfilPage.class));
                break;
        }
    }
}
