/*
 * Displays the static terms layout and, on creation, registers with SipApplication and writes 19
 * to the shared callScreen preference.
 */
package com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.sipActivities.SipApplication;

public class agb  extends AppCompatActivity {

    protected SipApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.agb);
        application = (SipApplication) getApplicationContext();
        application.setmCurrentActivity(this);

        SharedPreferences sharedPreferences = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        /*  at the moment the user is in the terms page  */
        editor.putInt("callScreen", 19);
        editor.apply();
    }

    /**
     * Only delegates to the default back handling, which finishes this activity and returns to the
     * screen that opened it.
     */
    @Override
    public void onBackPressed() {
      super.onBackPressed();
    }
}
