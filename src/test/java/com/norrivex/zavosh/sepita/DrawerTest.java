/*
 * Robolectric tests of the navigation drawer on the home screen and on a second drawer screen, run
 * against a local backend that setUp starts before each test. The helpers wait for the drawer list
 * to exist, scroll to an item, click it and return the Intent it started. They also step the
 * paused main looper frame by frame so the drawer's slide finishes. Each test signs in through the
 * backend, builds HomeActivity and then checks the screen and flags each item produces, the share
 * text and the exit dialog's logout. Other tests check how an expired token, a stopped server or a
 * destroyed activity change the outcome.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.view.activity.AboutUsActivity;
import com.norrivex.zavosh.sepita.view.activity.DetailsActivity;
import com.norrivex.zavosh.sepita.view.activity.HistoryActivity;
import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.IncreaseCreditActivity;
import com.norrivex.zavosh.sepita.view.activity.MainActivity;
import com.norrivex.zavosh.sepita.view.activity.ProfileActivity;
import com.norrivex.zavosh.sepita.view.activity.StaredWorkersActivity;
import com.norrivex.zavosh.sepita.view.activity.SupportActivity;

import java.time.Duration;

import backend.BackendServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    private static final String PHONE = "09121234567";
    /**
     * This flag pair is expected on the profile and home intents: an existing instance of the
     * target is brought to the top and the screens above it are cleared, instead of a new copy
     * being stacked.
     */
    private static final int CLEAR_TOP = Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** The status code of the server's answer to a call with this token; a 401 is the HTTP code too. */
    private static int statusCode(String token) {
        // Reads status.statusCode from the JSON body; the exit and re-login tests compare it to
        // 200 or 401 to learn whether the backend still accepts a token.
        return TestSupport.call("services", token, null).getAsJsonObject("status").get("statusCode").getAsInt();
    }

    private static ListView drawerItems(Activity activity) {
        // The list can appear after setup returns, so the main looper is advanced until the view
        // exists; callers need not wait for anything themselves before picking.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.drawerLV) != null);
        return activity.findViewById(R.id.drawerLV);
    }

    /** Scrolls the drawer list to an item, clicks it and returns the screen it opened, if any. */
    private static Intent pick(Activity activity, int position) {
        ListView list = drawerItems(activity);
        // setSelection only requests a layout, and waiting until none is pending makes the item a
        // real child. The child index is the adapter position minus the first visible one, e.g.
        // position 6 with first visible 2 gives child 4.
        list.setSelection(position);
        TestSupport.idleUntil(() -> !list.isLayoutRequested());
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        // Null when the click started nothing, which is how the tests tell the share and exit
        // items, whose results come later, from items that navigate at once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Lets the drawer slide: it moves on each drawn frame of the paused clock. */
    private static void slide(DrawerLayout drawer) {
        // Forty 16 ms steps advance about 640 ms of the paused clock, calling computeScroll after
        // each so the drawer's scroller moves as it would on a drawn frame.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        // Only the component class name is compared, so flags and extras are asserted separately
        // where they matter.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void theToggleOpensTheDrawerBackClosesItAndEachItemOpensItsScreen() throws Exception {
        TestSupport.signIn(PHONE, "سارا کریمی");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for the list before reading the version text and clicking the toolbar, so the
        // layout is in place.
        drawerItems(home);
        assertEquals("V 1.0", ((TextView) home.findViewById(R.id.txt_version)).getText().toString());
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View left = home.findViewById(R.id.left_drawer);
        ViewGroup toolbar = home.findViewById(R.id.toolbar);
        // The toggle is found by type rather than by id: each ImageButton child of the toolbar is
        // clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(left));
        // Back while the drawer is open must close the drawer rather than finish the activity,
        // which the next two assertions check.
        home.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(left));
        assertFalse(home.isFinishing());

        // Item 0 starts nothing from home, while the same position on another drawer screen opens
        // home.
        assertNull(pick(home, 0));
        Intent requests = pick(home, 1);
        assertOpens(DetailsActivity.class, requests);
        // Opening the requests intent lands on DetailsActivity, which in turn starts
        // HistoryActivity.
        assertOpens(HistoryActivity.class, TestSupport.nextStarted(TestSupport.open(requests)));
        Intent profile = pick(home, 2);
        assertOpens(ProfileActivity.class, profile);
        assertEquals(CLEAR_TOP, profile.getFlags());
        // Positions 4 (share) and 6 (exit) are skipped here and covered by their own tests below.
        assertOpens(AboutUsActivity.class, pick(home, 3));
        assertOpens(SupportActivity.class, pick(home, 5));
        // The credit area is a separate view, not a list item, so it is clicked directly.
        home.findViewById(R.id.layout_credit).performClick();
        assertOpens(IncreaseCreditActivity.class, shadowOf(home).getNextStartedActivity());

        // Another drawer screen: home is an item there.
        Activity workers = Robolectric.buildActivity(StaredWorkersActivity.class).setup().get();
        Intent toHome = pick(workers, 0);
        assertOpens(HomeActivity.class, toHome);
        assertEquals(CLEAR_TOP, toHome.getFlags());
    }

    @Test
    public void introduceSharesTheServersText() throws Exception {
        TestSupport.signIn(PHONE, "سارا کریمی");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The share click starts nothing itself; the send intent comes later and is read with
        // TestSupport.nextStarted.
        assertNull(pick(home, 4));
        Intent share = TestSupport.nextStarted(home);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The regex captures the userCode string value from the backend's profile JSON, so the
        // expected text follows whatever code the backend assigned.
        String userCode = BackendServer.profile(PHONE).replaceAll("(?s).*\"userCode\":\"([^\"]+)\".*", "$1");
        assertEquals("با اپلیکیشن سپیتا خدمات منزل را در چند لحظه سفارش دهید. کد معرف من: " + userCode,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exitAsksFirstThenLogsOutClearsAndOpensTheMainScreen() throws Exception {
        String token = TestSupport.signIn(PHONE, "سارا کریمی");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Exit first shows a confirmation dialog instead of starting anything.
        assertNull(pick(home, 6));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.areYouWantToExit), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        // Declining must dismiss the dialog and leave both the stored token and its server session
        // intact, hence the 200 check.
        dialog.findViewById(R.id.noBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(token, new AppPreferences().getLoginToken(app));
        assertEquals(200, statusCode(token));

        // The dialog is reopened and this time confirmed.
        pick(home, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        Intent main = TestSupport.nextStarted(home);
        assertOpens(MainActivity.class, main);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back cannot return to a signed-in
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertNull(new AppPreferences().getLoginToken(app));
        assertNull(new AppPreferences().getUserObject(app));
        // A 401 shows the logout reached the backend as well as clearing the local preferences.
        assertEquals(401, statusCode(token));
    }

    @Test
    public void shareOn401AndExitOnStatus16LogInAgainAndCarryOn() throws Exception {
        String token = TestSupport.signIn(PHONE, "سارا کریمی");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawerItems(home);
        // The server-side token is expired and the stored one replaced by an unknown value, so the
        // share below must log in again before it can finish.
        BackendServer.expireToken(token);
        new AppPreferences().setLoginToken(app, "unknown-token");

        pick(home, 4);
        assertEquals(Intent.ACTION_SEND, TestSupport.nextStarted(home).getAction());
        // The token stored after the share is a fresh one that the server accepts.
        assertEquals(200, statusCode(new AppPreferences().getLoginToken(app)));

        // Exit still completes with the renewed token and clears it.
        pick(home, 6);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertOpens(MainActivity.class, TestSupport.nextStarted(home));
        assertNull(new AppPreferences().getLoginToken(app));
    }

    @Test
    public void noAnswerToTheNewLoginShowsTheConnectionMessage() {
        String token = TestSupport.signIn(PHONE, "سارا کریمی");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name = home.findViewById(R.id.tv_fullName);
        // Waiting for the name ensures the initial profile load finished before the token is
        // expired.
        TestSupport.idleUntil(() -> name.getText().toString().equals("سارا کریمی"));
        BackendServer.expireToken(token);

        // The pick runs through TestSupport.answerAfter and the backend is stopped next, so the
        // re-login the expired token triggers gets no answer.
        TestSupport.answerAfter(() -> pick(home, 4));
        BackendServer.stop();
        TestSupport.idleUntil(() -> home.getString(R.string.checkConnection).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed login no share intent may start.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheSharedTextComesOpensNothing() {
        TestSupport.signIn(PHONE, "سارا کریمی");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        TextView name = home.findViewById(R.id.tv_fullName);
        TestSupport.idleUntil(() -> name.getText().toString().equals("سارا کریمی"));

        // The activity is destroyed in the same step as the click, before the shared text comes
        // back.
        TestSupport.answerAfter(() -> {
            pick(home, 4);
            controller.pause().stop().destroy();
        });
        // Idling runs any pending callbacks, and none may start an activity on the destroyed
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
