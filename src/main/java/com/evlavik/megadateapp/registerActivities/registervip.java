/*
 * Shows the registervip image in the reused tutorial layout. When the image is tapped, it records
 * firstRegister=true in "myPref" and opens registerActivity.
 */
package com.evlavik.megadateapp.registerActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlavik.megadateapp.R;

public class registervip extends AppCompatActivity implements View.OnClickListener {

    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipe_tutorial);
        init();
    }

    public void init() {
        image = findViewById(R.id.tutorialImage);
        image.setOnClickListener(this);
        // The swipe_tutorial layout's image is replaced here with the registervip drawable.
        image.setImageResource(R.drawable.registervip);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tutorialImage:
                SharedPreferences sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();
                // The flag is applied before registerActivity starts, so it is already in memory
                // for any screen that reads it next.
                editor.putBoolean("firstRegister", true);
                editor.apply();
                Intent reg = new Intent(this, registerActivity.class);
                startActivity(reg);
                break;
        }
    }
}
