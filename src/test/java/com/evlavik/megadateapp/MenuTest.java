/*
 * Robolectric tests for the screens reached from mainMenu: the menu, the profile page and its
 * editors, settings with account deletion, search settings, member search and the banned screen.
 * Before each test registeredUser creates a member with an intro on the stub server and writes the
 * prefs registration leaves; searches add more members through the same endpoints. Each screen is
 * built from the intent the previous one started, network answers are awaited on the main looper,
 * and alert dialogs are found by message text and their buttons pressed. Each test then checks the
 * next screen together with the server's or the prefs' state.
 */
package com.evlavik.megadateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.advertActivities.newAdvertActivity;
import com.evlavik.megadateapp.bannedActivities.bannedActivity;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.menuActivities.kontaktanzeigenAnhoren.kontaktanzeigenAnhoren;
import com.evlavik.megadateapp.menuActivities.profileActivities.menuProfilPage;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.agb;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.einstellungen;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.searchSettingsActivity;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfileDetail;
import com.evlavik.megadateapp.menuActivities.searchActivity.menuSearchActivity;
import com.evlavik.megadateapp.registerActivities.mailboxSetSoundActivity;
import com.evlavik.megadateapp.registerActivities.registerActivity;
import com.evlavik.megadateapp.sipActivities.SipMain;
import com.evlavik.megadateapp.spielwiese.spielwieseActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nightonke.jellytogglebutton.JellyToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** J14–J23: main menu, profile page and its sub-screens, settings, search, banned; and their rules. */
public class MenuTest extends JobTest {
    /**
     * Fixed bytes uploaded as each member's intro; the intro test compares the file it downloads
     * against them.
     */
    private static final byte[] INTRO = "intro-bytes".getBytes();
    /**
     * Filled by registeredUser from member's result: user id, mailbox id and the mailbox number
     * screens display.
     */
    private String userId, mailboxId, number;

    /** A registered user at mainMenu: the server state and the prefs the registration screens leave. */
    @Before
    public void registeredUser() throws IOException {
        // member returns {user id, mailbox id, mailbox number}; withIntro attaches the intro to
        // the mailbox id.
        String[] me = withIntro(member("+491700000100", "1", "nickname", "Max", "age", "30", "region", "42xxx"));
        userId = me[0];
        mailboxId = me[1];
        number = me[2];
        // The mailbox id goes under both "mailbox_id" and "mailboxID"; registerSip true keeps
        // mainMenu from starting SipMain, as the first test shows.
        prefs().edit().putString("userID", userId).putString("mailbox_id", mailboxId).putString("mailboxID", mailboxId)
                .putString("mailbox_number", number).putString("gender", "1").putString("lf_gender", "2")
                .putString("nickname", "Max").putString("age", "30").putString("region", "42xxx")
                .putBoolean("registered", true).putBoolean("registerSip", true).apply();
    }

    // ------------------------------------------------------------------ J14 main menu

    @Test
    public void mainMenuStartsSipOnceThenShowsCreditsAndOpensEveryArea() {
        // With registerSip false, the menu's first started activity must be SipMain.
        prefs().edit().putBoolean("registerSip", false).apply(); // as appLaunchActivity leaves it
        Activity first = open(mainMenu.class);
        assertEquals(SipMain.class.getName(), nextStarted(first).getComponent().getClassName());

        prefs().edit().putBoolean("registerSip", true).apply(); // as SipMain leaves it
        // openMenu returns only once the status answer has stored abo_type "0" and the credits
        // text is filled.
        mainMenu menu = openMenu("0");
        assertEquals(menu.getString(R.string.abo_coins) + " 0", text(menu, R.id.abo_coins));
        assertEquals(menu.getString(R.string.purchase_coins) + " 0", text(menu, R.id.purchase_coins));
        // A free user's banner reads "<profile_noch> 50 <profile_profile>", the daily allowance
        // still untouched.
        assertEquals(menu.getString(R.string.profile_noch) + " 50 " + menu.getString(R.string.profile_profile),
                text(menu, R.id.profile_left));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.profile_left).getVisibility());

        // buttons and screens pair up by index, so both arrays must keep the same length and
        // order; each click starts its screen synchronously, so getNextStartedActivity needs no
        // wait.
        int[] buttons = {R.id.Karussel, R.id.kontaktanzeigen_anhoren, R.id.profileEinstellugen, R.id.mailbox_nachrichten,
                R.id.mailbox_suche, R.id.Spielwise, R.id.pakete};
        Class<?>[] screens = {karussellActivity.class, kontaktanzeigenAnhoren.class, menuProfilPage.class,
                chatController.class, menuSearchActivity.class, spielwieseActivity.class,
                com.evlavik.megadateapp.premiumActivities.Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void statusRoutesBannedAndMissingIntroAwayAndShowsTheFreeVipWeekOnce() throws IOException {
        // A banned user is routed to bannedActivity and the menu finishes; the ban is lifted so
        // later steps see a normal user.
        SERVER.setBanned(userId, true);
        Activity menu = open(mainMenu.class);
        assertEquals(bannedActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertTrue(menu.isFinishing());
        SERVER.setBanned(userId, false);

        // A second member has no intro; with its userID the menu must open mailboxSetSoundActivity
        // and set rerecord_intro.
        String[] noIntro = member("+491700000101", "2");
        prefs().edit().putString("userID", noIntro[0]).apply();
        menu = open(mainMenu.class);
        assertEquals(mailboxSetSoundActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertTrue(prefs().getBoolean("rerecord_intro", false));

        prefs().edit().putString("userID", userId).apply();
        // The expected dialog message is vip_until, a newline, then the abo's end date exactly as
        // the server was given it.
        String until = LocalDate.now().plusDays(7).toString();
        SERVER.setAbo(userId, "3", until, true);
        menu = openMenu("3");
        press(dialog(menu.getString(R.string.vip_until) + "\n" + until), DialogInterface.BUTTON_POSITIVE);
        assertEquals(menu.getString(R.string.abo_unlimited), text(menu, R.id.abo_coins));
        assertFalse(prefs().getBoolean("firstVIP", true));
        // Only dialogs shown after this point are checked, so the second menu must add no
        // AlertDialog: the VIP notice appears once.
        int shown = ShadowDialog.getShownDialogs().size();
        openMenu("3");
        for (Dialog d : ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())) {
            assertFalse(d instanceof AlertDialog);
        }
    }

    @Test
    public void freeUsersGetFiftyProfilesADayThenTheOfferWhilePayingUsersAreNotCounted() {
        // A past currentDate makes the menu start a new day, which is why it shows 50 although the
        // counter is 0.
        prefs().edit().putString("currentDate", "2000-01-01").putInt("counter", 0).apply();
        mainMenu menu = openMenu("0");
        assertTrue(text(menu, R.id.profile_left).contains(" 50 "));
        menu.findViewById(R.id.Karussel).performClick();
        assertEquals(karussellActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // With today's date now stored, a counter of 0 means no profiles left, so Karussel must
        // show error_profiles instead of opening.
        prefs().edit().putInt("counter", 0).apply(); // today's profiles used up
        menu.findViewById(R.id.Karussel).performClick();
        // Declining opens nothing; accepting opens the premium screen.
        press(dialog(menu.getString(R.string.error_profiles)), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(menu).getNextStartedActivity());
        menu.findViewById(R.id.Karussel).performClick();
        press(dialog(menu.getString(R.string.error_profiles)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(com.evlavik.megadateapp.premiumActivities.Activity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // With abo type "1" the same zero counter no longer blocks the carousel.
        SERVER.setAbo(userId, "1", LocalDate.now().plusDays(30).toString(), false);
        menu = openMenu("1");
        menu.findViewById(R.id.Karussel).performClick();
        assertEquals(karussellActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ J15–J19 profile page

    @Test
    public void profilePageShowsOwnMailboxNumberAndPicture() throws IOException {
        // A 7x5 image: the exact bitmap size proves the page shows the uploaded picture.
        BufferedImage image = new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        upload("image/upload", png.toByteArray(), "user_id", userId); // as the registration picture step did

        menuProfilPage page = profilePage();
        // waitFor's result is ignored here; the assertEquals below reports the failure.
        waitFor(() -> number.equals(text(page, R.id.mailboxNumber)));
        assertEquals(number, text(page, R.id.mailboxNumber));
        ImageView picture = page.findViewById(R.id.profilImage);
        waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 7);
        assertEquals(5, ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
    }

    @Test
    public void editDetailsSendsThemAndTheSavedRegionIsSelectedAgain() {
        menuProfilPage page = profilePage();
        page.findViewById(R.id.profileDetail).performClick();
        Activity detail = start(nextStarted(page));
        EditText nickname = detail.findViewById(R.id.nickNameMenu);
        Spinner region = detail.findViewById(R.id.PLZMenu);
        assertEquals("Max", nickname.getText().toString());
        // The detail screen is prefilled from the registration params: nickname "Max", region
        // "42xxx".
        assertEquals("42xxx", region.getSelectedItem());

        nickname.setText("Moritz");
        // In this screen's spinners position 10 is "10xxx" and position 80 is "180", as the
        // assertions below require.
        region.setSelection(10);
        ((Spinner) detail.findViewById(R.id.heightMenu)).setSelection(80);
        detail.findViewById(R.id.register_person_menu_detail).performClick();
        assertEquals(mainMenu.class.getName(), nextStarted(detail).getComponent().getClassName());
        // params lists the setparams bodies the server got for this user; the last is this save.
        List<JsonObject> bodies = SERVER.params(userId);
        JsonObject sent = bodies.get(bodies.size() - 1).getAsJsonObject("params");
        assertEquals("Moritz", sent.get("nickname").getAsString());
        assertEquals("10xxx", sent.get("region").getAsString());
        assertEquals("180", sent.get("height").getAsString());
        assertEquals("10xxx", prefs().getString("region", null));

        // Reopening must select the saved region and show the saved nickname.
        Activity again = open(com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfileDetail.class);
        assertEquals("10xxx", ((Spinner) again.findViewById(R.id.PLZMenu)).getSelectedItem());
        assertEquals("Moritz", ((EditText) again.findViewById(R.id.nickNameMenu)).getText().toString());

        // an empty nickname: hair and eye colour are always chosen, so the screen still sends
        ((EditText) again.findViewById(R.id.nickNameMenu)).setText("");
        // The save still goes through and stores the empty nickname in the prefs.
        again.findViewById(R.id.register_person_menu_detail).performClick();
        assertEquals(mainMenu.class.getName(), nextStarted(again).getComponent().getClassName());
        assertEquals("", prefs().getString("nickname", null));
    }

    @Test
    public void changePictureFromTheAvatarGridUploadsIt() throws IOException {
        menuProfilPage page = profilePage();
        page.findViewById(R.id.profilImageChooese).performClick();
        Activity photo = start(nextStarted(page));
        // The save button stays hidden until an avatar is chosen.
        assertEquals(View.GONE, photo.findViewById(R.id.saveProfileImageMenu).getVisibility());
        RecyclerView grid = photo.findViewById(R.id.avatarRecyclerMenu);
        // The grid fills asynchronously; the second item (index 1) is tapped once it exists.
        waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.ivPlace).performClick();

        // The tap starts the photo screen again, now with uploadedImage set and save visible.
        Activity chosen = start(nextStarted(photo));
        assertTrue(prefs().getBoolean("uploadedImage", false));
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.saveProfileImageMenu).getVisibility());
        chosen.findViewById(R.id.saveProfileImageMenu).performClick();
        assertEquals(menuProfilPage.class.getName(), nextStarted(chosen).getComponent().getClassName());
        // After saving, the server must answer status 1 for this account's image.
        assertEquals(1, get("image/accountimage/" + userId).get("status").getAsInt());
    }

    @Test
    public void recordIntroAgainPlaysTheCurrentOneAndUploadsTheNewOne() throws IOException {
        menuProfilPage page = profilePage();
        page.findViewById(R.id.intro_bearbeiten).performClick();
        Activity intro = start(nextStarted(page));
        File dir = new File(Environment.getExternalStorageDirectory(), "megadate");
        File own = new File(dir, "ownIntro.mp4");
        // ShadowMediaPlayer fails on a data source without registered media info, so the path the
        // screen plays from gets a one-second entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(own.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        intro.findViewById(R.id.playCurrentIntro).performClick();
        // mpintro is read by reflection; it exists once the current intro is downloaded into
        // ownIntro.mp4.
        waitFor(() -> ReflectionHelpers.getField(intro, "mpintro") != null);
        assertArrayEquals(INTRO, Files.readAllBytes(own.toPath()));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(intro, "mpintro")).isPlaying());

        // First tap starts recording and shows wait_message; the second stops it and shows
        // intro_rerecord.
        intro.findViewById(R.id.recordMenuIntro).performClick();
        assertEquals(intro.getString(R.string.wait_message), text(intro, R.id.textViewForRecordMenuIntro));
        byte[] recorded = "new-intro".getBytes();
        Files.write(new File(dir, "intro.mp4").toPath(), recorded); // what the recorder wrote
        intro.findViewById(R.id.recordMenuIntro).performClick();
        assertEquals(intro.getString(R.string.intro_rerecord), text(intro, R.id.textViewForRecordMenuIntro));
        // Saving uploads intro.mp4, and the server must then serve exactly those bytes for this
        // mailbox.
        intro.findViewById(R.id.saveMenuIntro).performClick();
        assertEquals(menuProfilPage.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertArrayEquals(recorded, http("intro/account/" + mailboxId, null));
    }

    @Test
    public void editOwnAdvertOpensTheAdvertRecorder() {
        menuProfilPage page = profilePage();
        page.findViewById(R.id.kontaktanzeigen_bearbeiten).performClick();
        Intent next = nextStarted(page);
        assertEquals(newAdvertActivity.class.getName(), next.getComponent().getClassName());
        Activity advert = start(next);
        // The advert recorder opens showing record_advert.
        assertEquals(advert.getString(R.string.record_advert), text(advert, R.id.textViewForRecordMenuAdvert));
    }

    // ------------------------------------------------------------------ J20, J21 settings

    @Test
    public void settingsOpenTermsLinksAndSearchSettingsAndDecliningDeleteKeepsTheAccount() throws IOException {
        menuProfilPage page = profilePage();
        page.findViewById(R.id.settingsforBio).performClick();
        Activity settings = start(nextStarted(page));
        settings.findViewById(R.id.agb).performClick();
        // agb is an activity of the app; data protection and imprint open ACTION_VIEW links taken
        // from string resources.
        start(shadowOf(settings).getNextStartedActivity()); // agb opens
        settings.findViewById(R.id.datenschutz).performClick();
        Intent link = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(settings.getString(R.string.data_url), link.getDataString());
        settings.findViewById(R.id.impressum).performClick();
        assertEquals(settings.getString(R.string.impress), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.searchsettings).performClick();
        assertEquals(searchSettingsActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.loschen).performClick();
        // Declining the delete question must leave the server status at "1" and userID in the
        // prefs.
        press(dialog(settings.getString(R.string.delete_profile1)), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", get("register/status/" + userId).get("status").getAsString());
        assertEquals(userId, prefs().getString("userID", null));
    }

    @Test
    public void deleteRemovesTheAccountAndClearsThePrefsAndASecondDeleteShowsTheServerMessage() throws IOException {
        Activity settings = open(einstellungen.class);
        // The first delete succeeds; userID is then written back so the second attempt runs
        // against the removed account.
        assertDeletes(settings, R.id.loschen);

        prefs().edit().putString("userID", userId).apply();
        settings.findViewById(R.id.loschen).performClick();
        press(dialog(settings.getString(R.string.delete_profile1)), DialogInterface.BUTTON_POSITIVE);
        // The server's "Unknown user" text is shown as it is, and the prefs keep userID.
        dialog("Unknown user");
        assertEquals(userId, prefs().getString("userID", null));
    }

    @Test
    public void searchSettingsStoreTheFilterAndShowItAgain() {
        Activity settings = open(einstellungen.class);
        settings.findViewById(R.id.searchsettings).performClick();
        Activity search = start(nextStarted(settings));
        ((Spinner) search.findViewById(R.id.startingAge)).setSelection(8);   // 25
        ((Spinner) search.findViewById(R.id.endAge)).setSelection(23);       // 40
        ((Spinner) search.findViewById(R.id.ort)).setSelection(43);          // 42xxx
        ((Spinner) search.findViewById(R.id.hair_color)).setSelection(1);
        ((Spinner) search.findViewById(R.id.startingHeight)).setSelection(81);  // 180cm
        // The toggle switches the wanted gender; the assertions expect type 2 and gender "1".
        search.findViewById(R.id.manorwoman).performClick();
        search.findViewById(R.id.setSettings).performClick();
        // Accepting the carousel question opens karussellActivity after the filter is stored.
        press(dialog("Möchten Sie direkt ins Karussell ?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(karussellActivity.class.getName(), nextStarted(search).getComponent().getClassName());

        assertEquals(2, prefs().getInt("SearchSettings_type", 0));
        assertEquals("1", prefs().getString("SearchSettings_gender", null));
        assertEquals("25", prefs().getString("SearchSettings_startingAge", null));
        assertEquals("40", prefs().getString("SearchSettings_endAge", null));
        assertEquals("42xxx", prefs().getString("SearchSettings_region", null));
        assertEquals(search.getString(R.string.blond), prefs().getString("SearchSettings_hair", null));
        // Eye colour stays "0" and endWeight "250", the values of spinners the test never touched.
        assertEquals("0", prefs().getString("SearchSettings_eye", null));
        assertEquals("250", prefs().getString("SearchSettings_endWeight", null));
        assertEquals("180cm", prefs().getString("SearchSettings_startingHeight", null));

        // Reopening must select each stored value again and show the toggle checked.
        Activity again = open(searchSettingsActivity.class);
        assertEquals("25", ((Spinner) again.findViewById(R.id.startingAge)).getSelectedItem());
        assertEquals("42xxx", ((Spinner) again.findViewById(R.id.ort)).getSelectedItem());
        assertEquals("180cm", ((Spinner) again.findViewById(R.id.startingHeight)).getSelectedItem());
        assertEquals(again.getString(R.string.blond), ((Spinner) again.findViewById(R.id.hair_color)).getSelectedItem());
        assertTrue(((JellyToggleButton) again.findViewById(R.id.manorwoman)).isChecked());
    }

    // ------------------------------------------------------------------ J22 search

    @Test
    public void searchByFilterOpensTheCarouselAndByNumberTheConversation() throws IOException {
        // Anna lives in 42xxx and Berta in 10xxx, so a search for region position 43 finds only
        // Anna.
        String[] anna = withIntro(member("+491700000201", "2", "nickname", "Anna", "region", "42xxx"));
        withIntro(member("+491700000202", "2", "nickname", "Berta", "region", "10xxx"));
        mainMenu menu = openMenu("0");
        menu.findViewById(R.id.mailbox_suche).performClick();
        Activity search = start(nextStarted(menu));
        assertEquals(set(anna[2]), search(search, 43, 0, 0));

        ((EditText) search.findViewById(R.id.mailbox_number)).setText(anna[2]);
        search.findViewById(R.id.set_browse_by_id).performClick();
        // A known number shows the found dialog; accepting starts the chat with the number as
        // extra and stores Anna's mailbox id as target_mid.
        press(dialog("Postfach gefunden!."), DialogInterface.BUTTON_POSITIVE);
        Intent chat = shadowOf(search).getNextStartedActivity();
        assertEquals(anna[2], chat.getStringExtra("mailboxNumber"));
        assertEquals(anna[1], prefs().getString("target_mid", null));
        Activity conversation = start(chat);
        waitFor(() -> "Anna".equals(text(conversation, R.id.chatNickname)));
        assertEquals("Anna", text(conversation, R.id.chatNickname));

        ((EditText) search.findViewById(R.id.mailbox_number)).setText("999999");
        search.findViewById(R.id.set_browse_by_id).performClick();
        // An unknown number shows the not-found dialog instead.
        dialog("Postfach existiert nicht!");
    }

    /** Each combination of region, hair and eye colour builds its own searchActivityParameters. */
    @Test
    public void everyFilterCombinationReachesTheServerInItsOwnField() throws IOException {
        // braun serves as both hair and eye colour value.
        String blond = app.getString(R.string.blond), braun = app.getString(R.string.braun);
        String blau = app.getString(R.string.blau), eyeBraun = app.getString(R.string.braun);
        // a: 30, 42xxx, blond, blue; b: 50, 42xxx, brown hair; c: 30, 10xxx, brown eyes; d: like a
        // but gender "1".
        String a = withIntro(member("+491700000301", "2", profile(30, "42xxx", blond, blau)))[2];
        String b = withIntro(member("+491700000302", "2", profile(50, "42xxx", braun, blau)))[2];
        String c = withIntro(member("+491700000303", "2", profile(30, "10xxx", blond, eyeBraun)))[2];
        String d = withIntro(member("+491700000304", "1", profile(30, "42xxx", blond, blau)))[2];
        Activity search = open(menuSearchActivity.class);
        // spinner positions: region 43 = 42xxx, 11 = 10xxx; hair 1 blond, 4 braun; eye 1 blau, 3 braun
        assertEquals(set(a), search(search, 43, 1, 1));
        // Position 0 leaves a field unfiltered: eye 0 still finds a, and region 0 with blond hair
        // and brown eyes finds only c.
        assertEquals(set(a), search(search, 43, 1, 0));
        assertEquals(set(c), search(search, 0, 1, 3));
        assertEquals(set(a, b), search(search, 43, 0, 1));
        assertEquals(set(c), search(search, 11, 0, 0));
        assertEquals(set(a, b), search(search, 0, 0, 1));
        // Hair position 4 (braun) finds only b; a starting age of 40 then also leaves only b, aged
        // 50.
        assertEquals(set(b), search(search, 0, 4, 0));
        ((Spinner) search.findViewById(R.id.startingAge)).setSelection(23); // 40
        assertEquals(set(b), search(search, 0, 0, 0));
        search.findViewById(R.id.manorwoman).performClick(); // men
        ((Spinner) search.findViewById(R.id.startingAge)).setSelection(0);
        // With the toggle on men and age back at position 0, only d, of gender "1", is found.
        assertEquals(set(d), search(search, 0, 0, 0));
    }

    @Test
    public void heightSpinnersNarrowTheSearch() throws IOException {
        // Heights 190 and 160 around a 180cm lower bound; only the taller member must be found.
        String tall = member("+491700000401", "2", "height", "190")[2];
        member("+491700000402", "2", "height", "160");
        Activity search = open(menuSearchActivity.class);
        ((Spinner) search.findViewById(R.id.startingHeight)).setSelection(81); // 180cm
        assertEquals(set(tall), search(search, 0, 0, 0));
    }

    /** A member without a mailbox on the profile page; HTTP 500 on saving details, deleting and searching. */
    @Test
    public void serverErrorsEndTheSpinnerOrShowTheErrorMessage() {
        // With an unknown userID the profile page must still close its progress indicator.
        prefs().edit().putString("userID", "no-such-user").apply();
        KProgressHUD hud = ReflectionHelpers.getField(open(menuProfilPage.class), "hud");
        assertTrue(waitFor(() -> !hud.isShowing()));
        prefs().edit().putString("userID", userId).apply();

        // Both failures are set up at once; saving details, deleting and searching must each show
        // error_message.
        SERVER.answerError("register/", 500);
        SERVER.answerError("mailbox/browse", 500);
        open(setMenuProfileDetail.class).findViewById(R.id.register_person_menu_detail).performClick();
        press(dialog(app.getString(R.string.error_message)), DialogInterface.BUTTON_POSITIVE);
        Activity settings = open(einstellungen.class);
        settings.findViewById(R.id.loschen).performClick();
        press(dialog(settings.getString(R.string.delete_profile1)), DialogInterface.BUTTON_POSITIVE);
        press(dialog(app.getString(R.string.error_message)), DialogInterface.BUTTON_POSITIVE);
        // A failed delete must keep the account in the prefs.
        assertEquals(userId, prefs().getString("userID", null));
        open(menuSearchActivity.class).findViewById(R.id.set_browse).performClick();
        dialog(app.getString(R.string.error_message));
    }

    // ------------------------------------------------------------------ J23 banned

    @Test
    public void bannedShowsNumbersCallsSupportAndDeletesTheAccount() throws IOException {
        SERVER.setBanned(userId, true);
        Activity menu = open(mainMenu.class);
        Activity banned = start(nextStarted(menu));
        waitFor(() -> number.equals(text(banned, R.id.mailBoxnumberforBan)));
        assertEquals(number, text(banned, R.id.mailBoxnumberforBan));
        // The banned screen shows the mailbox number and the registered phone number.
        assertEquals("+491700000100", text(banned, R.id.telefonNumberforBan));
        banned.findViewById(R.id.makeCall).performClick();
        Intent dial = shadowOf(banned).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        // makeCall starts ACTION_CALL; its tel: data must equal the number written here.
        assertEquals("tel:015550100000", dial.getDataString());

        banned.findViewById(R.id.deleteUser).performClick();
        // The delete screen reached from the banned screen must remove the account the same way
        // settings does.
        Activity delete = start(shadowOf(banned).getNextStartedActivity());
        assertDeletes(delete, R.id.deleteUserActiv);
    }

    // ------------------------------------------------------------------ helpers

    /** Runs a filter search with the given region, hair and eye spinner positions; the members found. */
    private static TreeSet<String> search(Activity search, int region, int hair, int eye) {
        ((Spinner) search.findViewById(R.id.ort)).setSelection(region);
        ((Spinner) search.findViewById(R.id.hair_color)).setSelection(hair);
        ((Spinner) search.findViewById(R.id.eye_color)).setSelection(eye);
        // The carousel intent carries the found members as a JSON array in karusellUser; their
        // mailbox numbers go into a sorted set, so order does not matter.
        search.findViewById(R.id.set_browse).performClick();
        Intent carousel = nextStarted(search);
        assertEquals(karussellActivity.class.getName(), carousel.getComponent().getClassName());
        TreeSet<String> found = new TreeSet<>();
        for (JsonElement e : new Gson().fromJson(carousel.getStringExtra("karusellUser"), com.google.gson.JsonArray.class)) {
            found.add(e.getAsJsonObject().get("mailbox").getAsString());
        }
        return found;
    }

    private static TreeSet<String> set(String... numbers) {
        return new TreeSet<>(java.util.Arrays.asList(numbers));
    }

    private static String[] profile(int age, String region, String hair, String eye) {
        // Name, value pairs in the form member expects for its params.
        return new String[]{"age", String.valueOf(age), "region", region, "hair_color", hair, "eye_color", eye};
    }

    private mainMenu openMenu(String aboType) {
        mainMenu menu = open(mainMenu.class);
        // Waits until the status answer has stored the expected abo_type and the credits text is
        // filled; the result is not asserted.
        waitFor(() -> aboType.equals(prefs().getString("abo_type", null)) && text(menu, R.id.abo_coins).length() > 0);
        return menu;
    }

    private menuProfilPage profilePage() {
        mainMenu menu = openMenu("0");
        menu.findViewById(R.id.profileEinstellugen).performClick();
        // The profile page is reached from a free user's menu, as a user would reach it.
        return start(nextStarted(menu));
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Builds the screen without an intent; setup runs it through create, start and resume.
        return Robolectric.buildActivity(screen).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) {
        try {
            // The class is resolved from the intent's component; an unknown name fails the test,
            // and the caller's T must match.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The showing alert dialog with this message (waits for it). */
    private static AlertDialog dialog(String message) {
        List<AlertDialog> found = new ArrayList<>();
        // All shown dialogs are scanned, not only the latest, since a spinner may have opened
        // after the alert; the first match wins.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView m = d.findViewById(android.R.id.message);
                if (d instanceof AlertDialog && d.isShowing() && m != null && message.equals(m.getText().toString())) {
                    found.add((AlertDialog) d);
                    return true;
                }
            }
            return false;
        });
        // The failure names the expected message when none showed within waitFor's limit.
        assertFalse("no dialog: " + message, found.isEmpty());
        return found.get(0);
    }

    /** The screen's delete button, yes, OK on the success message: registerActivity, the account gone. */
    private void assertDeletes(Activity screen, int button) throws IOException {
        screen.findViewById(button).performClick();
        press(dialog(screen.getString(R.string.delete_profile1)), DialogInterface.BUTTON_POSITIVE);
        press(dialog(screen.getString(R.string.delete_profile_success)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(registerActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertFalse(prefs().contains("userID"));
        // Afterwards the prefs hold no userID and the server's status for the user is "0".
        assertEquals("0", get("register/status/" + userId).get("status").getAsString());
    }

    /** Presses a dialog button; its listener runs from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs the work the button's listener posted before the test goes
        // on.
        shadowOf(getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ members, through the server's endpoints

    /** The member with an intro, as the registration's intro step leaves it. */
    private static String[] withIntro(String[] member) throws IOException {
        // The intro is uploaded under the mailbox id, member[1].
        upload("intro/upload", INTRO, "user_id", member[1]);
        return member;
    }
}
