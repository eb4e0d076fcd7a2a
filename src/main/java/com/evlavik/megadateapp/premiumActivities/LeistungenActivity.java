/*
 * Shows the services overview image in the leistungenpakete layout. It first records the number 18
 * under callScreen in myPref and registers itself with the application object. Its onClick opens
 * the purchase Activity for clicks on the image view.
 */
package com.evlavik.megadateapp.premiumActivities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.sipActivities.SipApplication;

public class LeistungenActivity extends AppCompatActivity implements View.OnClickListener {

    SipApplication application;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leistungenpakete);

        SharedPreferences preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("callScreen",18);
        editor.apply();

        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        ((PhotoView) findViewById(R.id.leistungenView)).setImageResource(R.drawable.leistungen);
    }

    @Override
    public void onClick(View view) {
        // Clicks from any view other than the image fall through without any action.
        switch (view.getId()){
            case R.id.leistungenView:
                startActivity(new Intent(LeistungenActivity.this,Activity.class));
                break;
        }

    }
}
