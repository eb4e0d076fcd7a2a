/*
 * Menu screen for browsing contact ads, with one click handler for all six of its buttons. Four
 * buttons save a category code under "gender_rubrik" in the "myPref" preferences and then open
 * advertActivity. The other two buttons open newAdvertActivity or mainMenu without writing
 * anything. No branch calls finish, so this screen stays on the back stack under whatever it
 * starts.
 */
package com.evlavik.megadateapp.menuActivities.kontaktanzeigenAnhoren;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.evlavik.megadateapp.R;
import com.evlavik.megadateapp.advertActivities.advertActivity;
import com.evlavik.megadateapp.advertActivities.newAdvertActivity;
import com.evlavik.megadateapp.mainMenu;

public class kontaktanzeigenAnhoren extends AppCompatActivity implements View.OnClickListener {

    private Button ssi;
    private Button ess;
    private Button esi;
    private Button sss;
    private Button eke;
    private Button backtoMainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kontaktanzeigen_anhoren);
        init();
    }

    /**
     * Every button is wired to this activity's onClick, which tells them apart by view id.
     */
    private void init() {
        ssi = findViewById(R.id.ssi);
        ess = findViewById(R.id.ess);
        esi = findViewById(R.id.esi);
        sss = findViewById(R.id.sss);
        // The eke button opens newAdvertActivity.
        eke = findViewById(R.id.eke);
        backtoMainMenu = findViewById(R.id.back_to_main_menu_from_ka);

        ssi.setOnClickListener(this);
        ess.setOnClickListener(this);
        esi.setOnClickListener(this);
        sss.setOnClickListener(this);
        eke.setOnClickListener(this);
        backtoMainMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An editor is created on every click, including the two branches that never write with
        // it.
        SharedPreferences pref = getSharedPreferences("myPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        switch (view.getId()) {
            case R.id.back_to_main_menu_from_ka:
            // Opens a new mainMenu instance on top of this screen instead of returning to an
            // existing one.
            startActivity(new Intent(this, mainMenu.class));
                break;
            case R.id.eke:
                startActivity(new Intent(this, newAdvertActivity.class));
                break;
            case R.id.esi:
                editor.putString("gender_rubrik", "3");
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the stored value is already readable when the next activity
                // starts. The codes are: esi stores "3", ess stores "2", ssi stores "1" and sss
                // stores "4".
                editor.apply();
                startActivity(new Intent(this, advertActivity.class));
                break;
            case R.id.ess:
                editor.putString("gender_rubrik", "2");
                editor.apply();
                startActivity(new Intent(this, advertActivity.class));
                break;
            case R.id.ssi:
                editor.putString("gender_rubrik", "1");
                editor.apply();
                startActivity(new Intent(this, advertActivity.class));
                break;
            case R.id.sss:
                editor.putString("gender_rubrik", "4");
                editor.apply();
                startActivity(new Intent(this, advertActivity.class));
                break;
        }

    }
}
