/*
 * Robolectric tests for SIP sign-in, outgoing calls, conference rooms and incoming calls. SipMain
 * keeps its manager and profile in static fields, which are reset before each test; signIn writes
 * the prefs that registration leaves and follows mainMenu's launch of SipMain until a profile
 * exists. An outgoing call is requested through prefs keys such as "call", "target_mid" and
 * "callScreen" that SipMain reads when built, and most tests then check which screen SipMain
 * starts next, whether it holds a call and whether its wake lock is released. Incoming calls are
 * raised through SipManager.incomingCall and answered or declined in the alert dialog they open.
 */
package com.evlavik.megadateapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.sip.SipAudioCall;
import android.net.sip.SipManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evlavik.megadateapp.advertActivities.advertActivity;
import com.evlavik.megadateapp.advertActivities.newAdvertActivity;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.chatProfilActivity.chatProfilActivity;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.menuActivities.profileActivities.menuProfilPage;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.agb;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.einstellungen;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.searchSettingsActivity;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setIntroProfile;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfileDetail;
import com.evlavik.megadateapp.menuActivities.profileActivities.subMenuProfile.setMenuProfilePhoto;
import com.evlavik.megadateapp.menuActivities.searchActivity.menuSearchActivity;
import com.evlavik.megadateapp.premiumActivities.Activity;
import com.evlavik.megadateapp.premiumActivities.BasisActivity;
import com.evlavik.megadateapp.premiumActivities.LeistungenActivity;
import com.evlavik.megadateapp.sipActivities.IncomingCallReceiver;
import com.evlavik.megadateapp.sipActivities.SipApplication;
import com.evlavik.megadateapp.sipActivities.SipMain;
import com.evlavik.megadateapp.sipActivities.SipStatusManager;
import com.evlavik.megadateapp.spielwiese.spielwieseActivity;
import com.evlavik.megadateapp.spielwiese.spielwieseFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;

/** J31 conference rooms, J32 SIP sign-in, J33 calls, J34 incoming calls. */
public class CallTest extends JobTest {

    /**
     * Static fields outlive a single test in the same JVM, so the manager and profile are cleared
     * here and each test starts without a SIP sign-in.
     */
    @Before
    public void noSipYet() {
        SipMain.sipManager = null;
        SipMain.sipProfile = null;
        new SipStatusManager().onRegistrationFailed(null, -10, "not registered in this test yet");
    }

    /** A member with a nickname and an intro, made through the server: user id, mailbox id, number. */
    private static String[] registered(String msisdn, String nickname) throws IOException {
        // The returned array holds the user id, mailbox id and number; a one-byte intro is enough
        // because only its presence is used.
        String[] m = member(msisdn, "1", "nickname", nickname);
        upload("intro/upload", new byte[1], "user_id", m[0]);
        return m;
    }

    /** The state the registration leaves (registerSip false from the launch), then mainMenu's SipMain. */
    private SipMain signIn(String[] me) {
        // registerSip false makes mainMenu start SipMain; SipMain then starts mainMenu again and
        // signs in, and the profile only appears once that finishes.
        prefs().edit().putString("userID", me[0]).putString("mailbox_id", me[1]).putBoolean("registerSip", false).commit();
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        Intent start = nextStarted(menu);
        assertEquals(SipMain.class.getName(), start.getComponent().getClassName());
        SipMain sip = Robolectric.buildActivity(SipMain.class, start).setup().get();
        assertEquals(mainMenu.class.getName(), nextStarted(sip).getComponent().getClassName());
        waitFor(() -> SipMain.sipProfile != null);
        return sip;
    }

    /**
     * The resource id the background was created from tells which of the two icons a toggle button
     * currently shows.
     */
    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void mainMenuStartsSipMainOnceWhichFetchesTheAccountAndRegisters() throws IOException {
        String[] me = registered("+491700000001", "Anna");
        SipMain sip = signIn(me);
        assertTrue(waitFor(() -> sip.getSipStatusListener().getCurrentStatus() == SipStatusManager.SIP_STATUS_CONNECTED));
        // The SIP address is built from the member's number at host localhost, and the stored
        // account's user name is that number too.
        assertEquals("sip:" + me[2] + "@localhost", SipMain.sipProfile.getUriString());
        assertEquals(me[2], ((SipApplication) app).getAccount().getUsername());
        assertTrue(prefs().getBoolean("sipAccount", false));
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        // Once sipAccount is stored, a new main menu starts nothing, so SipMain is launched only
        // once.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void newlySavedSipCredentialsReplaceTheOnesReadBefore() {
        SipApplication sip = (SipApplication) app;
        // Two saves in a row: the account read back must carry the second user name and password.
        sip.saveAccount("700001", "secret1", "localhost");
        assertEquals("700001", sip.getAccount().getUsername());
        sip.saveAccount("700002", "secret2", "localhost");
        assertEquals("700002", sip.getAccount().getUsername());
        assertEquals("secret2", sip.getAccount().getPassword());
    }

    @Test
    public void aCallBeforeTheSipSettingsArriveGoesBackAndTheirErrorAnswerShowsTheErrorDialog() throws IOException {
        String[] bob = registered("+491700000002", "Bob");
        String[] me = registered("+491700000001", "Anna");
        // An error for the SIP settings while a call is requested: SipMain goes back to the main
        // menu at once, and the settings' error answer then shows the error dialog.
        SERVER.answerError("sip/settings", 500);
        prefs().edit().putString("userID", me[0]).putBoolean("registerSip", true)
                .putBoolean("call", true).putString("target_mid", bob[1]).commit();
        SipMain sip = Robolectric.buildActivity(SipMain.class).setup().get();
        assertEquals(mainMenu.class.getName(), nextStarted(sip).getComponent().getClassName());
        assertTrue(waitFor(() -> sip.getString(R.string.error_message).equals(dialogMessage())));
        assertNull(sip.getCall());
        // Neither a call nor a held wake lock may remain after the failed start.
        assertFalse(sip.wakeLock.isHeld());
    }

    @Test
    public void callFromTheConversationShowsTheInCallScreenAndEndReturnsToIt() throws Exception {
        String[] bob = registered("+491700000002", "Bob");
        signIn(registered("+491700000001", "Anna"));
        prefs().edit().putString("target_mid", bob[1]).commit();
        inChatController chat = Robolectric.buildActivity(inChatController.class).setup().get();
        assertTrue(waitFor(() -> text(chat, R.id.chatNickname).equals("Bob")));
        chat.findViewById(R.id.chatCall).performClick();
        // The conversation's call button starts SipMain with the target from target_mid, and the
        // mute button only becomes visible once the call is up.
        SipMain sip = Robolectric.buildActivity(SipMain.class, nextStarted(chat)).setup().get();
        Button mute = sip.findViewById(R.id.mute), speak = sip.findViewById(R.id.speak);
        assertTrue(waitFor(() -> mute.getVisibility() == View.VISIBLE));
        SipAudioCall call = sip.getCall();
        assertEquals("sip:" + bob[2] + "@localhost", call.getPeerProfile().getUriString());
        assertEquals("Bob", text(sip, R.id.callname));
        String time = text(sip, R.id.calltime);
        // Both the wall clock and the main looper's clock move by a second, so the call time label
        // is redrawn with a new value.
        Thread.sleep(1100);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(time, text(sip, R.id.calltime));

        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Each tap toggles: mute flips the call's muted state and its icon, speak flips the
        // speakerphone and its icon, and the second tap restores both.
        mute.performClick();
        assertTrue(call.isMuted());
        assertEquals(R.drawable.iconmicrocall2, icon(mute));
        mute.performClick();
        assertFalse(call.isMuted());
        assertEquals(R.drawable.iconmicrocall1, icon(mute));
        speak.performClick();
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.iconspeakercall2, icon(speak));
        speak.performClick();
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(R.drawable.iconspeakercall1, icon(speak));

        // Ending the call leaves the call and returns to the conversation it came from.
        sip.findViewById(R.id.callEnd).performClick();
        assertFalse(call.isInCall());
        assertEquals(inChatController.class.getName(), nextStarted(sip).getComponent().getClassName());
    }

    @Test
    public void sipCallStatusZeroDialsNothingAndGoesBackToTheScreenInCallScreen() throws IOException {
        String[] bob = registered("+491700000002", "Bob");
        String[] me = registered("+491700000001", "Anna");
        signIn(me);
        // The target blocks the caller first, so SipMain places no call and only returns to a
        // screen.
        post("chat/block", "{\"user_mailbox_id\":\"" + bob[1] + "\",\"contact_mailbox_id\":\"" + me[1] + "\"}");
        // callScreen is an index into this array; index 0 holds no screen, so the loop starts at
        // 1, and newAdvertActivity appears at both 7 and 15.
        Class<?>[] screens = {null, mainMenu.class, karussellActivity.class, advertActivity.class,
                menuProfilPage.class, setMenuProfileDetail.class, setMenuProfilePhoto.class, newAdvertActivity.class,
                setIntroProfile.class, einstellungen.class, chatController.class, inChatController.class,
                menuSearchActivity.class, spielwieseActivity.class, Activity.class, newAdvertActivity.class,
                chatProfilActivity.class, searchSettingsActivity.class, LeistungenActivity.class, agb.class,
                BasisActivity.class};
        for (int screen = 1; screen < screens.length; screen++) {
            prefs().edit().putBoolean("call", true).putString("target_mid", bob[1]).putInt("callScreen", screen).commit();
            SipMain sip = Robolectric.buildActivity(SipMain.class).setup().get();
            assertEquals(screens[screen].getName(), nextStarted(sip).getComponent().getClassName());
            assertNull(sip.getCall());
            assertFalse(sip.wakeLock.isHeld());
        }
    }

    @Test
    public void anErrorAnswerOrNoAnswerForTheNumberGoesBackAndReleasesTheWakeLock() throws IOException {
        String[] bob = registered("+491700000002", "Bob");
        signIn(registered("+491700000001", "Anna"));
        // 500 is an HTTP error and 0 no answer for the number lookup; both return to the main menu
        // with the wake lock released.
        for (int status : new int[]{500, 0}) {
            SERVER.answerError("sip/call", status);
            prefs().edit().putBoolean("call", true).putString("target_mid", bob[1]).commit();
            SipMain sip = Robolectric.buildActivity(SipMain.class).setup().get();
            assertEquals(mainMenu.class.getName(), nextStarted(sip).getComponent().getClassName());
            assertFalse(sip.wakeLock.isHeld());
        }
    }

    @Test
    public void callsStillConnectAfterACallScreenIsDestroyed() throws Exception {
        String[] bob = registered("+491700000002", "Bob");
        signIn(registered("+491700000001", "Anna"));
        // Two rounds: a call screen destroyed after its call must not stop the next screen from
        // connecting, and an incoming call still rings while a call is up.
        for (int i = 0; i < 2; i++) {
            prefs().edit().putBoolean("call", true).putString("target_mid", bob[1]).commit();
            ActivityController<SipMain> screen = Robolectric.buildActivity(SipMain.class).setup();
            assertTrue(waitFor(() -> screen.get().getCall() != null && screen.get().getCall().isInCall()));
            assertNotNull(ringing("700999"));
            screen.destroy();
        }
    }

    /**
     * Finds the loaded fragment for a room id, or null while the pager has not created it yet;
     * every fragment is cast to spielwieseFragment.
     */
    private static spielwieseFragment room(spielwieseActivity activity, String room) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (((spielwieseFragment) f).getConferenceRoom().equals(room)) return (spielwieseFragment) f;
        }
        return null;
    }

    /** Signed in, with a subscription of the given type (null: none), mainMenu's Spielwiese opened. */
    private spielwieseActivity rooms(String[] me, String aboType) {
        // The subscription runs for seven days from today, so it is active when the rooms are
        // opened.
        if (aboType != null) SERVER.setAbo(me[0], aboType, LocalDate.now().plusDays(7).toString(), false);
        signIn(me);
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        menu.findViewById(R.id.Spielwise).performClick();
        spielwieseActivity rooms = Robolectric.buildActivity(spielwieseActivity.class, nextStarted(menu)).setup().get();
        // Room "1" is the first page, so its fragment exists once the list has loaded.
        assertTrue(waitFor(() -> room(rooms, "1") != null));
        return rooms;
    }

    @Test
    public void roomsListTheirMembersAndTheCallJoinsARoom() throws IOException {
        String[] bob = registered("+491700000002", "Bob");
        SERVER.setAbo(bob[0], "1", LocalDate.now().plusDays(7).toString(), false);
        // The other member joins room 2 with a subscription and a picture, so the room lists
        // exactly one member with a number and an image.
        post("sip/call", "{\"params\":{\"user_id\":\"" + bob[0] + "\",\"type\":\"2\",\"cid\":\"2\"}}");
        upload("image/upload", Files.readAllBytes(Paths.get("src/main/res/drawable/avatar_2.png")), "user_id", bob[0]);
        spielwieseActivity rooms = rooms(registered("+491700000001", "Anna"), "1");
        ViewPager pager = rooms.findViewById(R.id.pagerSpielwiese);
        assertTrue(waitFor(() -> pager.getAdapter() != null));
        assertEquals(4, pager.getAdapter().getCount());
        // Moving to the second page makes the pager create room 2's fragment.
        pager.setCurrentItem(1);
        assertTrue(waitFor(() -> room(rooms, "2") != null));
        ListView members = room(rooms, "2").getView().findViewById(R.id.recyclerViewforSpielwiese);
        assertTrue(waitFor(() -> members.getChildCount() == 1));
        assertEquals(bob[2], ((TextView) members.getChildAt(0).findViewById(R.id.spielwieseMailbox)).getText().toString());
        assertNotNull(((ImageView) members.getChildAt(0).findViewById(R.id.spielwieseImage)).getDrawable());

        room(rooms, "2").getView().findViewById(R.id.callfromSpielwiese).performClick();
        SipMain sip = Robolectric.buildActivity(SipMain.class, nextStarted(rooms)).setup().get();
        assertTrue(waitFor(() -> sip.getCall() != null && sip.getCall().isInCall()));
        // A room call goes to the address built from "room" and the room id, and ending it returns
        // to the rooms screen.
        assertEquals("sip:room2@localhost", sip.getCall().getPeerProfile().getUriString());
        assertEquals(View.VISIBLE, sip.findViewById(R.id.mute).getVisibility());
        sip.findViewById(R.id.callEnd).performClick();
        assertEquals(spielwieseActivity.class.getName(), nextStarted(sip).getComponent().getClassName());
    }

    @Test
    public void withoutCreditsTheServerRefusesTheRoomAndTheNextTapOffersThePremiumScreen() throws IOException {
        String[] me = registered("+491700000001", "Anna");
        spielwieseActivity rooms = rooms(me, null);
        View call = room(rooms, "1").getView().findViewById(R.id.callfromSpielwiese);
        // checkCoins answers from the coins_left stored so far (none yet: true), then register/status stores false.
        call.performClick();
        // Without a subscription or coins, SipMain goes straight back to the rooms screen, with no
        // call, and the server's conference list does not contain this member.
        SipMain sip = Robolectric.buildActivity(SipMain.class, nextStarted(rooms)).setup().get();
        assertEquals(spielwieseActivity.class.getName(), nextStarted(sip).getComponent().getClassName());
        assertNull(sip.getCall());
        assertFalse(get("conference").toString().contains("\"mailbox_id\":\"" + me[1] + "\""));
        assertTrue(waitFor(() -> !prefs().getBoolean("coins_left", true)));
        // With coins_left now false, the second tap opens the credits dialog instead of SipMain,
        // and its positive button opens the premium screen.
        call.performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(rooms.getString(R.string.error_invalid_credits),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Activity.class.getName(), nextStarted(rooms).getComponent().getClassName());
    }

    @Test
    public void aSubscriberWithoutCoinsCallsIntoARoomOnTheSecondTapToo() throws IOException {
        spielwieseActivity rooms = rooms(registered("+491700000001", "Anna"), "3");
        View call = room(rooms, "1").getView().findViewById(R.id.callfromSpielwiese);
        // A subscriber reaches SipMain on both taps, even after register/status has stored
        // coins_left.
        call.performClick();
        assertEquals(SipMain.class.getName(), nextStarted(rooms).getComponent().getClassName());
        assertTrue(waitFor(() -> prefs().contains("coins_left")));          // register/status has answered
        call.performClick();
        assertEquals(SipMain.class.getName(), nextStarted(rooms).getComponent().getClassName());
    }

    private static AlertDialog ringing(String caller) throws Exception {
        // Clearing the shadow first makes the latest alert dialog the one raised by this call; if
        // none appears in time, null is returned.
        ShadowAlertDialog.reset();
        SipManager.incomingCall(SipMain.sipProfile.getUriString(), caller);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static SipAudioCall incoming() throws Exception {
        // The receiver keeps the incoming call in a private static field, read here through
        // reflection.
        Field call = IncomingCallReceiver.class.getDeclaredField("call");
        call.setAccessible(true);
        return (SipAudioCall) call.get(null);
    }

    @Test
    public void incomingCallAsksOnTheCurrentScreenAcceptOpensTheCallDeclineEndsIt() throws Exception {
        signIn(registered("+491700000001", "Anna"));
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        AlertDialog dialog = ringing("700999");
        assertEquals(menu.getString(R.string.incoming_call), shadowOf(dialog).getTitle().toString());
        assertEquals(menu.getString(R.string.from) + " 700999", shadowOf(dialog).getMessage().toString());
        // Accepting answers the call and starts SipMain with incomingC set; SipMain shows the
        // caller's number as the name and a timer at 00:00.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent started = nextStarted(menu);
        assertTrue(incoming().isInCall());
        assertTrue(started.getBooleanExtra("incomingC", false));
        SipMain sip = Robolectric.buildActivity(SipMain.class, started).setup().get();
        assertEquals("700999", text(sip, R.id.callname));
        assertEquals("00:00", text(sip, R.id.calltime));
        sip.findViewById(R.id.callEnd).performClick();
        assertFalse(incoming().isInCall());
        assertEquals(mainMenu.class.getName(), nextStarted(sip).getComponent().getClassName());

        // Declining a second call leaves that call in state 0 and starts no screen.
        ringing("700998").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, incoming().getState());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
