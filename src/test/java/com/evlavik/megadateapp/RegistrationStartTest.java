package com.evlavik.megadateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.registerActivities.mailboxActivity;
import com.evlavik.megadateapp.registerActivities.mailboxChooseGender;
import com.evlavik.megadateapp.registerActivities.mailboxChooseLookingFor;
import com.evlavik.megadateapp.registerActivities.mailboxSetSoundActivity;
import com.evlavik.megadateapp.registerActivities.registerActivity;
import com.evlavik.megadateapp.registerActivities.registervip;
import com.evlavik.megadateapp.registerActivities.verifyActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** J3–J8: registervip to the intro step, and the routing appLaunchActivity applies after the swipe. */
public class RegistrationStartTest extends JobTest {

    @Before
    public void freshClient() {
        Client.retrofit = null;
    }

    @Test
    public void registervipTapOpensRegisterActivity() {
        Intent next = openRegister();
        assertEquals(registerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("firstRegister", false));
    }

    @Test
    public void numberWithBothSwitchesIsRegisteredAndOpensVerify() {
        Intent next = registerNumber(openRegister(), "15112345678");
        assertEquals(verifyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+4915112345678", prefs().getString("username", null));
        assertEquals(SERVER.lastCode("+4915112345678"), prefs().getString("verify_code", null));
    }

    @Test
    public void registerShowsADialogForAnEmptyOrBadNumberAndAnUncheckedSwitch() {
        registerActivity a = Robolectric.buildActivity(registerActivity.class).setup().get();
        a.findViewById(R.id.switchAGB).performClick();
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.eula), message());
        a.findViewById(R.id.switchEULA).performClick();
        a.findViewById(R.id.switchAGB).performClick();
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.error_agb), message());
        a.findViewById(R.id.switchAGB).performClick();
        a.findViewById(R.id.register).performClick();
        assertEquals(a.getString(R.string.error_msisdn), message());

        ((EditText) a.findViewById(R.id.phone_Number)).setText("12");
        a.findViewById(R.id.register).performClick();
        assertTrue(waitFor(() -> "Invalid phone number".equals(message())));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(prefs().getString("username", null));
    }

    @Test
    public void codeFromTheSmsVerifiesAndOpensTheMailboxStep() {
        Intent verify = registerNumber(openRegister(), "15112345678");
        Intent next = enterCode(verify, SERVER.lastCode("+4915112345678"));
        assertEquals(mailboxActivity.class.getName(), next.getComponent().getClassName());
        JsonObject status = post("register/status/" + prefs().getString("userID", null), null);
        assertEquals("+4915112345678", status.getAsJsonObject("user").get("msisdn").getAsString());
    }

    @Test
    public void wrongOrEmptyCodeShowsADialogAndStays() {
        Intent verify = registerNumber(openRegister(), "15112345678");
        verifyActivity a = Robolectric.buildActivity(verifyActivity.class, verify).setup().get();
        a.findViewById(R.id.register_Verification).performClick();
        assertEquals(a.getString(R.string.error_pin), message());
        String wrong = SERVER.lastCode("+4915112345678").equals("0000") ? "1111" : "0000";
        ((EditText) a.findViewById(R.id.verification_code)).setText(wrong);
        a.findViewById(R.id.register_Verification).performClick();
        assertTrue(waitFor(() -> "Wrong verification code".equals(message())));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(prefs().getString("userID", null));
    }

    @Test
    public void existingMailboxIdAndPinAreTakenOverAndOpenLookingFor() {
        JsonObject other = memberWithMailbox("+4915100000009");
        prefs().edit().putString("userID", verifiedUser("+4915112345678")).apply();
        mailboxActivity a = Robolectric.buildActivity(mailboxActivity.class).setup().get();
        String number = other.get("mailbox").getAsString();
        ((EditText) a.findViewById(R.id.mailbox_id)).setText(number);
        ((EditText) a.findViewById(R.id.mailbox_pin)).setText("x" + SERVER.mailboxPin(number));
        a.findViewById(R.id.create_mailboxButton).performClick();
        assertTrue(waitFor(() -> "Mailbox or PIN wrong".equals(ShadowToast.getTextOfLatestToast())));

        ((EditText) a.findViewById(R.id.mailbox_pin)).setText(SERVER.mailboxPin(number));
        Intent next = click(a, R.id.create_mailboxButton);
        assertEquals(mailboxChooseLookingFor.class.getName(), next.getComponent().getClassName());
        assertEquals(other.get("mailbox_id").getAsString(), prefs().getString("mailbox_id", null));
    }

    @Test
    public void bothFieldsEmptyThenOwnGenderCreatesTheMailbox() {
        String userId = verifiedUser("+4915112345678");
        prefs().edit().putString("userID", userId).apply();
        mailboxActivity a = Robolectric.buildActivity(mailboxActivity.class).setup().get();
        Intent gender = click(a, R.id.create_mailboxButton);
        assertEquals(mailboxChooseGender.class.getName(), gender.getComponent().getClassName());

        Activity g = Robolectric.buildActivity(mailboxChooseGender.class, gender).setup().get();
        assertEquals(2, prefs().getInt("last_screen", 0));
        Intent next = click(g, R.id.gender_female);
        assertEquals(mailboxChooseLookingFor.class.getName(), next.getComponent().getClassName());
        String mailboxId = prefs().getString("mailbox_id", null);
        JsonObject mailbox = post("mailbox/users/" + mailboxId, null).getAsJsonObject("mailbox");
        assertEquals("2", mailbox.get("gender").getAsString());
        assertEquals(mailbox.get("mailbox").getAsString(), prefs().getString("mailbox_number", null));
        assertEquals("2", prefs().getString("gender", null));
    }

    @Test
    public void genderLookedForIsSetAndOpensTheIntroStep() {
        String userId = memberWithMailbox("+4915112345678").get("user_id").getAsString();
        prefs().edit().putString("userID", userId).apply();
        Activity a = Robolectric.buildActivity(mailboxChooseLookingFor.class).setup().get();
        assertEquals(3, prefs().getInt("last_screen", 0));
        Intent next = click(a, R.id.lf_gender_male);
        assertEquals(mailboxSetSoundActivity.class.getName(), next.getComponent().getClassName());
        List<JsonObject> params = SERVER.params(userId);
        assertEquals("1", params.get(params.size() - 1).getAsJsonObject("params").get("search_gender").getAsString());
        assertEquals("1", prefs().getString("lf_gender", null));
    }

    @Test
    public void relaunchOfAKnownUserSendsThePushTokenAndResumesAtTheStoredStepOrMainMenu() {
        JsonObject me = memberWithMailbox("+4915112345678");
        String userId = me.get("user_id").getAsString();
        prefs().edit().putString("username", "+4915112345678").putString("userID", userId)
                .putString("mailbox_id", me.get("mailbox_id").getAsString()).putInt("last_screen", 3).apply();
        assertEquals(mailboxChooseLookingFor.class.getName(), swipe().getComponent().getClassName());
        String token = app.getSharedPreferences("FirebaseInstanceId", 0).getString("token", null);
        assertTrue(waitFor(() -> SERVER.params(userId).size() == 1));
        assertEquals(token, SERVER.params(userId).get(0).getAsJsonObject("params").get("notification_client_id").getAsString());

        prefs().edit().putBoolean("registered", true).apply();
        assertEquals(mainMenu.class.getName(), swipe().getComponent().getClassName());
    }

    @Test
    public void afterRegistervipWasSeenANewInstallGoesStraightToRegisterActivity() {
        prefs().edit().putBoolean("firstRegister", true).apply();
        assertEquals(registerActivity.class.getName(), swipe().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- steps and helpers

    private Intent openRegister() {
        Activity vip = Robolectric.buildActivity(registervip.class).setup().get();
        return click(vip, R.id.tutorialImage);
    }

    private Intent registerNumber(Intent register, String number) {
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
        appLaunchActivity a = Robolectric.buildActivity(appLaunchActivity.class).setup().get();
        swipeRight(a.findViewById(R.id.swipeImage));
        return nextStarted(a);
    }

    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return nextStarted(a);
    }

    private static String message() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView text = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Another member (or this one, made before the app runs) through the server's own endpoints. */
    private static String verifiedUser(String msisdn) {
        JsonObject r = post("register", "{\"msisdn\":\"" + msisdn + "\"}");
        return post("register/verify", "{\"verify_id\":\"" + r.get("verify_id").getAsString()
                + "\",\"msisdn_verify_code\":\"" + r.get("msisdn_verify_code").getAsString() + "\"}")
                .get("user_id").getAsString();
    }

    private static JsonObject memberWithMailbox(String msisdn) {
        String userId = verifiedUser(msisdn);
        JsonObject m = post("register/mailbox", "{\"user_id\":\"" + userId + "\",\"gender\":\"1\"}");
        m.addProperty("user_id", userId);
        return m;
    }

    private static JsonObject post(String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, JsonObject.class);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
