/*
 * Exercises the chat screens end to end: the chat list, a conversation, a member's profile, the
 * push service and where back leads from a conversation. Before each test two members are created,
 * the second gets a picture, an intro and an advert, and sends one text to the first, who is then
 * stored in the prefs as the current user. Each test builds activities with Robolectric, clicks
 * their views and checks the next started intent, the shared prefs, dialog messages and the files
 * that playback writes to external storage. The helpers openChat, row and option carry the shared
 * steps: openChat writes the prefs a conversation reads, row waits for a bound list row, and
 * option walks the options sheet and its dialogs.
 */
package com.evlavik.megadateapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evlavik.megadateapp.advertActivities.advertActivity;
import com.evlavik.megadateapp.chatActivities.chatController;
import com.evlavik.megadateapp.chatProfilActivity.chatProfilActivity;
import com.evlavik.megadateapp.firebase.MyFirebaseMessagingService;
import com.evlavik.megadateapp.firebase.MyNotificationManager;
import com.evlavik.megadateapp.inChatActivities.customInChatViewAdapter;
import com.evlavik.megadateapp.inChatActivities.inChatController;
import com.evlavik.megadateapp.inChatActivities.inChatItem;
import com.evlavik.megadateapp.karussellActivity.karussellActivity;
import com.evlavik.megadateapp.menuActivities.searchActivity.menuSearchActivity;
import com.evlavik.megadateapp.sipActivities.SipMain;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** J27 chat list, J28 conversation, J29 member profile, J30 push; where back returns from a chat. */
public class ChatTest extends JobTest {
    /**
     * Three different payloads, so each file read back after playback can be matched to the one
     * upload it came from.
     */
    private static final byte[] INTRO = {1, 2, 3}, ADVERT = {4, 5, 6}, VOICE = {7, 8, 9};
    /**
     * Both arrays are rebuilt before every test, so no test sees another test's members; index 1
     * is the value used for chats, mails and target_mid throughout.
     */
    private String[] me, her; // user id, mailbox id, number

    @Before
    public void twoMembersWithAChat() throws Exception {
        // The static instance is set to null by reflection so that the one made during an earlier
        // test is not kept for this one.
        Field single = MyNotificationManager.class.getDeclaredField("mInstance");
        single.setAccessible(true);
        single.set(null, null);
        // Both members are created with the same details apart from the nickname, so the nickname
        // is what tells them apart in the assertions.
        me = member("+491700000101", "2", details("Anna"));
        her = member("+491700000102", "2", details("Berta"));
        // The picture is keyed by the user id, while the intro and the advert below are keyed by
        // the mailbox id.
        upload("image/upload", Files.readAllBytes(Paths.get("src/main/res/drawable/avatar_2.png")), "user_id", her[0]);
        upload("intro/upload", INTRO, "user_id", her[1]);
        upload("advert/upload", ADVERT, "mailbox_id", her[1], "rubrik", "310");
        // A single incoming text, so the list starts with exactly one chat and the conversation
        // with exactly one row.
        send(her, me, "Hallo Anna");
        // commit writes synchronously, so the values are in place before any activity built
        // afterwards reads them.
        prefs().edit().putString("userID", me[0]).putString("mailbox_id", me[1]).commit();
    }

    @Test
    public void chatListShowsTheContactWithPictureOpensTheChatAndSearch() {
        // The list is reached from the main menu's mailbox button, and the started intent is then
        // used to build it.
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        menu.findViewById(R.id.mailbox_nachrichten).performClick();
        chatController list = Robolectric.buildActivity(chatController.class, nextStarted(menu)).setup().get();
        // Waits until the list holds exactly one chat and its first row is bound.
        View row = row(list.findViewById(R.id.chats), 0, 1);
        assertEquals("Berta", ((TextView) row.findViewById(R.id.nickname)).getText().toString());
        // The contact picture arrives asynchronously, so it is polled rather than checked once.
        assertTrue(waitFor(() -> hasPicture(row.findViewById(R.id.contactImage))));

        row.performClick();
        assertEquals(inChatController.class.getName(), nextStarted(list).getComponent().getClassName());
        // Opening a chat from the list leaves the other member's mailbox id and the value 1 for
        // to_inChat, the value openChat documents for the list.
        assertEquals(her[1], prefs().getString("target_mid", null));
        assertEquals(1, prefs().getInt("to_inChat", 0));
        list.findViewById(R.id.btnSearch).performClick();
        assertEquals(menuSearchActivity.class.getName(), nextStarted(list).getComponent().getClassName());
    }

    @Test
    public void conversationSendsTextAndVoiceMailPlaysItCallsAndOpensTheProfile() throws Exception {
        inChatController chat = openChat(1).get();
        RecyclerView mails = chat.findViewById(R.id.inChatRecycler);
        // Received texts are read from textDatas, while sent ones further down are read from
        // textData.
        assertEquals("Hallo Anna", ((TextView) row(mails, 0, 1).findViewById(R.id.textDatas)).getText().toString());
        assertTrue(waitFor(() -> "Berta".equals(((TextView) chat.findViewById(R.id.chatNickname)).getText().toString())));
        assertEquals(11, prefs().getInt("callScreen", 0));

        chat.findViewById(R.id.sendMessage).performClick();
        // With an empty message box a dialog appears instead of a send; dialogText reads it and
        // presses OK so the next click is not blocked.
        assertEquals(chat.getString(R.string.inchat_empty_message), dialogText());
        ((EditText) chat.findViewById(R.id.messageText)).setText("Hallo Berta");
        chat.findViewById(R.id.sendMessage).performClick();
        // After the send the list must grow to two rows, the new one at position 1.
        assertEquals("Hallo Berta", ((TextView) row(mails, 1, 2).findViewById(R.id.textData)).getText().toString());

        chat.findViewById(R.id.recordMessage).performClick();
        // The two clicks bracket a recording; the bytes written between them at this path are what
        // the second click sends, so they can be compared after playback.
        Files.write(new File(Environment.getExternalStorageDirectory(), "megadate/newmail.mp4").toPath(), VOICE);
        chat.findViewById(R.id.recordMessage).performClick();
        Button play = row(mails, 2, 3).findViewById(R.id.play_messages);
        assertEquals(View.VISIBLE, play.getVisibility());
        File played = new File(Environment.getExternalStorageDirectory(), "megachatbox/lastMail.mp4");
        // ShadowMediaPlayer needs media info registered for a data source before a player prepares
        // it; here a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        // Playback first saves the mail to lastMail.mp4, so waiting for that file and comparing
        // its bytes shows the voice mail came back unchanged.
        assertTrue(waitFor(played::exists));
        assertArrayEquals(VOICE, Files.readAllBytes(played.toPath()));

        chat.findViewById(R.id.chatCall).performClick();
        Intent call = nextStarted(chat);
        assertEquals(SipMain.class.getName(), call.getComponent().getClassName());
        assertEquals("Berta", call.getStringExtra("callname"));
        // The call button starts SipMain with the nickname as callname and also sets the call
        // flag.
        assertTrue(prefs().getBoolean("call", false));
        chat.findViewById(R.id.chatProfil).performClick();
        assertEquals(chatProfilActivity.class.getName(), nextStarted(chat).getComponent().getClassName());
    }

    @Test
    public void optionsDeleteTheChatAndBlockTheMember() throws Exception {
        inChatController chat = openChat(1).get();
        // Waits for the existing row so the options act on a fully loaded chat.
        row(chat.findViewById(R.id.inChatRecycler), 0, 1);
        option(chat, R.string.inchat_delete, R.string.inchat_deleted);
        assertEquals(chatController.class.getName(), nextStarted(chat).getComponent().getClassName());
        // After deleting, the server reports no chat between the two mailbox ids.
        assertEquals("0", new String(http("chat/exists/" + me[1] + "/" + her[1], null)));

        chat = openChat(1).get(); // no chat yet: the first text starts one
        ((EditText) chat.findViewById(R.id.messageText)).setText("Neu");
        chat.findViewById(R.id.sendMessage).performClick();
        assertEquals("Neu", ((TextView) row(chat.findViewById(R.id.inChatRecycler), 0, 1).findViewById(R.id.textData)).getText().toString());
        // Blocking is done in a chat that the previous send has just started again.
        option(chat, R.string.inchat_block, R.string.inchat_blocked);
        // Once blocked, a text from the other member is answered with status "0".
        assertEquals("0", send(her, me, "Hallo?").get("status").getAsString());
    }

    @Test
    public void memberProfileShowsDetailsPictureAndPlaysIntroAndAdvert() throws Exception {
        // The profile shows whichever member target_mid names.
        prefs().edit().putString("target_mid", her[1]).commit();
        chatProfilActivity profile = Robolectric.buildActivity(chatProfilActivity.class).setup().get();
        TextView name = profile.findViewById(R.id.profilNickname), eye = profile.findViewById(R.id.profilEye);
        assertTrue(waitFor(() -> name.getText().toString().endsWith("Berta")));
        // The eye line is the label string followed by the eye_color value from details.
        assertEquals(profile.getString(R.string.eyecolour) + " blau", eye.getText().toString());
        ImageView picture = profile.findViewById(R.id.imageView2);
        assertTrue(waitFor(() -> hasPicture(picture)));

        // Each button saves its media under the given name in megachatbox and then plays it.
        assertPlays(profile, R.id.introProfil, "swipeIntro.mp4", INTRO);
        assertPlays(profile, R.id.advertProfil, "advert.mp4", ADVERT);

        // This member gets only an age among its details; the nickname view then ends with that
        // age and the age view is hidden.
        String[] skipped = member("+491700000103", "2", "age", "40");
        prefs().edit().putString("target_mid", skipped[1]).commit();
        profile = Robolectric.buildActivity(chatProfilActivity.class).setup().get();
        TextView first = profile.findViewById(R.id.profilNickname);
        assertTrue(waitFor(() -> first.getText().toString().endsWith("40")));
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.profilAge).getVisibility());
    }

    @Test
    public void memberProfileShowsTheErrorWhenTheServerAnswersWithAnHttpError() {
        prefs().edit().putString("target_mid", her[1]).commit();
        // The advert/rubrik request fails with status 500, yet the profile still loads its
        // details; only the advert button runs into the error.
        SERVER.answerError("advert/rubrik", 500);
        chatProfilActivity profile = Robolectric.buildActivity(chatProfilActivity.class).setup().get();
        assertTrue(waitFor(() -> text(profile, R.id.profilNickname).endsWith("Berta")));
        profile.findViewById(R.id.advertProfil).performClick();
        // The dialog appears asynchronously, so its message is polled before it is read and
        // dismissed.
        assertTrue(waitFor(() -> dialogMessage() != null));
        assertEquals(profile.getString(R.string.error_message), dialogText());
        SERVER.answerError("mailbox/users", 500);
        // A second profile is opened after the users request fails; its dialog is found as the
        // latest one, and the first profile is only used to resolve the expected string.
        Robolectric.buildActivity(chatProfilActivity.class).setup();
        assertTrue(waitFor(() -> dialogMessage() != null));
        assertEquals(profile.getString(R.string.error_message), dialogText());
    }

    @Test
    public void pushShowsANotificationThatOpensTheChatAndRefreshesAnOpenChat() throws Exception {
        // The chat list is running when the first push arrives.
        Robolectric.buildActivity(chatController.class).setup();
        Notification n = push("Berta", "Neue Nachricht");
        assertEquals("Berta", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Neue Nachricht", n.extras.getString(Notification.EXTRA_TEXT));
        // With no conversation open, the notification's content intent leads to the chat list.
        assertEquals(chatController.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        ActivityController<inChatController> open = openChat(1);
        RecyclerView mails = open.get().findViewById(R.id.inChatRecycler);
        row(mails, 0, 1);
        // The text is sent before the push so that the refreshed conversation can already load it.
        send(her, me, "Bist du da?");
        n = push("Berta", "Bist du da?");
        // The push adds the new text to the open conversation's list without reopening it.
        assertEquals("Bist du da?", ((TextView) row(mails, 1, 2).findViewById(R.id.textDatas)).getText().toString());
        // Sending the content intent now starts the conversation itself, since a chat is active.
        n.contentIntent.send();
        assertEquals(inChatController.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        open.pause();
        // Pausing the conversation clears activeChat.
        assertEquals(false, prefs().getBoolean("activeChat", true));
    }

    @Test
    public void pushWithoutNotificationIsIgnoredAndAChatFlagLeftBehindBreaksNothing() throws Exception {
        Robolectric.buildActivity(chatController.class).setup();
        Bundle data = new Bundle();
        data.putString("chat", "1");
        // A message with data but without notification keys must not post notification 1.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1));
        prefs().edit().putBoolean("activeChat", true).commit(); // as a chat that never paused leaves it
        assertEquals("Hallo", push("Berta", "Hallo").extras.getString(Notification.EXTRA_TEXT));

        RecyclerView mails = openChat(1).get().findViewById(R.id.inChatRecycler);
        row(mails, 0, 1);
        send(her, me, "Bist du da?");
        // Calling displayNotification directly also refreshes the open conversation.
        MyNotificationManager.getInstance(app).displayNotification("Berta", "Bist du da?"); // before Oreo
        assertEquals("Bist du da?", ((TextView) row(mails, 1, 2).findViewById(R.id.textDatas)).getText().toString());
    }

    @Test
    public void listAdapterRecyclesRowsByBubbleShowsTheirButtonsAndPlaysTheirMail() throws Exception {
        // One voice mail in each direction; the incoming one carries INTRO bytes so it can be told
        // apart from the outgoing one.
        upload("mail/upload", VOICE, "from_id", me[1], "to_id", her[1]);
        upload("mail/upload", INTRO, "from_id", her[1], "to_id", me[1]);
        inChatController chat = openChat(1).get();
        // The adapter is built directly over three items, the third a plain text, to check its
        // views outside the conversation's own list.
        customInChatViewAdapter adapter = new customInChatViewAdapter(chat, 0, Arrays.asList(
                new inChatItem(me[1], her[1], "2", "AudioFile", "0", me[1]),
                new inChatItem(her[1], me[1], "3", "AudioFile", "0", me[1]),
                new inChatItem(her[1], me[1], "1", "Hallo Anna", "0", me[1])));
        // The view made for the outgoing item at position 0 is handed in as convertView for the
        // incoming item at position 1, and the returned view must still have the incoming body.
        assertNotNull(adapter.getView(1, adapter.getView(0, null, null), null).findViewById(R.id.incoming_body));
        // Here the text row from position 2 is handed in, and the incoming voice mail must still
        // show its play button.
        Button play = adapter.getView(1, adapter.getView(2, null, null), null).findViewById(R.id.btnplayincomingmessage);
        assertEquals(View.VISIBLE, play.getVisibility());

        File played = new File(Environment.getExternalStorageDirectory(), "megachatbox/lastMail.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(played.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        assertTrue(waitFor(played::exists));
        // The incoming mail is saved as lastMail.mp3 and must hold the bytes the other member
        // uploaded.
        assertArrayEquals(INTRO, Files.readAllBytes(played.toPath()));
        // The adapter's private player is read by reflection to show that playback really started.
        Field player = customInChatViewAdapter.class.getDeclaredField("mpintro");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(adapter)).isPlaying());
        // Mail requests now fail with status 500, so the next play must end in the error dialog.
        SERVER.answerError("mail/", 500);
        play.performClick();
        assertTrue(waitFor(() -> chat.getString(R.string.error_message).equals(dialogMessage())));
    }

    @Test
    public void backFromTheChatReturnsToItsOpener() {
        // Indexed by to_inChat: 0 and 1 both return to the chat list, 2 to the adverts and 3 to
        // the carousel.
        Class<?>[] screens = {chatController.class, chatController.class, advertActivity.class, karussellActivity.class};
        for (int opener = 0; opener <= 3; opener++) {
            // The flag is reset on each pass because the previous pass may have left it true.
            prefs().edit().putBoolean("from_inChat", false).commit();
            inChatController chat = openChat(opener).get();
            chat.onBackPressed();
            assertEquals(screens[opener].getName(), nextStarted(chat).getComponent().getClassName());
            // from_inChat is set only when returning to adverts or the carousel, that is for
            // openers 2 and 3.
            assertEquals(opener >= 2, prefs().getBoolean("from_inChat", false));
            // Leaving a chat always resets to_inChat to 0.
            assertEquals(0, prefs().getInt("to_inChat", -1));
        }
    }

    // ------------------------------------------------------------ screens

    /** The chat as its openers leave the prefs: the member, and to_inChat (1 list, 2 adverts, 3 carousel). */
    private ActivityController<inChatController> openChat(int toInChat) {
        // Writes the member, the nickname and the opener into the prefs before the chat is built,
        // since the chat reads them on setup.
        prefs().edit().putString("target_mid", her[1]).putString("target_nickname", "Berta").putInt("to_inChat", toInChat).commit();
        ActivityController<inChatController> c = Robolectric.buildActivity(inChatController.class).setup();
        // A chat that has gone through setup must have marked itself active.
        assertTrue(prefs().getBoolean("activeChat", false));
        return c;
    }

    private static View row(RecyclerView list, int position, int count) {
        // Waits until the adapter holds exactly count items and the holder at position is bound;
        // if the count is different, the wait fails.
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean hasPicture(ImageView image) {
        // A picture counts only as a BitmapDrawable with a bitmap, so any drawable of another type
        // fails the check.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private static AlertDialog dialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be an AlertDialog that is still showing; any other dialog type
        // fails the cast.
        assertTrue(d.isShowing());
        return d;
    }

    private static String dialogText() {
        AlertDialog d = dialog();
        String text = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        // Pressing OK dismisses the dialog, so a later dialog becomes the latest one.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text;
    }

    /** Options, the sheet's button, yes, and OK on the message that says what was done. */
    private static void option(Activity chat, int title, int done) {
        chat.findViewById(R.id.chatOptions).performClick();
        // The options sheet is recognised as the latest showing dialog that is not an AlertDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // The sheet's buttons are found by their label text, searched from the window's decor
        // view.
        button((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(title)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The first AlertDialog asks for confirmation; the second reports what was done and must
        // carry the done string.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> chat.getString(done).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString())));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View button(ViewGroup root, String text) {
        // Depth first in child order; returns the first Button whose text matches, or null if
        // there is none.
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            View found = v instanceof Button && text.equals(((Button) v).getText().toString()) ? v
                    : v instanceof ViewGroup ? button((ViewGroup) v, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    private static void assertPlays(Activity screen, int button, String file, byte[] expected) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "megachatbox/" + file);
        // Registers media info for the target file so the player can prepare it once it has been
        // saved.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        screen.findViewById(button).performClick();
        assertTrue(waitFor(f::exists));
        assertArrayEquals(expected, Files.readAllBytes(f.toPath()));
    }

    /** The host's part of a push: the service created and handed the message. */
    private Notification push(String title, String body) {
        Bundle data = new Bundle();
        // RemoteMessage reads its notification title and body from these gcm.notification keys in
        // the data bundle.
        data.putString("gcm.notification.title", title);
        data.putString("gcm.notification.body", body);
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        // The notification posted under id 1, or null if none was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    // ------------------------------------------------------------ the stand-in server's endpoints

    private static String[] details(String nickname) {
        // Flat key and value pairs, passed on as a member's details.
        return new String[]{"nickname", nickname, "age", "30", "region", "Berlin", "height", "170",
                "weight", "60", "hair_color", "blond", "eye_color", "blau"};
    }

    private static JsonObject send(String[] from, String[] to, String text) throws Exception {
        // Addressed by mailbox id (index 1) and returns the server's JSON answer, whose status the
        // block test checks.
        return post("textmsg/send", "{\"from_id\":\"" + from[1] + "\",\"to_id\":\"" + to[1] + "\",\"text\":\"" + text + "\"}");
    }
}
