/*
 * Shows a price chart chosen by the integer extra "leistung" on the leistungenpakete layout, after
 * recording this screen in preferences and in the application object. The values 0, 1, 2, 3 and 5
 * each select one image. Any other value, including 4, leaves the layout's default image in place.
 */
package com.evlavik.megadateapp.premiumActivities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.sipActivities.SipApplication;

public class BasisActivity extends AppCompatActivity {

    SipApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.leistungenpakete);
        // This screen stores 20 under callScreen in the private myPref file.
        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("callScreen",20);
        editor.apply();

        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        // getExtras returns null when the starting intent carries no extras, so this screen must
        // be started with a bundle. A bundle without the "leistung" key yields 0, which selects
        // the first chart.
        Bundle extras = getIntent().getExtras();
        int leistung = extras.getInt("leistung");
        ImageView imageView = findViewById(R.id.leistungenView);
        if(leistung==0){
            imageView.setImageResource(R.drawable.preisebasis);
        } else if(leistung==1){
            imageView.setImageResource(R.drawable.preiseweek);
        } else if(leistung==2){
            imageView.setImageResource(R.drawable.preisemonat);
        } else if(leistung==3){
            imageView.setImageResource(R.drawable.preisevip);
        } else if (leistung==5){
            imageView.setImageResource(R.drawable.preiseextra);
        }

    }

}
