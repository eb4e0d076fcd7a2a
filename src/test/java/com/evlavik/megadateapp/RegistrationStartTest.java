/*
 * Drives the first half of registration under Robolectric: registervip, the number screen, SMS
 * code verification, the mailbox screen and the two gender screens up to the intro step, plus
 * where appLaunchActivity sends a user after the swipe. Screens are chained by passing each
 * returned Intent into the next buildActivity, while the shared preferences and the test server
 * hold the state they share. The server also supplies the SMS codes and mailbox PINs the tests
 * type in. Failure cases expect a dialog or toast and no started screen, and several make the
 * server answer HTTP 500 on one path to check that the screen shows its error and stays.
 */
package com.evlavik.megadateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.registerActivities.mailboxActivity;
import com.evlavik.megadateapp.registerActivities.mailboxChooseGender;
import com.evlavik.megadateapp.registerActivities.mailboxChooseLookingFor;
import com.evlavik.megadateapp.registerActivities.mailboxSetSoundActivity;
import com.evlavik.megadateapp.registerActivities.registerActivity;
import com.evlavik.megadateapp.registerActivities.registervip;
import com.evlavik.megadateapp.registerActivities.verifyActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

/** J3–J8: registervip to the intro step, and the routing appLaunchActivity applies after the swipe. */
public class RegistrationStartTest extends JobTest {

    @Before
    public void freshClient() {
        // Each test starts with no cached retrofit, so the client is rebuilt for this test's app.
        Client.retrofit = null;
    }

    @Test
    public void registervipTapOpensRegisterActivity() {
        Intent next = openRegister();
        assertEquals(registerActivity.class.getName(), next.getComponent().getClassName());
        // firstRegister is set once registervip has been passed; the last test shows that
        // appLaunchActivity then goes straight to registerActivity.
        assertTrue(prefs().getBoolean("firstRegister", false));
    }

    @Test
    public void numberWithBothSwitchesIsRegisteredAndOpensVerify() {
        Intent next = registerNumber(openRegister(), "15112345678");
        assertEquals(verifyActivity.class.getName(), next.getComponent().getClassName());
        // The typed number is stored with a +49 prefix, and no verify code is kept locally.
        assertEquals("+4915112345678", prefs().getString("username", null));
        assertNull(prefs().getString("verify_code", null));
    }

    @Test
    public void registerShowsADialogForAnEmptyOrBadNumberAndAnUncheckedSwitch() {
        registerActivity a = Robolectric.buildActivity(registerActivity.class).setup().get();
        // Each click toggles a switch. AGB on alone gives the eula message; EULA on with AGB off
        // gives error_agb; both on with an empty number gives error_msisdn. So both switch checks
        // come before the number check.
        a.findViewById(R.id.switchAGB).performClick();
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.eula), dialogMessage());
        a.findViewById(R.id.switchEULA).performClick();
        a.findViewById(R.id.switchAGB).performClick();
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.error_agb), dialogMessage());
        a.findViewById(R.id.switchAGB).performClick();
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.error_msisdn), dialogMessage());

        ((EditText) a.findViewById(R.id.phone_Number)).setText("12");
        a.findViewById(R.id.register).performClick();
        assertTrue(waitFor(() -> "Invalid phone number".equals(dialogMessage())));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(prefs().getString("username", null));
    }

    @Test
    public void codeFromTheSmsVerifiesAndOpensTheMailboxStep() throws IOException {
        Intent verify = registerNumber(openRegister(), "15112345678");
        // Types the code the server issued to that number, as a user would from the SMS.
        Intent next = enterCode(verify, SERVER.lastCode("+4915112345678"));
        assertEquals(mailboxActivity.class.getName(), next.getComponent().getClassName());
        // The stored userID must name a server user whose msisdn is the registered number.
        JsonObject status = get("register/status/" + prefs().getString("userID", null));
        assertEquals("+4915112345678", status.getAsJsonObject("user").get("msisdn").getAsString());
    }

    @Test
    public void aNumberWhoseMailboxExistsOpensOnlyTheScreenTheServerImpliesAndKeepsItsProfile() throws IOException {
        // The member already has a nickname field and an intro, so after verification
        // verifyActivity opens mainMenu directly.
        String[] m = member("+4915112345678", "2", "nickname", "Eva");
        upload("intro/upload", new byte[]{1}, "user_id", m[0]);
        Intent verify = registerNumber(openRegister(), "15112345678");
        verifyActivity a = Robolectric.buildActivity(verifyActivity.class, verify).setup().get();
        ((EditText) a.findViewById(R.id.verification_code)).setText(SERVER.lastCode("+4915112345678"));
        assertEquals(mainMenu.class.getName(), click(a, R.id.register_Verification).getComponent().getClassName());
        // The nickname reaches the preferences only after mainMenu was started, hence the wait.
        assertTrue(waitFor(() -> "Eva".equals(prefs().getString("nickname", null))));
        assertEquals(m[1], prefs().getString("mailbox_id", null));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongOrEmptyCodeShowsADialogAndStays() {
        Intent verify = registerNumber(openRegister(), "15112345678");
        verifyActivity a = Robolectric.buildActivity(verifyActivity.class, verify).setup().get();
        a.findViewById(R.id.register_Verification).performClick();
        assertEquals(a.getString(R.string.error_pin), dialogMessage());
        // Picks a four-digit code that is sure to differ from the issued one: 1111 if the issued
        // code is 0000, otherwise 0000.
        String wrong = SERVER.lastCode("+4915112345678").equals("0000") ? "1111" : "0000";
        ((EditText) a.findViewById(R.id.verification_code)).setText(wrong);
        a.findViewById(R.id.register_Verification).performClick();
        assertTrue(waitFor(() -> "Wrong verification code".equals(dialogMessage())));
        assertNull(shadowOf(a).getNextStartedActivity());
        // A failed verification stores no userID.
        assertNull(prefs().getString("userID", null));
    }

    @Test
    public void anHttpErrorOnARegistrationStepShowsTheErrorAndStays() throws IOException {
        verifyActivity v = Robolectric.buildActivity(verifyActivity.class, registerNumber(openRegister(), "15112345678")).setup().get();
        ((EditText) v.findViewById(R.id.verification_code)).setText(SERVER.lastCode("+4915112345678"));
        // With register/status and then register answering 500, the same verify screen is refused
        // twice and stays usable.
        SERVER.answerError("register/status", 500);
        refused(v, R.id.register_Verification, app.getString(R.string.error_message));
        SERVER.answerError("register", 500);
        refused(v, R.id.register_Verification, app.getString(R.string.error_message));
        registerActivity r = Robolectric.buildActivity(registerActivity.class).setup().get();
        ((EditText) r.findViewById(R.id.phone_Number)).setText("15112345678");
        r.findViewById(R.id.switchAGB).performClick();
        r.findViewById(R.id.switchEULA).performClick();
        // The number screen shows error_register rather than the generic error_message.
        refused(r, R.id.register, app.getString(R.string.error_register));
        mailboxActivity m = Robolectric.buildActivity(mailboxActivity.class).setup().get();
        ((EditText) m.findViewById(R.id.mailbox_id)).setText("700001");
        ((EditText) m.findViewById(R.id.mailbox_pin)).setText("1234");
        // The mailbox and both gender screens show the generic error_message when their request
        // fails.
        refused(m, R.id.create_mailboxButton, app.getString(R.string.error_message));
        refused(Robolectric.buildActivity(mailboxChooseGender.class).setup().get(), R.id.gender_female, app.getString(R.string.error_message));
        refused(Robolectric.buildActivity(mailboxChooseLookingFor.class).setup().get(), R.id.lf_gender_male, app.getString(R.string.error_message));
    }

    @Test
    public void aMailboxLookupAnsweredWithAnHttpErrorAfterVerifyingLeavesTheOneScreenOpened() throws IOException {
        // The number already belongs to a member, so verification looks up its mailbox, and that
        // lookup is made to fail.
        member("+4915112345678", "2");
        Intent verify = registerNumber(openRegister(), "15112345678");
        SERVER.answerError("mailbox/users", 500);
        assertEquals(mailboxChooseLookingFor.class.getName(), enterCode(verify, SERVER.lastCode("+4915112345678")).getComponent().getClassName());
        // settle lets the failed lookup finish before the check that it stored no mailbox_id.
        settle();
        assertNull(prefs().getString("mailbox_id", null));
    }

    @Test
    public void existingMailboxIdAndPinAreTakenOverAndOpenLookingFor() throws IOException {
        // Another member's mailbox is entered: other[2] is typed as its number, and other[1] is
        // the id the app must then store.
        String[] other = member("+4915100000009", "1");
        prefs().edit().putString("userID", user("+4915112345678")).apply();
        mailboxActivity a = Robolectric.buildActivity(mailboxActivity.class).setup().get();
        String number = other[2];
        ((EditText) a.findViewById(R.id.mailbox_id)).setText(number);
        ((EditText) a.findViewById(R.id.mailbox_pin)).setText("x" + SERVER.mailboxPin(number));
        a.findViewById(R.id.create_mailboxButton).performClick();
        assertTrue(waitFor(() -> "Mailbox or PIN wrong".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) a.findViewById(R.id.mailbox_pin)).setText(SERVER.mailboxPin(number));
        Intent next = click(a, R.id.create_mailboxButton);
        assertEquals(mailboxChooseLookingFor.class.getName(), next.getComponent().getClassName());
        assertEquals(other[1], prefs().getString("mailbox_id", null));
    }

    @Test
    public void bothFieldsEmptyThenOwnGenderCreatesTheMailbox() throws IOException {
        String userId = user("+4915112345678");
        prefs().edit().putString("userID", userId).apply();
        mailboxActivity a = Robolectric.buildActivity(mailboxActivity.class).setup().get();
        // With both fields empty the button leads to mailboxChooseGender, and the mailbox is
        // created only when a gender is picked there.
        Intent gender = click(a, R.id.create_mailboxButton);
        assertEquals(mailboxChooseGender.class.getName(), gender.getComponent().getClassName());

        Activity g = Robolectric.buildActivity(mailboxChooseGender.class, gender).setup().get();
        // last_screen 2 marks the gender step.
        assertEquals(2, prefs().getInt("last_screen", 0));
        Intent next = click(g, R.id.gender_female);
        assertEquals(mailboxChooseLookingFor.class.getName(), next.getComponent().getClassName());
        String mailboxId = prefs().getString("mailbox_id", null);
        JsonObject mailbox = get("mailbox/users/" + mailboxId).getAsJsonObject("mailbox");
        // Picking female stores gender 2 both in the server's mailbox and in the preferences, and
        // the mailbox's number is saved as mailbox_number.
        assertEquals("2", mailbox.get("gender").getAsString());
        assertEquals(mailbox.get("mailbox").getAsString(), prefs().getString("mailbox_number", null));
        assertEquals("2", prefs().getString("gender", null));
    }

    @Test
    public void genderLookedForIsSetAndOpensTheIntroStep() throws IOException {
        String userId = member("+4915112345678", "1")[0];
        prefs().edit().putString("userID", userId).apply();
        Activity a = Robolectric.buildActivity(mailboxChooseLookingFor.class).setup().get();
        // last_screen 3 marks the looking-for step, where the relaunch test resumes.
        assertEquals(3, prefs().getInt("last_screen", 0));
        Intent next = click(a, R.id.lf_gender_male);
        assertEquals(mailboxSetSoundActivity.class.getName(), next.getComponent().getClassName());
        List<JsonObject> params = SERVER.params(userId);
        // Reads the last params entry, so earlier entries for the member don't matter;
        // lf_gender_male gives search_gender 1.
        assertEquals("1", params.get(params.size() - 1).getAsJsonObject("params").get("search_gender").getAsString());
        assertEquals("1", prefs().getString("lf_gender", null));
    }

    @Test
    public void relaunchOfAKnownUserSendsThePushTokenAndResumesAtTheStoredStepOrMainMenu() throws IOException {
        String[] me = member("+4915112345678", "1");
        String userId = me[0];
        // The saved state of a user who stopped at step 3, so the swipe must resume at
        // mailboxChooseLookingFor.
        prefs().edit().putString("username", "+4915112345678").putString("userID", userId)
                .putString("mailbox_id", me[1]).putInt("last_screen", 3).apply();
        assertEquals(mailboxChooseLookingFor.class.getName(), swipe().getComponent().getClassName());
        // The push token is read from the FirebaseInstanceId preferences and must arrive as
        // notification_client_id in the user's only params update.
        String token = app.getSharedPreferences("FirebaseInstanceId", 0).getString("token", null);
        assertTrue(waitFor(() -> SERVER.params(userId).size() == 1));
        assertEquals(token, SERVER.params(userId).get(0).getAsJsonObject("params").get("notification_client_id").getAsString());

        // Once registered is true, the same swipe leads to mainMenu whatever last_screen holds.
        prefs().edit().putBoolean("registered", true).apply();
        assertEquals(mainMenu.class.getName(), swipe().getComponent().getClassName());
    }

    @Test
    public void afterRegistervipWasSeenANewInstallGoesStraightToRegisterActivity() {
        // With firstRegister set and no user stored, the launch skips registervip.
        prefs().edit().putBoolean("firstRegister", true).apply();
        assertEquals(registerActivity.class.getName(), swipe().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- steps and helpers

    private Intent openRegister() {
        Activity vip = Robolectric.buildActivity(registervip.class).setup().get();
        // Tapping tutorialImage on registervip leads to the number screen.
        return click(vip, R.id.tutorialImage);
    }

    private Intent registerNumber(Intent register, String number) {
        // Types the number without a prefix, turns both switches on from their off state and
        // returns the Intent that register starts.
        Activity a = Robolectric.buildActivity(registerActivity.class, register).setup().get();
        ((EditText) a.findViewById(R.id.phone_Number)).setText(number);
        a.findViewById(R.id.switchAGB).performClick();
        a.findViewById(R.id.switchEULA).performClick();
        return click(a, R.id.register);
    }

    private Intent enterCode(Intent verify, String code) {
        Activity a = Robolectric.buildActivity(verifyActivity.class, verify).setup().get();
        ((EditText) a.findViewById(R.id.verification_code)).setText(code);
        return click(a, R.id.register_Verification);
    }

    private Intent swipe() {
        // Swipes right on swipeImage and returns the Intent appLaunchActivity starts, that is, the
        // screen its routing chose.
        appLaunchActivity a = Robolectric.buildActivity(appLaunchActivity.class).setup().get();
        swipeRight(a.findViewById(R.id.swipeImage));
        return nextStarted(a);
    }
}
