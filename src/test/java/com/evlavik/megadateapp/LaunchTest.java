/*
 * Robolectric tests that drive the launcher screen through JobTest's stub server and prefs. They
 * check that the package's launch intent targets appLaunchActivity and that the language buttons
 * rewrite its swipe text and later screens' labels. They also check that a right swipe leads to
 * registervip for a fresh install, or to mainMenu and SipMain for a registered user. Failures in
 * the swipe handshake or the menu's status call must show the error dialog or close the spinner,
 * and open no screen. Each activity is built by hand from the intent the previous one started.
 */
package com.evlavik.megadateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.sip.SipManager;
import android.widget.TextView;

import com.evlavik.megadateapp.registerActivities.registerActivity;
import com.evlavik.megadateapp.registerActivities.registervip;
import com.evlavik.megadateapp.sipActivities.SipMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** J1 start screen and language, J2 swipe to unlock for a new install and again after Back. */
public class LaunchTest extends JobTest {

    @Test
    public void launcherOpensStartScreenAndLanguageSwitchesItsStrings() {
        // The launch intent comes from the manifest, so its component proves which activity is the
        // entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(appLaunchActivity.class.getName(), launch.getComponent().getClassName());
        appLaunchActivity activity = Robolectric.buildActivity(appLaunchActivity.class, launch).setup().get();
        TextView text = activity.findViewById(R.id.swipeText);
        assertEquals("<<" + activity.getString(R.string.swipe_to_unlock) + ">>", text.getText().toString());
        // The text before any language button is pressed is kept, so the switch can be shown to
        // change it.
        String german = text.getText().toString();

        // The button handler is called directly with a null view; it must store "en" under
        // language_key and re-render the swipe text.
        activity.setUk(null);
        String english = ((TextView) activity.findViewById(R.id.swipeText)).getText().toString();
        assertEquals("en", prefs().getString("language_key", null));
        assertTrue(!english.equals(german));
    }

    @Test
    public void aLanguageButtonSwitchesTheLaterScreensToo() {
        appLaunchActivity start = Robolectric.buildActivity(appLaunchActivity.class).setup().get();
        // A registerActivity built afterwards must use French, so the choice outlives the start
        // screen; German then replaces it.
        start.setFr(null);
        assertEquals("S'inscrire", register());
        start.setGer(null);
        assertEquals("Registrieren", register());
    }

    /**
     * A fresh registerActivity reads the language stored last, so its register label shows which
     * one won.
     */
    private static String register() {
        registerActivity a = Robolectric.buildActivity(registerActivity.class).setup().get();
        return ((TextView) a.findViewById(R.id.register)).getText().toString();
    }

    @Test
    public void unlockingAgainAfterBackReachesAWorkingMainMenuWithTheSameSipSignIn() throws IOException {
        // sipManager is static and outlives a test, so it is cleared first; the waitFor below then
        // sees only this test's sign-in.
        SipMain.sipManager = null;
        String[] me = member("+491700000001", "1");
        // The member gets an intro and the prefs a finished registration leaves, so the swipe
        // leads toward mainMenu instead of registervip.
        upload("intro/upload", new byte[1], "user_id", me[0]);
        prefs().edit().putString("username", "+491700000001").putString("userID", me[0])
                .putString("mailbox_id", me[1]).putBoolean("registered", true).commit();
        // First unlock: launcher, mainMenu, SipMain, mainMenu again, each built from the intent
        // its predecessor started.
        mainMenu first = unlock(Robolectric.buildActivity(appLaunchActivity.class).setup().get());
        SipMain sip = Robolectric.buildActivity(SipMain.class, nextStarted(first)).setup().get();
        mainMenu menu = Robolectric.buildActivity(mainMenu.class, nextStarted(sip)).setup().get();
        assertTrue(waitFor(() -> SipMain.sipManager != null));
        SipManager signIn = SipMain.sipManager;

        // Back from the menu starts the launcher again; the second menu must load its credits,
        // start no SipMain and keep the very same SipManager instance.
        menu.onBackPressed();
        mainMenu again = unlock(Robolectric.buildActivity(appLaunchActivity.class, nextStarted(menu)).setup().get());
        assertTrue(waitFor(() -> text(again, R.id.abo_coins).length() > 0));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertSame(signIn, SipMain.sipManager);
    }

    @Test
    public void aFailedStatusCallOfTheMainMenuClosesItsSpinnerAndShowsTheError() {
        prefs().edit().putString("userID", "1001").commit();
        // For each error status, a fresh menu must show error_message; the dialog is dismissed so
        // the next round starts with none showing.
        for (int status : new int[]{500, 0}) {
            SERVER.answerError("register/status", status);
            mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
            assertTrue(waitFor(() -> menu.getString(R.string.error_message).equals(dialogMessage())));
            // Only one dialog may still be showing, so any loading dialog must have closed and
            // only the error remains.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    private static mainMenu unlock(appLaunchActivity start) {
        swipeRight(start.findViewById(R.id.swipeImage));
        return Robolectric.buildActivity(mainMenu.class, nextStarted(start)).setup().get();
    }

    @Test
    public void anHttpErrorInTheSwipeHandshakeShowsTheErrorOrEndsTheSpinnerAndStays() {
        // A username and mailbox_id let the swipe reach the handshake; "auth/login/" and
        // "auth/login" are distinct paths with different expected outcomes.
        prefs().edit().putString("username", "+4915112345678").putString("mailbox_id", "5001").commit();
        SERVER.answerError("mailbox/users", 500);
        swipeEndsIn(R.string.error_message);
        SERVER.answerError("auth/login/", 500);
        swipeEndsIn(R.string.error_message);
        SERVER.answerError("auth/login", 500);
        swipeEndsIn(0);
    }

    /** Swipes on a new start screen: the dialog that then shows (0: none, the spinner closed), and no screen opens. */
    private static void swipeEndsIn(int dialog) {
        appLaunchActivity a = Robolectric.buildActivity(appLaunchActivity.class).setup().get();
        swipeRight(a.findViewById(R.id.swipeImage));
        // With 0 the latest dialog, the spinner, must stop showing; otherwise the showing dialog's
        // message must equal that string.
        assertTrue(waitFor(() -> dialog == 0 ? !ShadowDialog.getLatestDialog().isShowing() : a.getString(dialog).equals(dialogMessage())));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void swipeRunsTheLoginHandshakeAndOpensRegistervipForANewInstall() {
        // No prefs are written, so the stub server's defaults drive the handshake and the new
        // install ends on registervip.
        appLaunchActivity activity = Robolectric.buildActivity(appLaunchActivity.class).setup().get();
        swipeRight(activity.findViewById(R.id.swipeImage));
        Intent next = nextStarted(activity);
        assertEquals(registervip.class.getName(), next.getComponent().getClassName());
    }
}
