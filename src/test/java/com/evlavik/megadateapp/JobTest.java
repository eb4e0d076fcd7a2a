package com.evlavik.megadateapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evlavik.stubserver.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part for every job test: one stand-in server for the JVM, the app pointed at it
 * (megadate.api.url, read when api.Client loads), the manifest's content provider created, the
 * permissions granted, and a bounded wait that lets the paused main looper's clock move.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    public static final StubServer SERVER = new StubServer();
    /** This sandbox's server: each Robolectric sandbox (e.g. @GraphicsMode NATIVE) loads its own JobTest. */
    private static final String URL;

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
}
