/*
 * Drives the premium purchase screen under Robolectric against the test server and a store whose
 * paid answer each test sets through StoreForTests. Setup builds a fresh Service and makes the
 * store answer unpaid before and after every test, so one test's paid setting cannot leak into the
 * next. Each test buys the rows at positions 2 and 0 and then checks three things: the
 * monthly-subscription flag on the view controller, the transactions the server received, and the
 * credits that registerStatus reports.
 */
package com.evlavik.megadateapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.StoreForTests;
import com.evlavik.megadateapp.api.Client;
import com.evlavik.megadateapp.api.Service;
import com.evlavik.megadateapp.model.registerStatusResponse;
import com.evlavik.megadateapp.premiumActivities.Activity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** J35 premium: mainMenu's pakete lists the products; a purchase counts only paid and recorded by the own server. */
public class PremiumTest extends JobTest {
    private Service service;

    @Before
    public void storeUnpaid() {
        // Clears the static retrofit before getClient, so the Service comes from a client built in
        // this test and not one left in the field by an earlier test.
        Client.retrofit = null;
        service = Client.getClient(app).create(Service.class);
        // Unpaid is the state every test starts from; only the paid tests switch it on.
        StoreForTests.answerPaid(false);
    }

    @After
    public void storeUnpaidAgain() {
        StoreForTests.answerPaid(false);
    }

    @Test
    public void paketeListsTheProductsAndAnUnpaidPurchaseCreditsNothing() throws IOException {
        String userId = me();
        mainMenu menu = Robolectric.buildActivity(mainMenu.class).setup().get();
        // Waits until abo_type is in the preferences before pressing pakete, so the menu's startup
        // work has finished first.
        waitFor(() -> prefs().contains("abo_type"));
        menu.findViewById(R.id.pakete).performClick();
        Intent next = nextStarted(menu);
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        Activity premium = Robolectric.buildActivity(Activity.class, next).setup().get();
        RecyclerView list = products(premium);
        // Expected icon for each adapter position in display order: the list must have exactly
        // four rows, and row i must show prices[i], for example row 0 shows preis05.
        int[] prices = {R.drawable.preis05, R.drawable.preis02, R.drawable.preis03, R.drawable.preis04};
        assertEquals(prices.length, list.getAdapter().getItemCount());
        for (int i = 0; i < prices.length; i++) {
            ImageView icon = row(list, i).findViewById(R.id.sku_icon);
            // Robolectric's shadow records the resource id the drawable was created from, so icons
            // are compared without looking at pixels.
            assertEquals(prices[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        row(list, 2).findViewById(R.id.sku_button).performClick();
        row(list, 0).findViewById(R.id.sku_button).performClick();
        // A one-element array lets the lambda count; waitFor keeps polling until the count passes
        // 20, which gives the app time to send something before the checks that nothing was sent.
        int[] ticks = {0};
        waitFor(() -> ++ticks[0] > 20);
        assertTrue(SERVER.transactions().isEmpty());
        assertFalse(premium.getViewController().isPremiumMonthlySubscribed());
        // Credits are read from the server, so zeros here show that nothing was booked there.
        registerStatusResponse.Credits credits = credits(userId);
        assertEquals("0", credits.getAbo_type());
        assertEquals("0", credits.getPurchase_coins());
    }

    @Test
    public void aPaidPurchaseIsRecordedByTheServerCreditedAndTheCoinPackageConsumed() throws IOException {
        String userId = me();
        StoreForTests.answerPaid(true);
        Activity premium = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = products(premium);
        row(list, 2).findViewById(R.id.sku_button).performClick();
        row(list, 0).findViewById(R.id.sku_button).performClick();

        // Both conditions must hold at once: the subscription flag is set and no purchase is left
        // unconsumed in the store.
        assertTrue(waitFor(() -> premium.getViewController().isPremiumMonthlySubscribed()
                && StoreForTests.unconsumed() == 0));
        Set<String> products = new HashSet<>();
        // Every transaction must carry this user's id. The set makes arrival order irrelevant, and
        // the size check below catches a duplicate that the set would hide.
        for (JsonObject sent : SERVER.transactions()) {
            assertEquals(userId, sent.get("user_id").getAsString());
            products.add(sent.get("product_id").getAsString());
        }
        assertEquals(new HashSet<>(Arrays.asList("com.evlavik.megadating.2.subscription.monthly",
                "com.evlavik.megadating.4.extrapaket50")), products);
        assertEquals(2, SERVER.transactions().size());
        registerStatusResponse.Credits credits = credits(userId);
        assertEquals("2", credits.getAbo_type());
        assertEquals("50", credits.getAbo_coins());
        assertEquals("50", credits.getPurchase_coins());
    }

    @Test
    public void aPaidPurchaseTheServerRefusesUnlocksNothingAndIsNotConsumed() {
        StoreForTests.answerPaid(true);
        Activity premium = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = products(premium);
        row(list, 2).findViewById(R.id.sku_button).performClick();
        row(list, 0).findViewById(R.id.sku_button).performClick();

        // No member is created in this test, yet both transactions must still reach the server
        // before the outcome is checked.
        assertTrue(waitFor(() -> SERVER.transactions().size() == 2));
        int[] ticks = {0};
        waitFor(() -> ++ticks[0] > 20);
        assertFalse(premium.getViewController().isPremiumMonthlySubscribed());
        // Exactly one of the two purchases is left unconsumed after the refusal.
        assertEquals(1, StoreForTests.unconsumed());
    }

    /** A member as registration leaves one (mailbox and intro), its id stored as the app stores it. */
    private String me() throws IOException {
        String[] m = member("+491700000035", "1");
        upload("intro/upload", new byte[]{1}, "user_id", m[1]);
        prefs().edit().putString("userID", m[0]).commit();
        return m[0];
    }

    private registerStatusResponse.Credits credits(String userId) throws IOException {
        // Reads credits synchronously through registerStatus; a null body would throw here and
        // fail the test.
        return service.registerStatus(userId).execute().body().getCredits();
    }

    private static RecyclerView products(Activity premium) {
        // The list is ready only when the acquire fragment is shown and its RecyclerView has laid
        // out at least one child, which row() needs.
        waitFor(() -> premium.isAcquireFragmentShown()
                && ((RecyclerView) premium.getDialogFragment().getView()).getChildCount() > 0);
        return (RecyclerView) premium.getDialogFragment().getView();
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this works only on rows that are currently bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
