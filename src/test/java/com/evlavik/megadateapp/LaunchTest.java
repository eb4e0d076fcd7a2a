package com.evlavik.megadateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.evlavik.megadateapp.registerActivities.registervip;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1 start screen and language, J2 swipe to unlock for a new install. */
public class LaunchTest extends JobTest {

    @Test
    public void launcherOpensStartScreenAndLanguageSwitchesItsStrings() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(appLaunchActivity.class.getName(), launch.getComponent().getClassName());
        appLaunchActivity activity = Robolectric.buildActivity(appLaunchActivity.class, launch).setup().get();
        TextView text = activity.findViewById(R.id.swipeText);
        assertEquals("<<" + activity.getString(R.string.swipe_to_unlock) + ">>", text.getText().toString());
        String german = text.getText().toString();

        activity.setUk(null);
        String english = ((TextView) activity.findViewById(R.id.swipeText)).getText().toString();
        assertEquals("en", prefs().getString("language_key", null));
        assertTrue(!english.equals(german));
    }

    @Test
    public void swipeRunsTheLoginHandshakeAndOpensRegistervipForANewInstall() {
        appLaunchActivity activity = Robolectric.buildActivity(appLaunchActivity.class).setup().get();
        swipeRight(activity.findViewById(R.id.swipeImage));
        Intent next = nextStarted(activity);
        assertEquals(registervip.class.getName(), next.getComponent().getClassName());
    }
}
