package com.evlavik.megadateapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evlavik.megadateapp.api.Client;
import com.evlavik.stubserver.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The host's part for every job test: one stand-in server for the JVM, the app pointed at it
 * (megadate.api.url, read when api.Client loads), the manifest's content provider created, the
 * permissions granted, a bounded wait that lets the paused main looper's clock move, a few screen helpers,
 * and calls to the server's own endpoints that make other members (user, member, upload, get, post).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    public static final StubServer SERVER = new StubServer();
    /** This sandbox's server: each Robolectric sandbox (e.g. @GraphicsMode NATIVE) loads its own JobTest. */
    private static final String URL;
    private static final OkHttpClient HTTP = new OkHttpClient();

    static {
        try {
            URL = SERVER.start(0);
            System.setProperty("megadate.api.url", URL);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected Application app;

    @Before
    public void startHost() {
        System.setProperty("megadate.api.url", URL);
        SERVER.reset();
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, "com.evlavik.megadateapp.com.squareup.picasso");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE, Manifest.permission.WAKE_LOCK, Manifest.permission.USE_SIP,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    /** Lets the main looper run until the condition holds (at most ten seconds). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return condition.getAsBoolean();
    }

    /** Lets every call on its way answer, then runs the callbacks its answer posted. */
    protected static void settle() {
        OkHttpClient http = (OkHttpClient) Client.getClient(RuntimeEnvironment.getApplication()).callFactory();
        waitFor(() -> http.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the next activity that the given one starts. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** A finger dragged from the left to the right across the view: a fling to the right. */
    public static void swipeRight(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, w = Math.max(view.getWidth(), 400);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w - 10, y, 0));
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and waits for the activity that opens. */
    protected static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return nextStarted(activity);
    }

    /** Taps the button and waits for a new AlertDialog with the message; no screen opens. */
    protected static void refused(Activity activity, int button, String message) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(button).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog));
        assertEquals(message, dialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The message of the showing dialog, or null. */
    protected static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    // ---------------------------------------------------------------- the stand-in server's endpoints

    /** The server's answer to a GET (body null) or a POST; the test fails unless it is a success. */
    protected static byte[] http(String path, RequestBody body) throws IOException {
        Request.Builder r = new Request.Builder().url(SERVER.baseUrl() + path);
        try (Response response = HTTP.newCall(body == null ? r.build() : r.post(body).build()).execute()) {
            assertTrue(path, response.isSuccessful());
            return response.body().bytes();
        }
    }

    protected static JsonObject get(String path) throws IOException {
        return json(http(path, null));
    }

    protected static JsonObject post(String path, String body) throws IOException {
        return json(http(path, RequestBody.create(MediaType.parse("application/json"), body)));
    }

    /** POSTs a form of text fields (name, value, ...) and one file; the upload must be accepted. */
    protected static void upload(String path, byte[] file, String... fields) throws IOException {
        MultipartBody.Builder b = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < fields.length; i += 2) b.addFormDataPart(fields[i], fields[i + 1]);
        b.addFormDataPart("file", "upload.bin", RequestBody.create(MediaType.parse("application/octet-stream"), file));
        assertEquals(path, "1", json(http(path, b.build())).get("status").getAsString());
    }

    private static JsonObject json(byte[] answer) {
        return new Gson().fromJson(new String(answer, StandardCharsets.UTF_8), JsonObject.class);
    }

    /** A number registered and verified as registerActivity and verifyActivity do it: the user id. */
    protected static String user(String msisdn) throws IOException {
        JsonObject r = post("register", "{\"msisdn\":\"" + msisdn + "\"}");
        return post("register/verify", "{\"verify_id\":\"" + r.get("verify_id").getAsString()
                + "\",\"msisdn_verify_code\":\"" + SERVER.lastCode(msisdn) + "\"}")
                .get("user_id").getAsString();
    }

    /** A user with a mailbox of that gender and the params (name, value, ...), sent only if given:
     *  {user id, mailbox id, mailbox number}. */
    protected static String[] member(String msisdn, String gender, String... params) throws IOException {
        String user = user(msisdn);
        JsonObject box = post("register/mailbox", "{\"user_id\":\"" + user + "\",\"gender\":\"" + gender + "\"}");
        if (params.length > 0) {
            JsonObject p = new JsonObject();
            for (int i = 0; i < params.length; i += 2) p.addProperty(params[i], params[i + 1]);
            post("register/setparams", "{\"user_id\":\"" + user + "\",\"params\":" + p + "}");
        }
        return new String[]{user, box.get("mailbox_id").getAsString(), box.get("mailbox").getAsString()};
    }
}
