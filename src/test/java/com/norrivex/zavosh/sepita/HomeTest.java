/*
 * Drives HomeActivity under Robolectric against the local BackendServer, which setUp restarts
 * before each test so tokens, credit, orders and ratings start empty. Each test signs in through
 * TestSupport, seeds backend results, builds the activity, then waits on views, toasts or dialogs
 * with TestSupport.idleUntil before asserting. The helpers below find the five-tile service grid,
 * the HomeFragment that handles refresh, a tile by its title and the rating dialog. Tests cover
 * the drawer's profile and credit, opening the map for an active service, logging in again when
 * the backend refuses a token, and rating finished orders from a dialog shown on resume.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.MapsActivity;

import java.time.Duration;
import java.util.ArrayList;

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
import unnamed.HomeFragment;
import unnamed.ItemAdapter;
import unnamed.PostOrderStorage;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Shared by every test as the signed-in user's phone; BackendServer.setCredit and
     * BackendServer.ratings are keyed by it.
     */
    private static final String PHONE = "09121234567";
    /** A 3 x 2 PNG. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg==";
    /**
     * AppPreferences keeps the login token and the stored user here, so token() reads what the
     * screens wrote.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    /** Gives the user finished orders 1001, 1002, ... */
    private static void finishedOrders(String token, int count) {
        // The address result is recorded before the orders, so each order can point at addressId
        // 1.
        TestSupport.result("addresses", token, "{\"title\":\"خانه\",\"address\":\"تهران، خیابان آزادی\"}");
        // Order ids are assumed to run from 1001 in creation order: count 2 makes orders 1001 and
        // 1002, and each is then given state "4".
        for (int i = 0; i < count; i++) {
            TestSupport.result("orders", token, "{\"serviceId\":\"1\",\"addressId\":\"1\",\"visitDate\":\"1403/05/10\",\"visitTime\":\"10\",\"netAmount\":\"250000\"}");
            BackendServer.setOrderState(String.valueOf(1001 + i), "4");
        }
    }

    private String token() {
        // Read fresh on each call, since a new login replaces the stored token while a test runs.
        return new AppPreferences().getLoginToken(app);
    }

    private static RecyclerView grid(HomeActivity home) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // Both the adapter count and the attached children must reach 5, so service() can search
        // the children; a grid emptied with setItems passes only after a reload.
        TestSupport.idleUntil(() -> grid.getAdapter().getItemCount() == 5 && grid.getChildCount() == 5);
        return grid;
    }

    private static HomeFragment homeFragment(HomeActivity home) {
        // get() throws NoSuchElementException if the activity holds no HomeFragment.
        return (HomeFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
    }

    private static View service(RecyclerView grid, String title) {
        // Only attached children are searched, not the adapter, so the grid must be laid out
        // first, which grid() waits for.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString().equals(title))
                return grid.getChildAt(i);
        throw new AssertionError("no service " + title);
    }

    private static Dialog rateDialog() {
        // The latest dialog must be showing, not just created; a dismissed dialog does not satisfy
        // this.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView reasons, int i) {
        // The click goes to linBg inside the row; waiting for layout lets the toggled row redraw
        // before the next tap or text read.
        reasons.getChildAt(i).findViewById(R.id.linBg).performClick();
        TestSupport.idleUntil(() -> !reasons.isLayoutRequested());
    }

    @Test
    public void homeListsTheServicesFillsTheDrawerAndAnActiveServiceOpensTheMap() throws Exception {
        // The imageUrl carries the PNG itself; the width check below expects the decoded bitmap to
        // be 3 pixels wide, matching the constant's stated size.
        TestSupport.result("profile", TestSupport.signIn(PHONE, "سارا کریمی"),
                "{\"fullName\":\"سارا کریمی\",\"imageUrl\":\"" + PNG + "\"}");
        BackendServer.setCredit(PHONE, 25000);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = grid(home);

        TextView name = home.findViewById(R.id.left_drawer).findViewById(R.id.tv_fullName);
        TestSupport.idleUntil(() -> name.getText().toString().equals("سارا کریمی"));
        // The drawer shows the credit without thousands separators, unlike the credit screen's
        // "100,000".
        assertEquals("25000", ((TextView) home.findViewById(R.id.txt_credit)).getText().toString());
        ImageView photo = home.findViewById(R.id.iv_profile);
        // Picasso hands its images over on a 200 ms timer of the paused clock: let that time pass.
        TestSupport.idleUntil(() -> {
            // Each pass moves the paused clock on by 50 ms, so about four passes cover the 200 ms
            // timer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 3;
        });

        // Tapping this tile starts no activity; only the next tile opens the map.
        service(grid, "باغبانی").performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        service(grid, "کارواش در محل").performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), next.getComponent().getClassName());
        // The service extra is JSON and is checked by substring for the tapped service's id "2".
        assertTrue(next.getStringExtra("service").contains("\"id\":\"2\""));
        // The service id and the type code are both saved to PostOrderStorage before the map
        // opens, so later order screens can read them from storage.
        assertEquals("2", new PostOrderStorage(home).load().getServiceId());
        assertEquals("2", new PostOrderStorage(home).load().getServiceTypeCodeId());
    }

    @Test
    public void aRefusedTokenLogsInAgainAndReloads() throws Exception {
        TestSupport.signIn(PHONE, "سارا کریمی");
        // A token the backend never issued; the start-up load must replace it, which is checked
        // right after the grid fills.
        new AppPreferences().setLoginToken(app, "unknown-token");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView grid = grid(home);
        assertNotEquals("unknown-token", token());

        // Pull to refresh with an expired token: status 16, a new login, the list again.
        String expired = token();
        // After expiry the backend answers this token with status 16, as the comment above says.
        BackendServer.expireToken(expired);
        ((ItemAdapter) grid.getAdapter()).setItems(new ArrayList<>());
        HomeFragment fragment = homeFragment(home);
        fragment.onRefresh();
        grid(home);
        assertNotEquals(expired, token());
        // The refresh spinner must be stopped once the reload ends.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swiperefresh)).isRefreshing());

        // The new login is refused: the server's message, no list.
        BackendServer.expireToken(token());
        // The stored user is replaced so that the next login uses activation code "00000", which
        // the backend refuses with the wrong-credentials message awaited below.
        new AppPreferences().setUserObject(app, "{\"cellNumber\":\"" + PHONE + "\",\"activationCode\":\"00000\"}");
        ((ItemAdapter) grid.getAdapter()).setItems(new ArrayList<>());
        fragment.onRefresh();
        TestSupport.idleUntil(() -> "شماره تلفن یا کد ورود اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        // The refused login leaves the adapter empty: no stale or partial list.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void aFinishedOrderIsRatedFromTheHomeDialogOnce() throws Exception {
        // Two finished orders, 1001 and 1002; the dialog offers 1002 first.
        finishedOrders(TestSupport.signIn(PHONE, "سارا کریمی"), 2);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog dialog = rateDialog();
        // A resume while the dialog is open brings no second one.
        controller.pause().resume();
        // Half a second gives any dialog posted by the resume time to appear before the check.
        TestSupport.runLooperFor(500);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("مریم احمدی", text(dialog, R.id.tv_fullName));
        assertEquals("1002", text(dialog, R.id.tv_numberOrder));
        assertEquals("نظافت منزل", text(dialog, R.id.tv_title));
        RecyclerView reasons = dialog.findViewById(R.id.recyclerView);
        // Star 4 and star 5 each show a different set of three reasons, so the list is rebuilt on
        // each star choice.
        dialog.findViewById(R.id.tv_four).performClick();
        TestSupport.idleUntil(() -> !reasons.isLayoutRequested());
        assertEquals("تاخیر در رسیدن\nکیفیت پایین کار\nبرخورد نامناسب\n", TestSupport.visibleTexts(reasons));
        dialog.findViewById(R.id.tv_five).performClick();
        TestSupport.idleUntil(() -> !reasons.isLayoutRequested());
        assertEquals("وقت شناسی\nکیفیت عالی کار\nبرخورد محترمانه\n", TestSupport.visibleTexts(reasons));

        // Taps toggle: row 0 on, row 2 on then off, row 1 on, which leaves rows 0 and 1 selected;
        // the backend records these as comment items "4" and "5".
        tap(reasons, 0);
        tap(reasons, 2);
        tap(reasons, 2);
        tap(reasons, 1);
        ((EditText) dialog.findViewById(R.id.ev_description)).setText(" خیلی خوب بود ");
        dialog.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> !dialog.isShowing());
        assertEquals("از ثبت نظر شما سپاسگزاریم", ShadowToast.getTextOfLatestToast());
        // Star 5 comes from the last star tapped, and cellNumber from the stored user.
        assertEquals("[{\"cellNumber\":\"" + PHONE + "\",\"orderCode\":\"1002\",\"starNumber\":\"5\",\"commentItems\":[\"4\",\"5\"],"
                + "\"commentDesc\":\"خیلی خوب بود\"}]", BackendServer.ratings(PHONE));

        // The next resume offers the other order, not the rated one, starting again at star 1.
        controller.pause().resume();
        // With 1002 rated, the offered order is 1001 and its star is back at 1, so sending without
        // changes records starNumber 1.
        Dialog second = rateDialog();
        assertEquals("1001", text(second, R.id.tv_numberOrder));
        second.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> !second.isShowing());
        assertTrue(BackendServer.ratings(PHONE).contains("\"orderCode\":\"1001\",\"starNumber\":\"1\""));
    }

    @Test
    public void sendingWithARefusedTokenLogsInAgainAndAFailureKeepsTheDialog() throws Exception {
        // The same flow runs for two ways a token can be refused; each pass restarts the backend,
        // so orders are numbered from 1001 again and ratings start empty.
        for (boolean expired : new boolean[]{true, false}) {
            TestSupport.startBackend();
            String token = TestSupport.signIn(PHONE, "سارا کریمی");
            finishedOrders(token, 1);
            Robolectric.buildActivity(HomeActivity.class).setup();
            Dialog dialog = rateDialog();
            if (expired)
                BackendServer.expireToken(token);               // status 16
            else
                TestSupport.result("logout", token, "{}");      // HTTP 401
            dialog.findViewById(R.id.btn_send).performClick();
            TestSupport.idleUntil(() -> !dialog.isShowing());
            // The rating still lands after the new login, with the default star 1, and the stored
            // token has changed.
            assertTrue(BackendServer.ratings(PHONE).contains("\"starNumber\":\"1\""));
            assertNotEquals(token, token());
        }

        // Rated meanwhile: the server's message, and the dialog stays with its send button back.
        TestSupport.startBackend();
        String token = TestSupport.signIn(PHONE, "سارا کریمی");
        finishedOrders(token, 1);
        Robolectric.buildActivity(HomeActivity.class).setup();
        Dialog dialog = rateDialog();
        // A rating already recorded for order 1001 makes the send fail with the server's
        // already-rated message.
        TestSupport.result("rate", token, "{\"orderCode\":\"1001\",\"starNumber\":\"4\"}");
        dialog.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> "این سفارش قبلا امتیاز داده شده است".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        // isShown confirms that the send button is visible again, so the user can retry.
        assertTrue(dialog.findViewById(R.id.btn_send).isShown());

        // A refused re-login: its message, and the send button is back too.
        BackendServer.expireToken(token);
        // The same refused stored user as in the token test.
        new AppPreferences().setUserObject(app, "{\"cellNumber\":\"" + PHONE + "\",\"activationCode\":\"00000\"}");
        dialog.findViewById(R.id.btn_send).performClick();
        TestSupport.idleUntil(() -> "شماره تلفن یا کد ورود اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.findViewById(R.id.btn_send).isShown());
    }

    @Test
    public void noAnswerToTheNewLoginShowsTheNetworkMessage() {
        String token = TestSupport.signIn(PHONE, "سارا کریمی");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        grid(home);
        // Looked up from the activity root here, unlike the drawer lookup in the first test.
        TextView name = home.findViewById(R.id.tv_fullName);
        TestSupport.idleUntil(() -> name.getText().toString().equals("سارا کریمی"));
        BackendServer.expireToken(token);
        HomeFragment fragment = homeFragment(home);
        // The refresh goes through TestSupport.answerAfter and the backend is then stopped, so the
        // login that follows the expired token gets no answer.
        TestSupport.answerAfter(fragment::onRefresh);
        BackendServer.stop();
        TestSupport.idleUntil(() -> home.getString(R.string.plzCheckNetwork).equals(ShadowToast.getTextOfLatestToast()));
        // A failed login keeps the five services already shown.
        assertEquals(5, grid(home).getAdapter().getItemCount());
    }

    @Test
    public void leavingBeforeTheServicesComeIsQuiet() throws Exception {
        TestSupport.signIn(PHONE, "سارا کریمی");
        // The activity is built and destroyed in one step, before any answer is handled.
        TestSupport.answerAfter(() -> Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy());
        // The answers to the home screen's calls come within this second.
        TestSupport.runLooperFor(1000);
        // Null means no toast at all: answers that arrive after destroy must not show an error.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
