/*
 * Robolectric tests of the order history screen against a local backend. setUp starts the backend,
 * signs a user in and adds one address so orders can be placed. Orders are created with the order
 * helper and their states changed on the backend; then HistoryActivity is built, and laidOut waits
 * for the adapter's row count and forces a measure and layout so the rows exist as children. The
 * tests check row text and status colours, the intent a row opens, pull-to-refresh, re-login after
 * a rejected token, a refused login, and a refresh while the server is stopped.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.view.activity.HistoryActivity;
import com.norrivex.zavosh.sepita.view.activity.OrderDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private static final String PHONE = "09121234567";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by setUp and used by the order helper and by the token-expiry calls.
     */
    private String token;

    /** A user registered and logged in through the backend, stored as the app stores it, with one address. */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        token = TestSupport.signIn(PHONE, "سارا");
        // Orders below send addressId 1, which relies on this being the user's first address.
        TestSupport.result("addresses", token, "{'title':'خانه','address':'خیابان یک','neighborhood':'ونک'}");
    }

    @Test
    public void historyListsTheOrdersAndARowOpensItsDetails() throws Exception {
        // Two orders are placed and the second is moved to state 2, so the rows show different
        // statuses.
        String cleaning = order("1", "11"), wash = order("2", "21");
        BackendServer.setOrderState(wash, "2");

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The count of 4 includes the header and the spacer around the two orders, so the orders
        // are children 1 and 2.
        RecyclerView list = laidOut(history, 4);

        // header, the newest order first, then the spacer
        assertRow(list.getChildAt(1), "کارواش در محل\nتایید شده\nکد سفارش:\n1002");
        assertRow(list.getChildAt(2), "نظافت منزل\nدر انتظار تایید\nکد سفارش:\n1001");
        // each state's colour behind the status, and the status text white on the darker ones
        assertEquals(0xFF2196F3, statusColour(list.getChildAt(1)));
        assertEquals(0xFFFFC107, statusColour(list.getChildAt(2)));
        TextView accepted = list.getChildAt(1).findViewById(R.id.tv_status), waiting = list.getChildAt(2).findViewById(R.id.tv_status);
        assertEquals(history.getColor(R.color.white), accepted.getCurrentTextColor());
        assertEquals(history.getColor(R.color.text_color), waiting.getCurrentTextColor());

        // The click target is the detail area inside the row, not the row itself.
        list.getChildAt(2).findViewById(R.id.linearLayout_showDetail).performClick();
        Intent details = TestSupport.nextStarted(history);
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(cleaning, details.getStringExtra("id"));
        // The untouched cleaning order reports its state as 1.
        assertEquals("1", details.getStringExtra("status"));
        assertEquals("history", details.getStringExtra("from"));
    }

    @Test
    public void pullToRefreshShowsTheNewStateAndLoadsLogInAgainOnStatus16OrHttp401() throws Exception {
        String cleaning = order("1", "11");
        // The token is expired before the screen opens, so the first load must log in again and
        // store a different token.
        BackendServer.expireToken(token);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        laidOut(history, 3);
        assertNotEquals(token, new AppPreferences().getLoginToken(context));

        // State 4 is set only after the first load, so the new status text can only come from the
        // refresh.
        BackendServer.setOrderState(cleaning, "4");
        SwipeRefreshLayout refresh = history.findViewById(R.id.srl);
        TestSupport.pull(refresh);
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(laidOut(history, 3)).contains("انجام شده"));
        assertEquals(0xFF9E9E9E, statusColour(laidOut(history, 3).getChildAt(1)));
        assertFalse(refresh.isRefreshing());

        // A locally unknown token must likewise be replaced when a new screen loads.
        new AppPreferences().setLoginToken(context, "unknown-token");
        laidOut(Robolectric.buildActivity(HistoryActivity.class).setup().get(), 3);
        assertNotEquals("unknown-token", new AppPreferences().getLoginToken(context));
    }

    @Test
    public void aRefusedLoginShowsItsMessageAndLeavesBackWorking() throws Exception {
        new AppPreferences().setLoginToken(context, "unknown-token");
        // A stored user with activation code 0 makes the forced login fail; the loader must then
        // be hidden and back must still finish the activity.
        new AppPreferences().setUserObject(context, "{\"cellNumber\":\"" + PHONE + "\",\"activationCode\":\"0\"}");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TestSupport.idleUntil(() -> "شماره تلفن یا کد ورود اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.loader).getVisibility());
        history.findViewById(R.id.btn_back).performClick();
        assertTrue(history.isFinishing());
    }

    @Test
    public void aRefreshWithoutAnAnswerKeepsTheOrdersShown() throws Exception {
        order("1", "11");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        laidOut(history, 3);
        // With the backend stopped the refresh gets no answer; finally restarts it even if the
        // wait fails.
        BackendServer.stop();
        try {
            TestSupport.pull(history.findViewById(R.id.srl));
            TestSupport.idleUntil(() -> history.getString(R.string.plzCheckNetwork).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestSupport.startBackend();
        }
        // Rows from the earlier load stay after the failed refresh.
        assertTrue(TestSupport.visibleTexts(laidOut(history, 3)).contains("نظافت منزل"));
    }

    /** Waits until the list has this many rows and lays it out. */
    private static RecyclerView laidOut(HistoryActivity history, int rows) {
        RecyclerView list = history.findViewById(R.id.recyclerView);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == rows);
        // A height spec of 0 is UNSPECIFIED, so the list measures freely before the fixed 1080 by
        // 4000 layout creates the row children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static void assertRow(View row, String start) {
        String texts = TestSupport.visibleTexts(row);
        // The full text is the failure message, so a mismatch shows what the row held.
        assertTrue(texts, texts.startsWith(start));
    }

    private static int statusColour(View row) {
        return ((GradientDrawable) row.findViewById(R.id.linearLayout_status).getBackground()).getColor().getDefaultColor();
    }

    private String order(String serviceId, String detailId) {
        // The body holds one serviceDetail with the given detail id and quantity 1, and the
        // orderId is read from the result.
        return TestSupport.result("orders", token, "{'serviceId':'" + serviceId + "','addressId':'1','carwashServiceId':'1',"
                + "'visitDate':'2030-03-21','visitTime':'10:00','netAmount':'200000',"
                + "'serviceDetails':[{'serviceDetailId':'" + detailId + "','quantity':'1'}]}").get("orderId").getAsString();
    }
}
