/*
 * Robolectric tests that drive the real advert activities against SERVER and check both screens
 * and stored preferences. advertiser seeds a member with picture, intro and advert. category opens
 * the adverts through a button in kontaktanzeigenAnhoren, and adverts waits until the pager has an
 * adapter or a dialog shows. page finds an already built advertFragment by its shown index.
 * Together they cover the path from the main menu through the tutorial, playing, reporting and
 * messaging, and the mapping of category buttons to "gender_rubrik". They also cover the extra
 * last page that restarts the screen, error replies, recording a new advert, and how the own
 * category follows gender, sought gender and age.
 */
package com.evlavik.megadateapp;

import static com.evlavik.megadateapp.BrowseTest.answer;
import static com.evlavik.megadateapp.BrowseTest.askReport;
import static com.evlavik.megadateapp.BrowseTest.playable;
import static com.evlavik.megadateapp.BrowseTest.png;
import static com.evlavik.megadateapp.BrowseTest.report;
import static com.evlavik.megadateapp.BrowseTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evlavik.megadateapp.advertActivities.advertActivity;
import com.evlavik.megadateapp.advertActivities.advertFragment;
import com.evlavik.megadateapp.advertActivities.newAdvertActivity;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.menuActivities.kontaktanzeigenAnhoren.kontaktanzeigenAnhoren;
import com.evlavik.megadateapp.tutorial.swipeTutorial;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** J25 contact ads and J26 a new advert. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseAdvertTest extends JobTest {
    /** A member with full details, picture, intro and an advert in the given category. */
    static String[] advertiser(String msisdn, String gender, String nick, String rubrik) throws IOException {
        // The returned array is read by index: [0] is sent as user_id, [1] as mailbox_id, and [2]
        // is what the advert page shows after ": ".
        String[] m = member(msisdn, gender, "nickname", nick, "age", "25", "region", "Hamburg",
                "eye_color", "blau", "hair_color", "rot", "weight", "70", "height", "180");
        // The picture is filled with GREEN, so a test can verify it by a single pixel.
        upload("image/upload", png(BrowseTest.GREEN), "user_id", m[0]);
        upload("intro/upload", ("intro of " + nick).getBytes(), "user_id", m[0]);
        // Intro and advert are plain text bytes, so tests can compare the downloaded files with
        // them. The rubrik puts the advert in that category.
        upload("advert/upload", ("advert of " + nick).getBytes(), "mailbox_id", m[1], "rubrik", rubrik);
        return m;
    }

    /** The adverts screen opened by one of the category buttons. */
    advertActivity category(int button) {
        // A fresh menu each call; started returns the Intent the button click launched.
        kontaktanzeigenAnhoren menu = Robolectric.buildActivity(kontaktanzeigenAnhoren.class).setup().get();
        menu.findViewById(button).performClick();
        return adverts(started(menu, advertActivity.class));
    }

    static advertActivity adverts(Intent intent) {
        advertActivity a = Robolectric.buildActivity(advertActivity.class, intent).setup().get();
        ViewPager pager = a.findViewById(R.id.pagerAdvert);
        // Waits for either outcome: loaded adverts set the adapter, while an error or an empty
        // category raises a dialog.
        waitFor(() -> pager.getAdapter() != null || dialogMessage() != null);
        return a;
    }

    static View page(advertActivity a, int position) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Matched by shown index instead of fragment order, because the pager builds
            // neighbouring pages ahead. Returns null while the wanted page is not built.
            if (f instanceof advertFragment && ((advertFragment) f).getShownIndex() == position) return f.getView();
        }
        return null;
    }

    static String nickname(advertActivity a, int position) {
        return ((TextView) page(a, position).findViewById(R.id.advertNickname)).getText().toString();
    }

    static Path file(String name) {
        return Paths.get(Environment.getExternalStorageDirectory() + "/megachatbox/" + name);
    }

    static byte[] bytes(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            // An absent file reads as empty, so polling callers keep waiting instead of failing.
            return new byte[0];
        }
    }

    @Test
    public void advertsFromTheMainMenuTutorialPlayReportAndWrite() throws IOException {
        BrowseTest.me(prefs(), false);
        String[] tom = advertiser("+491700000201", "1", "Tom", "310");
        mainMenu main = Robolectric.buildActivity(mainMenu.class).setup().get();
        main.findViewById(R.id.kontaktanzeigen_anhoren).performClick();
        kontaktanzeigenAnhoren menu = Robolectric.buildActivity(kontaktanzeigenAnhoren.class,
                started(main, kontaktanzeigenAnhoren.class)).setup().get();
        menu.findViewById(R.id.ess).performClick();
        // The ess button stores category "2" before opening the adverts.
        assertEquals("2", prefs().getString("gender_rubrik", null));
        advertActivity first = Robolectric.buildActivity(advertActivity.class, started(menu, advertActivity.class)).setup().get();
        Intent tutorialIntent = started(first, swipeTutorial.class);
        // The first adverts screen sends the user to the tutorial instead of showing adverts.
        assertEquals("advert", tutorialIntent.getStringExtra("tutorial"));
        swipeTutorial tutorial = Robolectric.buildActivity(swipeTutorial.class, tutorialIntent).setup().get();
        tutorial.findViewById(R.id.tutorialImage).performClick();
        assertTrue(prefs().getBoolean("firstAdvert", false));

        // The tutorial forwarded its extras, so this launch shows the same adverts.
        advertActivity a = adverts(started(tutorial, advertActivity.class));
        View p = page(a, 0);
        // The nickname view prefixes the name, so only the ending is compared.
        assertTrue(nickname(a, 0).endsWith(" Tom"));
        assertTrue(((TextView) p.findViewById(R.id.advertMailbox)).getText().toString().endsWith(": " + tom[2]));
        ImageView image = p.findViewById(R.id.advertImage);
        assertTrue(waitFor(() -> image.getDrawable() != null));
        // Pixel (1,1) being GREEN proves the shown picture is the one advertiser uploaded.
        assertEquals(BrowseTest.GREEN, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));

        playable(file("advert.mp4").toString());
        p.findViewById(R.id.advert).performClick();
        assertTrue(waitFor(() -> p.findViewById(R.id.showPlayingLayout).getVisibility() == View.VISIBLE));
        // Playing the advert first downloads it into megachatbox/advert.mp4 with exactly the
        // uploaded bytes.
        assertArrayEquals("advert of Tom".getBytes(), Files.readAllBytes(file("advert.mp4")));
        playable(file("advertIntro.mp4").toString());
        p.findViewById(R.id.intro).performClick();
        // The intro file appears asynchronously, so its content is polled.
        assertTrue(waitFor(() -> new String(bytes(file("advertIntro.mp4"))).equals("intro of Tom")));
        p.findViewById(R.id.endShowPlaying).performClick();
        // Ending playback hides the bar as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.showPlayingLayout).getVisibility());

        // report returns the reported item; reporting the advert itself sends item_type "2".
        assertEquals("2", report(p.findViewById(R.id.settingsforAdvert), R.string.report_advert).get("item_type").getAsString());

        p.findViewById(R.id.advertMessage).performClick();
        started(a, inChatController.class);
        // The message button stores the target's mailbox id, nickname and a to_inChat of 2 before
        // the chat opens.
        assertEquals(tom[1], prefs().getString("target_mid", null));
        assertEquals("Tom", prefs().getString("target_nickname", null));
        assertEquals(2, prefs().getInt("to_inChat", 0));
    }

    @Test
    public void eachCategoryButtonBrowsesItsAdvertsAndAnEmptyOneLeadsToTheMainMenu() throws IOException {
        BrowseTest.me(prefs(), true);
        // No advert exists yet, so this category shows no_adverts_rubrik, and OK leads to
        // mainMenu.
        advertActivity empty = category(R.id.esi);
        assertEquals(empty.getString(R.string.no_adverts_rubrik), dialogMessage());
        answer(DialogInterface.BUTTON_POSITIVE);
        started(empty, mainMenu.class);

        advertiser("+491700000201", "2", "Eva", "210");
        advertiser("+491700000202", "1", "Tom", "310");
        advertiser("+491700000203", "1", "Udo", "400");
        advertiser("+491700000204", "2", "Ida", "100");
        // Button i stores gender_rubrik i+1 and shows only the advertiser whose rubrik belongs to
        // it; for example, ssi stores "1" and shows Eva.
        int[] buttons = {R.id.ssi, R.id.ess, R.id.esi, R.id.sss};
        String[] shown = {"Eva", "Tom", "Udo", "Ida"};
        for (int i = 0; i < buttons.length; i++) {
            advertActivity a = category(buttons[i]);
            assertEquals(String.valueOf(i + 1), prefs().getString("gender_rubrik", null));
            assertTrue(nickname(a, 0).endsWith(" " + shown[i]));
            // The adapter counts one page more than there are adverts, so here it holds one advert
            // plus the trailing page.
            assertEquals(1, ((ViewPager) a.findViewById(R.id.pagerAdvert)).getAdapter().getCount() - 1);
        }
    }

    @Test
    public void theScreenStartsAfreshOnlyWhenTheUserSwipesPastTheLastAdvert() throws IOException {
        BrowseTest.me(prefs(), true);
        advertiser("+491700000201", "1", "Tom", "310");
        advertiser("+491700000202", "1", "Ben", "320");
        advertActivity a = category(R.id.ess);
        ViewPager pager = a.findViewById(R.id.pagerAdvert);
        // Reaching the last real advert starts nothing; only moving onto the trailing page,
        // position 2, relaunches the screen.
        pager.setCurrentItem(1);
        waitFor(() -> page(a, 2) != null);                                // the extra page is built ahead
        assertTrue(nickname(a, 1).endsWith(" Ben"));
        assertNull(shadowOf(a).getNextStartedActivity());
        pager.setCurrentItem(2);
        started(a, advertActivity.class);
    }

    @Test
    public void playingOnTheSecondAdvertShowsItsOwnPlayingBar() throws IOException {
        BrowseTest.me(prefs(), true);
        advertiser("+491700000201", "1", "Tom", "310");
        advertiser("+491700000202", "1", "Ben", "320");
        View p = page(category(R.id.ess), 1);                             // built ahead: the manager's last fragment
        playable(file("advert.mp4").toString());
        p.findViewById(R.id.advert).performClick();
        assertTrue(waitFor(() -> p.findViewById(R.id.showPlayingLayout).getVisibility() == View.VISIBLE));
    }

    @Test
    public void advertReportsTheIntroAsType3AndThePictureAsType4() throws IOException {
        BrowseTest.me(prefs(), true);
        String[] tom = advertiser("+491700000201", "1", "Tom", "310");
        View p = page(category(R.id.ess), 0);
        // Reporting the intro sends item_type "3". Reporting the picture sends "4" with the
        // advertiser's mailbox id tom[1].
        assertEquals("3", report(p.findViewById(R.id.settingsforAdvert), R.string.report_intro).get("item_type").getAsString());
        com.google.gson.JsonObject image = report(p.findViewById(R.id.settingsforAdvert), R.string.report_image);
        assertEquals("4", image.get("item_type").getAsString());
        assertEquals(tom[1], image.get("item_mailbox_id").getAsString());
    }

    @Test
    public void aReportAnsweredAfterTheUserLeftTheAdvertsShowsNothing() throws IOException {
        BrowseTest.me(prefs(), true);
        advertiser("+491700000201", "1", "Tom", "310");
        // Set directly because this screen is built without the category menu.
        prefs().edit().putString("gender_rubrik", "2").commit();
        ActivityController<advertActivity> screen = Robolectric.buildActivity(advertActivity.class).setup();
        assertTrue(waitFor(() -> page(screen.get(), 0) != null));
        synchronized (SERVER) {                                          // the server answers once the user left
            askReport(page(screen.get(), 0).findViewById(R.id.settingsforAdvert), R.string.report_image);
            screen.pause().stop().destroy();
        }
        // Lets pending callbacks run after the destroy; the report is still recorded exactly once,
        // and the late reply must raise nothing.
        settle();
        assertEquals(1, SERVER.reports().size());
    }

    @Test
    public void advertsAnsweredWithAnErrorLeadToTheMainMenu() throws IOException {
        BrowseTest.me(prefs(), true);
        // An HTTP 500 on browsing is expected to send the user to mainMenu.
        SERVER.answerError("advert/browse", 500);
        started(Robolectric.buildActivity(advertActivity.class).setup().get(), mainMenu.class);
    }

    @Test
    public void listeningToARecordingThatLeftNoFilePlaysNothing() {
        newAdvertActivity a = Robolectric.buildActivity(newAdvertActivity.class).setup().get();
        a.findViewById(R.id.recordMenuAdvert).performClick();
        // Pressing play after a recording that left no file keeps the rerecord_advert prompt.
        a.findViewById(R.id.recordMenuAdvert).performClick();             // the recorder wrote no file
        a.findViewById(R.id.playMenuAdvert).performClick();
        assertEquals(a.getString(R.string.rerecord_advert), text(a, R.id.textViewForRecordMenuAdvert));
    }

    @Test
    public void newAdvertIsRecordedListenedToAndUploadedUnderTheOwnCategory() throws IOException {
        String[] me = BrowseTest.me(prefs(), true);
        mainMenu main = Robolectric.buildActivity(mainMenu.class).setup().get();
        main.findViewById(R.id.kontaktanzeigen_anhoren).performClick();
        kontaktanzeigenAnhoren menu = Robolectric.buildActivity(kontaktanzeigenAnhoren.class,
                started(main, kontaktanzeigenAnhoren.class)).setup().get();
        menu.findViewById(R.id.eke).performClick();
        newAdvertActivity a = Robolectric.buildActivity(newAdvertActivity.class, started(menu, newAdvertActivity.class)).setup().get();
        a.findViewById(R.id.recordMenuAdvert).performClick();
        byte[] recorded = "my own advert".getBytes();
        // The recorder's file lives under megadate, not megachatbox, where downloads go.
        Path path = Paths.get(Environment.getExternalStorageDirectory() + "/megadate/newkontakt.mp4");
        Files.write(path, recorded);                                     // what the microphone took
        a.findViewById(R.id.recordMenuAdvert).performClick();
        // The save button appears only after a recording was stopped with a file present.
        assertEquals(View.VISIBLE, a.findViewById(R.id.saveAdvert).getVisibility());
        playable(path.toString());
        a.findViewById(R.id.playMenuAdvert).performClick();
        a.findViewById(R.id.saveAdvert).performClick();
        started(a, mainMenu.class);
        // The server now lists category 310 for my mailbox (me[1]), and advert 1 in it holds the
        // recorded bytes.
        assertTrue(new String(http("advert/rubrik/" + me[1], null)).contains("\"310\""));
        assertArrayEquals(recorded, http("advert/view/" + me[1] + "/310/1", null));
    }

    @Test
    public void theOwnCategoryFollowsGenderLookedForAndAge() {
        // Each case is gender, sought gender, age and expected category. With "1" and "2", ages
        // 20, 21, 40 and 41 give 300, 310, 320 and 330, so the brackets change between 20 and 21
        // and between 40 and 41.
        String[][] cases = {{"1", "2", "20", "300"}, {"1", "2", "21", "310"}, {"1", "2", "40", "320"}, {"1", "2", "41", "330"},
                {"1", "1", "25", "400"}, {"2", "1", "18", "200"}, {"2", "1", "30", "210"}, {"2", "1", "35", "220"},
                {"2", "1", "60", "230"}, {"2", "2", "25", "100"}};
        for (String[] c : cases) {
            prefs().edit().putString("gender", c[0]).putString("lf_gender", c[1]).putString("age", c[2]).commit();
            Robolectric.buildActivity(newAdvertActivity.class).setup();
            // The joined case, such as "1/2/20/300", names the failing row in the assertion
            // message.
            assertEquals(String.join("/", c), c[3], prefs().getString("rubrik", null));
        }
    }
}
