/*
 * Shows one of two tutorial images chosen by the "tutorial" extra. "advert" picks the advert
 * image; any other value, or no extra, picks the carousel image. Tapping the image sets the
 * matching first-seen flag in "myPref", forwards every incoming extra to advertActivity or
 * karussellActivity, and finishes, so back does not return here.
 */
package com.evlavik.megadateapp.tutorial;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.advertActivities.advertActivity;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;

/**
 * Shown once per area: the extra "tutorial" is "karussell" or "advert". A tap stores
 * firstKarussell or firstAdvert and returns to the carousel or the adverts, with the extras it came
 * with (the search results).
 */
public class swipeTutorial extends AppCompatActivity implements View.OnClickListener {

    private ImageView image;
    private String tutorial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_tutorial);
        tutorial = getIntent().getStringExtra("tutorial");
        init();
    }

    public void init() {
        image = findViewById(R.id.tutorialImage);
        image.setOnClickListener(this);
        // Constant-first equals, so a missing extra selects the carousel branch instead of
        // failing.
        if ("advert".equals(tutorial)) {
            image.setImageResource(R.drawable.tutorial_advert);
        } else {
            image.setImageResource(R.drawable.tutorial_karussell);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tutorialImage:
                SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                Intent intent;
                if ("advert".equals(tutorial)) {
                    editor.putBoolean("firstAdvert", true);
                    intent = new Intent(this, advertActivity.class);
                } else {
                    editor.putBoolean("firstKarussell", true);
                    intent = new Intent(this, karussellActivity.class);
                }
                // Applied before the next screen starts, so it already reads the new flag from
                // memory.
                editor.apply();
                // Copies all incoming extras, "tutorial" among them, so the target gets the search
                // results this screen received.
                intent.putExtras(getIntent());
                startActivity(intent);
                finish();
                break;
        }
    }
}
