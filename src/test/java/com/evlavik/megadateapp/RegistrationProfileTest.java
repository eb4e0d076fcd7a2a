/*
 * Walks the profile part of registration screen by screen under Robolectric. Each next Intent is
 * read from the screen before and opened only after its target class is checked. State passes
 * through the app's shared preferences (userID, mailbox_id, last_screen and the values each screen
 * saves) and through the test server, whose stored intro, image and params are compared with what
 * was entered. The other tests enter from mainMenu to rerecord the intro, cover skip, back and the
 * missing-nickname dialog, and make each save fail with an unknown user or an HTTP 500, expecting
 * the screen to show the message and stay.
 */
package com.evlavik.megadateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.registerActivities.detailPage.detailActivity;
import com.evlavik.megadateapp.registerActivities.detailPage.detailSecondActivity;
import com.evlavik.megadateapp.registerActivities.mailboxSetSoundActivity;
import com.evlavik.megadateapp.registerActivities.personActivity;
import com.evlavik.megadateapp.registerActivities.profilePage.profilePageSet;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** J9 intro, J10 profile picture, J11 age and region, J12 nickname/hair/eyes, J13 height/weight. */
public class RegistrationProfileTest extends JobTest {

    private Service api() {
        return Client.getClient(app).create(Service.class);
    }

    /** A verified number with a mailbox, stored as registerActivity to mailboxChooseLookingFor store it. */
    private String[] me() throws IOException {
        // Element 0 is kept as userID and element 1 as mailbox_id; the intro download in the first
        // test is keyed by element 1.
        String[] m = member("+491701234567", "1");
        prefs().edit().putString("userID", m[0]).putString("mailbox_id", m[1])
                .putString("gender", "1").putString("lf_gender", "2").commit();
        return m;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails before building anything if the intent targets a different screen than the one
        // expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps record, then stop; the microphone's bytes land where the app records to. */
    private static byte[] record(Activity activity) throws IOException {
        // Two taps on the same button, start then stop. The file is written only after the stop
        // tap, at megadate/intro.mp4 under external storage.
        activity.findViewById(R.id.recordIntro).performClick();
        activity.findViewById(R.id.recordIntro).performClick();
        byte[] voice = "intro voice bytes".getBytes();
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "megadate/intro.mp4"))) {
            out.write(voice);
        }
        return voice;
    }

    @Test
    public void newMemberGoesFromIntroToMainMenuAndTheServerHoldsEveryValue() throws Exception {
        String[] m = me();

        // J9: record, listen, upload.
        mailboxSetSoundActivity sound = Robolectric.buildActivity(mailboxSetSoundActivity.class).setup().get();
        // last_screen records the step reached: 4 here, rising by one per screen up to 8 on the
        // height and weight screen.
        assertEquals(4, prefs().getInt("last_screen", 0));
        byte[] intro = record(sound);
        String path = new File(Environment.getExternalStorageDirectory(), "megadate/intro.mp4").getAbsolutePath();
        // ShadowMediaPlayer plays only sources it has media info for; registering a 1000 ms clip
        // with no preparation delay for the file's path lets playIntro start playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        sound.findViewById(R.id.playIntro).performClick();
        // The player is held in the private field mpintro and is read by reflection.
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(sound, "mpintro")).isPlaying());
        Intent next = click(sound, R.id.saveIntro);
        // The intro the server stored under the mailbox id must equal the written bytes byte for
        // byte.
        assertArrayEquals(intro, api().getIntro(m[1]).execute().body().bytes());

        // J10: the save button shows once an avatar is chosen in the grid.
        profilePageSet page = open(profilePageSet.class, next);
        assertEquals(5, prefs().getInt("last_screen", 0));
        // Before any avatar is picked, the save button is GONE.
        assertEquals(View.GONE, page.findViewById(R.id.saveProfileImageRegister).getVisibility());
        RecyclerView grid = page.findViewById(R.id.avatarRecyclerRegister);
        // Tapping the second cell of the grid starts a new profilePageSet, which is opened next
        // and shows the chosen image.
        grid.getChildAt(1).findViewById(R.id.ivPlace).performClick();
        page = open(profilePageSet.class, nextStarted(page));
        assertNotNull(((ImageView) page.findViewById(R.id.profileImageRegister)).getDrawable());
        next = click(page, R.id.saveProfileImageRegister);
        // The server's monitor entry for the user gives the image id. The checked image under that
        // id must equal the Base64 the app kept in profilImageforRegister, where flag 0 is
        // Base64.DEFAULT.
        Integer imageId = api().userImageMonitor(m[0]).execute().body().getId();
        assertArrayEquals(Base64.decode(prefs().getString("profilImageforRegister", ""), 0),
                api().getUserImageChecked(String.valueOf(imageId)).execute().body().bytes());

        // J11: age and region.
        personActivity person = open(personActivity.class, next);
        assertEquals(6, prefs().getInt("last_screen", 0));
        ((Spinner) person.findViewById(R.id.agePerson)).setSelection(12);
        ((Spinner) person.findViewById(R.id.regionPerson)).setSelection(10);
        // Spinner index 12 must give age 30, and index 10 must give region 10xxx.
        next = click(person, R.id.confirm_person);
        assertEquals("30", prefs().getString("age", null));
        assertEquals("10xxx", prefs().getString("region", null));

        // J12: nickname, hair, eyes.
        detailActivity detail = open(detailActivity.class, next);
        assertEquals(7, prefs().getInt("last_screen", 0));
        ((EditText) detail.findViewById(R.id.nickName)).setText("Anna");
        ((Spinner) detail.findViewById(R.id.haircolor)).setSelection(1);
        ((Spinner) detail.findViewById(R.id.eyecolor)).setSelection(1);
        next = click(detail, R.id.confirm_page1);

        // J13: height and weight, then the main menu.
        detailSecondActivity second = open(detailSecondActivity.class, next);
        // Index 76 gives height 175 and index 31 gives weight 70, as the params checked at the end
        // show.
        assertEquals(8, prefs().getInt("last_screen", 0));
        ((Spinner) second.findViewById(R.id.height)).setSelection(76);
        ((Spinner) second.findViewById(R.id.weight)).setSelection(31);
        mainMenu menu = open(mainMenu.class, click(second, R.id.confirm_page2));
        // registered is the flag that appLaunchActivity routes on to open mainMenu.
        assertTrue(prefs().getBoolean("registered", false));
        assertTrue(waitFor(() -> ((TextView) menu.findViewById(R.id.abo_coins)).getText().length() > 0));
        // This member has an intro, so mainMenu stays and starts no further screen, unlike in the
        // next test.
        assertNull(shadowOf(menu).getNextStartedActivity());

        // params come back per user in arrival order, one entry per screen: age and region, then
        // nickname, hair and eyes, then height and weight. Comparing JSON strings fixes key order
        // as well.
        List<JsonObject> params = SERVER.params(m[0]);
        assertEquals("{\"age\":\"30\",\"region\":\"10xxx\"}", params.get(0).get("params").toString());
        // Hair and eye colour are sent as the displayed resource strings for spinner index 1, so
        // the expected values are built from the same resources.
        assertEquals("{\"nickname\":\"Anna\",\"hair_color\":\"" + app.getString(R.string.blond) + "\",\"eye_color\":\""
                + app.getString(R.string.blau) + "\"}", params.get(1).get("params").toString());
        assertEquals("{\"height\":\"175\",\"weight\":\"70\"}", params.get(2).get("params").toString());
    }

    @Test
    public void mainMenuSendsAMemberWithoutIntroToRecordItAndBackToMainMenu() throws Exception {
        // me() uploads no intro, so mainMenu starts the intro screen straight away.
        String[] m = me();
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        mailboxSetSoundActivity sound = open(mailboxSetSoundActivity.class, nextStarted(menu));
        // rerecord_intro is set while the intro screen is entered from mainMenu; saving clears it
        // and returns to mainMenu instead of going on to profilePageSet.
        assertTrue(prefs().getBoolean("rerecord_intro", false));
        record(sound);
        open(mainMenu.class, click(sound, R.id.saveIntro));
        assertFalse(prefs().getBoolean("rerecord_intro", true));
        // The intro screen finishes itself, so Back does not lead back to it.
        assertTrue(sound.isFinishing());
        assertEquals("intro voice bytes", api().getIntro(m[1]).execute().body().string());
    }

    @Test
    public void detailStepsSkipGoBackAndNeedANickname() throws Exception {
        String[] m = me();
        detailActivity detail = Robolectric.buildActivity(detailActivity.class).setup().get();
        // Confirming with an empty nickname shows the error_nickname dialog and starts nothing.
        detail.findViewById(R.id.confirm_page1).performClick();
        assertDialog(app.getString(R.string.error_nickname));
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Both page_back1 and skip_page1 are clicked on the same detail screen, which is still
        // open: back leads to personActivity, skip leads to detailSecondActivity.
        open(personActivity.class, click(detail, R.id.page_back1));

        detailSecondActivity second = open(detailSecondActivity.class, click(detail, R.id.skip_page1));
        ((Spinner) second.findViewById(R.id.height)).setSelection(76);
        ((Spinner) second.findViewById(R.id.weight)).setSelection(31);
        // Keeping the latest dialog shows that confirm_page2 opened no new one, because the same
        // instance is still the latest and nothing is started.
        Dialog shown = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.confirm_page2).performClick();
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(second).getNextStartedActivity());
        open(detailActivity.class, click(second, R.id.page_back2));
        open(mainMenu.class, click(second, R.id.skip_page2));
        // Nothing in this test reached the server: skip and back send no params, and the blocked
        // confirms sent none either.
        assertTrue(SERVER.params(m[0]).isEmpty());
    }

    @Test
    public void aStepTheServerRefusesShowsItsMessageOrOnAnHttpErrorTheErrorAndStays() throws Exception {
        // Ids 9999 are unknown to the server, so each save is refused with the server's own
        // message. nickname is preset here; in the previous test, with none stored, confirm_page2
        // neither showed a dialog nor moved on.
        prefs().edit().putString("userID", "9999").putString("mailbox_id", "9999").putString("nickname", "Anna").commit();
        mailboxSetSoundActivity sound = Robolectric.buildActivity(mailboxSetSoundActivity.class).setup().get();
        record(sound);
        refused(sound, R.id.saveIntro, "Unknown mailbox or no file");
        // A single byte in profilImageforRegister is enough for the image save to reach the
        // server.
        prefs().edit().putString("profilImageforRegister", Base64.encodeToString(new byte[]{1}, 0)).commit();
        refused(Robolectric.buildActivity(profilePageSet.class).setup().get(), R.id.saveProfileImageRegister, "Unknown user or no file");
        refused(Robolectric.buildActivity(personActivity.class).setup().get(), R.id.confirm_person, "Unknown user");
        detailActivity detail = Robolectric.buildActivity(detailActivity.class).setup().get();
        ((EditText) detail.findViewById(R.id.nickName)).setText("Anna");
        refused(detail, R.id.confirm_page1, "Unknown user");
        detailSecondActivity second = Robolectric.buildActivity(detailSecondActivity.class).setup().get();
        ((Spinner) second.findViewById(R.id.height)).setSelection(76);
        ((Spinner) second.findViewById(R.id.weight)).setSelection(31);
        // The height and weight step shows the generic error_message instead of the server's text.
        refused(second, R.id.confirm_page2, app.getString(R.string.error_message));

        // From here register answers HTTP 500, and the three steps show error_message. detail and
        // second are the same screens refused above and still open, so a refused step stays
        // usable.
        SERVER.answerError("register", 500);
        refused(Robolectric.buildActivity(personActivity.class).setup().get(), R.id.confirm_person, app.getString(R.string.error_message));
        refused(detail, R.id.confirm_page1, app.getString(R.string.error_message));
        refused(second, R.id.confirm_page2, app.getString(R.string.error_message));
    }

    private static void assertDialog(String message) {
        // Reads the message view of the newest dialog; a ClassCastException here means the latest
        // dialog is not an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
