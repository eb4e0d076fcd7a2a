/*
 * Robolectric tests that drive the member carousel (karussellActivity) and the older swipe screen
 * against the server behind SERVER, post and upload. Every test first writes the own account into
 * the shared prefs with me; most then create female members, each with a one-colour picture and an
 * intro, and build the screens from the intents the previous screen started. A card's member is
 * identified by colour: png paints the picture in one colour and picture reads a pixel back from
 * the card's ImageView. Network answers arrive asynchronously, so each step that needs one is
 * followed by waitFor before asserting, and dialogs are read through ShadowDialog.
 */
package com.evlavik.megadateapp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.menuActivities.searchActivity.menuSearchActivity;
import com.evlavik.megadateapp.swipeActivities.swipeActivity;
import com.evlavik.megadateapp.swipeActivities.swipeFragment;
import com.evlavik.megadateapp.tutorial.swipeTutorial;
import com.google.gson.JsonObject;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

/** J24 carousel; the members are made through the stand-in server's endpoints. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest extends JobTest {
    /**
     * ARGB values with full alpha, because a decoded bitmap's getPixel returns the alpha byte too:
     * a card painted RED reads back exactly 0xFFFF0000.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;
    /**
     * Equal to what woman uploads as the intro for the nickname "Bea", so the first test can
     * compare the downloaded intro file with it; changing woman's intro text breaks that
     * comparison.
     */
    static final byte[] INTRO = "intro of Bea".getBytes();

    /**
     * Builds an 8x8 PNG in a single colour; picture samples pixel (1,1), which lies inside an
     * image of this size.
     */
    static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A woman (what the default filter looks for) with her picture and intro uploaded. */
    static String[] woman(String msisdn, String nick, int colour) throws IOException {
        // Gender "2" is the value me stores as lf_gender, so the default search finds these
        // members; the returned array starts with the user id, which both uploads are keyed by.
        String[] w = member(msisdn, "2", "nickname", nick, "age", "25", "region", "Berlin", "hair_color", "blond");
        upload("image/upload", png(colour), "user_id", w[0]);
        upload("intro/upload", ("intro of " + nick).getBytes(), "user_id", w[0]);
        return w;
    }

    /** The own account, in the prefs as registration writes them. */
    static String[] me(SharedPreferences prefs, boolean tutorialSeen) throws IOException {
        // The own account has gender "1", so it is not one of the women the default filter
        // returns.
        String[] me = member("+491700000100", "1", "nickname", "Max", "age", "25");
        // commit writes synchronously, so the activity built right after already reads these keys;
        // with tutorialSeen false, firstKarussell stays false and the carousel starts
        // swipeTutorial first, as the first test shows.
        prefs.edit().putString("userID", me[0]).putString("mailbox_id", me[1]).putString("gender", "1")
                .putString("lf_gender", "2").putString("age", "25")
                .putBoolean("firstKarussell", tutorialSeen).putBoolean("firstAdvert", tutorialSeen).commit();
        return me;
    }

    /** Waits for an activity of the given class among those the activity starts. */
    static Intent started(Activity activity, Class<?> wanted) {
        // A one-element array lets the lambda hand the intent back out.
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            // Each poll drains every started intent, so intents of other classes are consumed and
            // lost, and if several match, the last one wins.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(wanted.getName())) hit[0] = i;
            }
            return hit[0] != null;
        });
        assertNotNull(wanted.getSimpleName() + " not started", hit[0]);
        return hit[0];
    }

    /**
     * Sends down near the right edge, a move to the middle and up near the left edge within 40 ms;
     * the width is at least 400, so a view that has not been laid out yet (width 0) still gets a
     * travel of 390 pixels: down at x=390, move to 200, up at 10.
     */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, w = Math.max(view.getWidth(), 400);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** The colour of a card's picture: 0 the top card, 1 the one behind; 0 when it has none. */
    static int picture(karussellActivity a, int card) {
        SwipePlaceHolderView v = a.findViewById(R.id.swipeView);
        // The swipe view stacks the top card as its last child, so card 0 maps to index
        // childCount-1; with three children, card 1 is child 1.
        Drawable d = ((ImageView) v.getChildAt(v.getChildCount() - 1 - card).findViewById(R.id.profileImageView)).getDrawable();
        // A placeholder or an empty ImageView reads as 0, which matches none of the three test
        // colours.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(1, 1) : 0;
    }

    /**
     * Presses a button of the latest dialog; it must be an androidx AlertDialog, or the cast
     * fails.
     */
    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; it returns what
     * performClick returns, so a match without a click listener gives false and the search goes on
     * with the following siblings.
     */
    static boolean click(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the screen's options sheet, picks an entry and says yes. */
    static void askReport(View options, int entry) {
        // The options sheet is a dialog that is not an AlertDialog; waiting until it shows tells
        // it apart from the confirmation AlertDialog that the picked entry opens next.
        options.performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof AlertDialog)));
        // The entry is found by its visible string, so this depends on the device locale matching
        // the resource the screen uses.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), options.getContext().getString(entry)));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(getMainLooper()).idle();                                  // the button's handler sends the report
    }

    /** askReport, then the success message; returns the report sent. */
    static JsonObject report(View options, int entry) {
        // The count taken before the report makes the new report the one at index before in the
        // server's list.
        Context a = options.getContext();
        int before = SERVER.reports().size();
        askReport(options, entry);
        // The success message only appears once the server has answered, so the report count is
        // read after it.
        assertTrue(waitFor(() -> a.getString(R.string.erfolgreich).equals(dialogMessage())));
        List<JsonObject> reports = SERVER.reports();
        assertEquals(before + 1, reports.size());
        return reports.get(before);
    }

    /**
     * Registers media info for that path with a 1000 ms duration and no preparation delay; without
     * an entry ShadowMediaPlayer rejects the data source, so this must run before the intro button
     * is tapped.
     */
    static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Moves the member to region 42xxx and searches it from the Suche screen; returns the carousel it opens. */
    static Intent searchRegion42(String[] member) throws IOException {
        // Only this member is moved into the region, so the search below finds just her.
        post("register/setparams", "{\"user_id\":\"" + member[0] + "\",\"params\":{\"region\":\"42xxx\"}}");
        // setup runs the whole lifecycle through resume, so the spinner and button are ready to
        // use.
        menuSearchActivity search = Robolectric.buildActivity(menuSearchActivity.class).setup().get();
        ((Spinner) search.findViewById(R.id.ort)).setSelection(43);      // 42xxx
        search.findViewById(R.id.set_browse).performClick();
        // Returns the intent rather than an activity, so the caller decides whether to build the
        // tutorial or the carousel from it.
        return started(search, karussellActivity.class);
    }

    /**
     * Waits until either a nickname is shown or a dialog carries a message, so callers can assert
     * the first member or an error or no-users dialog alike.
     */
    karussellActivity carousel(Intent intent) {
        karussellActivity a = Robolectric.buildActivity(karussellActivity.class, intent).setup().get();
        waitFor(() -> !text(a, R.id.karussellNickname).isEmpty() || dialogMessage() != null);
        return a;
    }

    @Test
    public void carouselFromTheMainMenuTutorialSwipeIntroReportAndWrite() throws IOException {
        // With the tutorial not yet seen, the first carousel only starts swipeTutorial with the
        // extra "karussell".
        me(prefs(), false);
        woman("+491700000101", "Anna", RED);
        String[] bea = woman("+491700000102", "Bea", BLUE);
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        menu.findViewById(R.id.Karussel).performClick();
        karussellActivity first = Robolectric.buildActivity(karussellActivity.class, started(menu, karussellActivity.class)).setup().get();
        Intent tutorialIntent = started(first, swipeTutorial.class);
        assertEquals("karussell", tutorialIntent.getStringExtra("tutorial"));
        swipeTutorial tutorial = Robolectric.buildActivity(swipeTutorial.class, tutorialIntent).setup().get();
        // Tapping the tutorial image marks the tutorial as seen and starts the carousel again,
        // which then loads the members.
        tutorial.findViewById(R.id.tutorialImage).performClick();
        assertTrue(prefs().getBoolean("firstKarussell", false));

        karussellActivity a = carousel(started(tutorial, karussellActivity.class));
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Anna"));
        assertTrue(text(a, R.id.karussellAge).endsWith(" 25"));
        assertTrue(waitFor(() -> picture(a, 0) == RED));
        swipeLeft(a.findViewById(R.id.swipeView));
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Bea"));
        // The mailbox label shows bea[2], the member's number, while the reports and the
        // conversation use bea[1].
        assertEquals(a.getString(R.string.mailboxnummer) + ": " + bea[2], text(a, R.id.karussellMailbox));
        assertTrue(waitFor(() -> picture(a, 0) == BLUE));

        // The intro is downloaded to this file on external storage before it plays; its bytes must
        // equal the uploaded intro.
        String intro = Environment.getExternalStorageDirectory() + "/megachatbox/swipeIntro.mp4";
        playable(intro);
        a.findViewById(R.id.introKarussel).performClick();
        View bar = a.findViewById(R.id.showPlayingLayout);
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
        assertArrayEquals(INTRO, Files.readAllBytes(Paths.get(intro)));
        a.findViewById(R.id.playing_view).performClick();
        assertEquals(2, a.findViewById(R.id.playing_view).getTag());
        a.findViewById(R.id.endShowPlaying).performClick();
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // After the swipe, the report refers to the member now shown, not to the first one.
        JsonObject report = report(a.findViewById(R.id.settings), R.string.report_image);
        assertEquals(bea[1], report.get("item_mailbox_id").getAsString());

        // The write button stores the shown member's mailbox id and to_inChat in the prefs before
        // starting the conversation.
        a.findViewById(R.id.messageKarussel).performClick();
        started(a, inChatController.class);
        assertEquals(bea[1], prefs().getString("target_mid", null));
        assertEquals(3, prefs().getInt("to_inChat", 0));
    }

    @Test
    public void swipesPageOnAndBackAndKeepTheShownMemberWhenTheNextPageArrives() throws IOException {
        me(prefs(), true);
        String[] anna = woman("+491700000101", "Anna", RED);
        woman("+491700000102", "Bea", BLUE);
        woman("+491700000103", "Cleo", GREEN);
        karussellActivity a = carousel(new Intent(app, karussellActivity.class));
        SwipePlaceHolderView view = a.findViewById(R.id.swipeView);
        // The first page holds all three members, one card each.
        assertEquals(3, view.getAllResolvers().size());
        swipeLeft(view);
        // After one swipe two cards remain and the next page of three is appended: 3 - 1 + 3 = 5.
        assertTrue(waitFor(() -> view.getAllResolvers().size() == 5));   // the next page is appended
        assertEquals(1, a.currentUserPosition);
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Bea"));
        assertTrue(waitFor(() -> picture(a, 0) == BLUE));
        // The card behind the top one has no picture yet, so it reads 0.
        assertEquals(0, picture(a, 1));
        swipeLeft(view);
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Cleo"));
        assertTrue(waitFor(() -> picture(a, 0) == GREEN));
        swipeLeft(view);                                                  // into the appended page
        // currentUserPosition counts across pages: the third swipe lands on position 3, the first
        // member of the appended page, which is the first woman again.
        assertEquals(3, a.currentUserPosition);
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Anna"));
        assertTrue(waitFor(() -> picture(a, 0) == RED));
        assertEquals(anna[1], a.getTarget_mid());
        swipeRight(view);                                                 // a swipe in steps back
        assertEquals(2, a.currentUserPosition);
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Cleo"));
        assertTrue(waitFor(() -> picture(a, 0) == GREEN));
    }

    @Test
    public void swipingPastTheOnlyMemberShowsTheNextPageOnTheTopCard() throws IOException {
        me(prefs(), true);
        woman("+491700000101", "Anna", RED);
        karussellActivity a = carousel(new Intent(app, karussellActivity.class));
        SwipePlaceHolderView view = a.findViewById(R.id.swipeView);
        swipeLeft(view);
        // The next page holds the same single member again, so one card remains and it shows her
        // picture.
        assertTrue(waitFor(() -> view.getAllResolvers().size() == 1 && picture(a, 0) == RED));
        assertEquals(1, a.currentUserPosition);
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Anna"));
    }

    @Test
    public void swipesWhileTheNextPageIsOnItsWayAskForItOnce() throws IOException {
        me(prefs(), true);
        woman("+491700000101", "Anna", RED);
        woman("+491700000102", "Bea", BLUE);
        woman("+491700000103", "Cleo", GREEN);
        karussellActivity a = carousel(new Intent(app, karussellActivity.class));
        SwipePlaceHolderView view = a.findViewById(R.id.swipeView);
        swipeLeft(view);
        swipeLeft(view);                                                  // the next page is still on its way
        // loaded_user counts members loaded over all pages: 3 from the first page plus 3 from the
        // next gives 6.
        assertTrue(waitFor(() -> a.loaded_user >= 6));
        settle();
        // Still 6 after settle, so the second swipe asked for no further page; 6 loaded minus 2
        // swiped leaves 4 cards.
        assertEquals(6, a.loaded_user);
        assertEquals(4, view.getAllResolvers().size());
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Cleo"));
    }

    @Test
    public void aSearchThatFailsShowsTheErrorDialog() throws IOException {
        me(prefs(), true);
        // Status 0 makes the server give no answer at all; 500 sends an HTTP error; both must lead
        // to the same dialog.
        for (int status : new int[]{0, 500}) {                            // no answer, an HTTP error
            SERVER.answerError("mailbox/browse", status);
            karussellActivity a = carousel(new Intent(app, karussellActivity.class));
            assertEquals(a.getString(R.string.error_message), dialogMessage());
            answer(DialogInterface.BUTTON_POSITIVE);
            // The swipe screen's own search must show the same error dialog as the carousel.
            Robolectric.buildActivity(swipeActivity.class).setup();
            assertTrue(waitFor(() -> a.getString(R.string.error_message).equals(dialogMessage())));
            answer(DialogInterface.BUTTON_POSITIVE);
        }
    }

    @Test
    public void swipePagesStartAfreshOnlyPastTheLastMemberAndAReportAnsweredAfterLeavingShowsNothing() throws IOException {
        me(prefs(), true);
        woman("+491700000101", "Anna", RED);
        ActivityController<swipeActivity> screen = Robolectric.buildActivity(swipeActivity.class).setup();
        swipeActivity a = screen.get();
        // The swipe screen builds the extra page ahead, so two fragments exist while only one
        // member is found, and no other screen is started yet.
        assertTrue(waitFor(() -> a.getSupportFragmentManager().getFragments().size() == 2));   // the extra page is built ahead
        assertNull(shadowOf(a).getNextStartedActivity());
        Fragment anna = a.getSupportFragmentManager().getFragments().get(0);
        assertEquals(0, ((swipeFragment) anna).getShownIndex());
        // Holding the server's monitor delays its answer until this block ends, after the screen
        // has moved to the extra page, started a fresh swipeActivity and been destroyed.
        synchronized (SERVER) {                                          // the server answers once the user left
            askReport(anna.getView().findViewById(R.id.settings), R.string.report_image);
            ((ViewPager) a.findViewById(R.id.pagerKarussell)).setCurrentItem(1);
            started(a, swipeActivity.class);
            screen.pause().stop().destroy();
        }
        settle();
        // The report still reaches the server once, even though the screen that sent it is gone.
        assertEquals(1, SERVER.reports().size());
    }

    @Test
    public void aFirstTimeSearchKeepsItsResultThroughTheTutorialAndSwipingItFindsNoMore() throws IOException {
        me(prefs(), false);
        woman("+491700000101", "Anna", RED);
        String[] bea = woman("+491700000102", "Bea", BLUE);
        // The search result goes through the tutorial: the first carousel finishes once it has
        // started swipeTutorial, and the carousel the tutorial starts still shows only the
        // searched member.
        karussellActivity first = Robolectric.buildActivity(karussellActivity.class, searchRegion42(bea)).setup().get();
        swipeTutorial tutorial = Robolectric.buildActivity(swipeTutorial.class, started(first, swipeTutorial.class)).setup().get();
        assertTrue(first.isFinishing());
        tutorial.findViewById(R.id.tutorialImage).performClick();
        assertTrue(tutorial.isFinishing());
        karussellActivity a = carousel(started(tutorial, karussellActivity.class));
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Bea"));
        assertEquals(1, ((SwipePlaceHolderView) a.findViewById(R.id.swipeView)).getAllResolvers().size());

        swipeLeft(a.findViewById(R.id.swipeView));                        // the results' next page is empty
        // Past the single result, the next page is empty, so the carousel shows no_user_found and
        // its button leads to the main menu.
        assertTrue(waitFor(() -> a.getString(R.string.no_user_found).equals(dialogMessage())));
        answer(DialogInterface.BUTTON_POSITIVE);
        started(a, mainMenu.class);
    }

    @Test
    public void writingWhileASwipeWaitsForTheNextPageShowsTheScreensDialogAndTheSearchGoesOn() throws IOException {
        me(prefs(), true);
        String[] bea = woman("+491700000102", "Bea", BLUE);
        karussellActivity a = carousel(searchRegion42(bea));
        swipeLeft(a.findViewById(R.id.swipeView));                        // the next page is on its way
        // Tapping write while the page request is pending shows error_search and starts no
        // conversation; the pending search then finishes with no_user_found.
        a.findViewById(R.id.messageKarussel).performClick();
        assertEquals(a.getString(R.string.error_search), dialogMessage());
        assertNull(shadowOf(a).getNextStartedActivity());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitFor(() -> a.getString(R.string.no_user_found).equals(dialogMessage())));
        answer(DialogInterface.BUTTON_POSITIVE);
        started(a, mainMenu.class);
    }

    @Test
    public void eachMemberShownUsesOneOfAFreeMembersDailyProfilesAndAtZeroTheMenuOffersPremium() throws IOException {
        me(prefs(), true);
        woman("+491700000101", "Anna", RED);
        woman("+491700000102", "Bea", BLUE);
        woman("+491700000103", "Cleo", GREEN);
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        // The main menu stores abo_type "0", a free member, before the carousel is opened.
        assertTrue(waitFor(() -> "0".equals(prefs().getString("abo_type", null))));
        menu.findViewById(R.id.Karussel).performClick();
        karussellActivity a = carousel(started(menu, karussellActivity.class));
        SwipePlaceHolderView view = a.findViewById(R.id.swipeView);
        swipeLeft(view);
        swipeLeft(view);
        // Two swipes show two more members, and the stored counter reads 48.
        assertEquals(48, prefs().getInt("counter", 0));
        assertTrue(waitFor(() -> view.getAllResolvers().size() > 3));     // the next page is there
        prefs().edit().putString("abo_type", "1").putInt("counter", 1).commit();
        // The counter is set to 1 so that the next free swipe uses the day's last profile.
        swipeLeft(view);                                                  // paying: not counted
        assertEquals(50, prefs().getInt("counter", 0));
        prefs().edit().putString("abo_type", "0").putInt("counter", 1).commit();
        swipeLeft(view);                                                  // the day's last profile
        // At 0 the carousel returns to the main menu, and a new main menu refuses to open the
        // carousel with error_profiles.
        assertEquals(0, prefs().getInt("counter", -1));
        started(a, mainMenu.class);
        mainMenu back = Robolectric.buildActivity(mainMenu.class).setup().get();
        back.findViewById(R.id.Karussel).performClick();
        assertEquals(back.getString(R.string.error_profiles), dialogMessage());
    }

    @Test
    public void membersComeFromTheSearchResultsOrFromTheCacheAfterTheConversation() throws IOException {
        me(prefs(), true);
        woman("+491700000101", "Anna", RED);
        woman("+491700000102", "Bea", BLUE);
        // The stored search gender matches none of the women, yet the search screen's request
        // still yields both members.
        prefs().edit().putString("SearchSettings_gender", "1").commit();  // the saved filter finds no one
        menuSearchActivity search = Robolectric.buildActivity(menuSearchActivity.class).setup().get();
        search.findViewById(R.id.set_browse).performClick();
        karussellActivity a = carousel(started(search, karussellActivity.class));
        assertTrue(text(a, R.id.karussellNickname).endsWith(" Anna"));
        assertEquals(2, ((SwipePlaceHolderView) a.findViewById(R.id.swipeView)).getAllResolvers().size());

        prefs().edit().remove("SearchSettings_gender").commit();
        // A carousel opened with the default filter leaves its members in the prefs for the return
        // from a conversation.
        carousel(new Intent(app, karussellActivity.class));               // caches the filter's members
        prefs().edit().putBoolean("from_inChat", true).commit();          // as the conversation leaves it
        karussellActivity back = carousel(new Intent(app, karussellActivity.class));
        // The carousel clears from_inChat once it has read it and takes its members from that
        // stored list.
        assertFalse(prefs().getBoolean("from_inChat", true));
        assertTrue(text(back, R.id.karussellNickname).endsWith(" Anna"));
        assertTrue(waitFor(() -> picture(back, 0) == RED));
        // The card behind the top one has no picture yet, so it reads 0.
        assertEquals(0, picture(back, 1));
        swipeLeft(back.findViewById(R.id.swipeView));
        assertTrue(text(back, R.id.karussellNickname).endsWith(" Bea"));
        assertTrue(waitFor(() -> picture(back, 0) == BLUE));
    }

    @Test
    public void noUsersFoundLeadsToTheMainMenuFromTheFilterAndFromAnEmptyCache() throws IOException {
        me(prefs(), true);
        karussellActivity a = carousel(new Intent(app, karussellActivity.class));
        // With no members at all, the default filter shows no_user_found and its button leads to
        // the main menu.
        assertEquals(a.getString(R.string.no_user_found), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        started(a, mainMenu.class);

        // Coming back from a conversation without the stored member list also shows no_user_found.
        prefs().edit().putBoolean("from_inChat", true).remove("Karussell_user").commit();
        karussellActivity b = carousel(new Intent(app, karussellActivity.class));
        assertEquals(b.getString(R.string.no_user_found), dialogMessage());
    }

    @Test
    public void carouselReportsTheIntroAsType3AndThePictureAsType4() throws IOException {
        String[] me = me(prefs(), true);
        String[] anna = woman("+491700000101", "Anna", RED);
        karussellActivity a = carousel(new Intent(app, karussellActivity.class));
        // The intro entry sends item_type "3" with the reporter's and the shown member's mailbox
        // ids; the picture entry sends "4".
        JsonObject intro = report(a.findViewById(R.id.settings), R.string.report_intro);
        assertEquals("3", intro.get("item_type").getAsString());
        assertEquals(me[1], intro.get("reporter_mailbox_id").getAsString());
        assertEquals(anna[1], intro.get("item_mailbox_id").getAsString());
        assertEquals("4", report(a.findViewById(R.id.settings), R.string.report_image).get("item_type").getAsString());
    }
}
