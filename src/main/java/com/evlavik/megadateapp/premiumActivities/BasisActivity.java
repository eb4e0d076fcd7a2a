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

        // getExtras() is dereferenced directly, so the starting Intent must carry the "leistung"
        // extra.
        Bundle i = getIntent().getExtras();
        int view = i.getInt("leistung");
        ImageView imageView = ((ImageView) findViewById(R.id.leistungenView));
        // The values 0, 1, 2, 3 and 5 each select one price image. Any other value leaves the
        // image from the layout.
        if(view==0){
            imageView.setImageResource(R.drawable.preisebasis);
        } else if(view==1){
            imageView.setImageResource(R.drawable.preiseweek);
        } else if(view==2){
            imageView.setImageResource(R.drawable.preisemonat);
        } else if(view==3){
            imageView.setImageResource(R.drawable.preisevip);
        } else if (view==5){
            imageView.setImageResource(R.drawable.preiseextra);
        }

    }

}
