/*
 * Robolectric tests that drive the order details screen against a local backend. Each test creates
 * orders through the backend, opens the screen with an intent, clicks views and dialog buttons,
 * and then checks the views, toasts, started intents and the state the backend recorded. `open`
 * sets the `screen` and `controller` fields, and helpers such as `click`, `text` and
 * `paymentDialog` act on that screen, so `open` must run before them. The dialog helpers always
 * act on `ShadowDialog`'s latest dialog, so each tap lands in whichever dialog opened last.
 * `setUp` starts the backend and signs in before every test, which gives `order` the token it
 * needs.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.IncreaseCreditActivity;
import com.norrivex.zavosh.sepita.view.activity.OrderDetailsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.BackendServer;
import unnamed.AppPreferences;
import unnamed.StartupHelper;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsTest {

    /**
     * `PHONE` is the user signed in by `setUp`. `EMPLOYEE` and `EMPLOYEE_PHONE` are the name and
     * number the screen is expected to show once the backend assigns an employee.
     */
    private static final String PHONE = "09127654321", EMPLOYEE = "مریم احمدی", EMPLOYEE_PHONE = "09121110002";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Returned by `signIn` in `setUp`; `order` uses it to create orders as this user.
     */
    private String token;
    /** The screen last opened, and its controller. */
    private OrderDetailsActivity screen;
    /**
     * Kept so a test can pause the opened screen through its lifecycle.
     */
    private ActivityController<OrderDetailsActivity> controller;

    /** A user registered and logged in through the backend, stored as the app stores it, with one address. */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        token = TestSupport.signIn(PHONE, "سارا");
        // The neighborhood of this address, ونک, is among the details expected in the first test.
        TestSupport.result("addresses", token, "{'title':'خانه','address':'خیابان یک','neighborhood':'ونک'}");
    }

    @Test
    public void detailsShowTheOrderFromTheServerAndCallDialsItsEmployee() throws Exception {
        // Service 1 with service detail 11, as in most tests; `BackendServer.assignEmployee` then
        // gives the order the employee whose name and phone are checked below.
        String id = order("1", "11");
        BackendServer.assignEmployee(id);
        open(id, "2", "from");

        // `text` joins the ten views with single spaces. The order's `netAmount` of 200000 shows
        // as 200,000 and its `duration` of 4 shows in `tv_hour`.
        assertEquals("نظافت منزل 1001 ونک 200,000 1 4 خانم " + EMPLOYEE + " " + EMPLOYEE_PHONE + " پرداخت نشده", text(R.id.tv_title, R.id.tv_numberOrder,
                R.id.tv_city, R.id.tv_price, R.id.tv_number, R.id.tv_hour, R.id.tv_sex, R.id.tv_name, R.id.tv_phone, R.id.tv_paymentStatus));
        // Only the ending is checked, which must carry the order's `visitTime` of 10:00.
        assertTrue(text(R.id.tv_date).endsWith("ساعت 10:00"));
        RecyclerView lines = screen.findViewById(R.id.recyclerView);
        // A RecyclerView has no child rows until it is measured and laid out. An exact width of
        // 1080 and a height of 500 make it bind its rows.
        lines.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        lines.layout(0, 0, 1080, 500);
        assertEquals(1, lines.getChildCount());
        assertEquals("2", ((TextView) lines.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        click(R.id.linearLayout_call);
        // `getNextStartedActivity` removes the intent it returns, so each started activity can be
        // read only once.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:" + EMPLOYEE_PHONE, dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void cancelAsksThenTheServerCancelsAndTheScreenGoesBack() throws Exception {
        open(order("1", "11"), "1", "from");

        click(R.id.linearLayout_cancel);
        assertEquals(screen.getString(R.string.didUWantCancel), dialogText(R.id.text));
        // No closes the dialog without a request. The next tap on cancel opens a new dialog, and
        // `clickInDialog` reaches it as the latest one.
        clickInDialog(R.id.noBtn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(R.id.linearLayout_cancel);
        clickInDialog(R.id.yesBtn);

        // The cancel request runs asynchronously, so the test waits until the screen finishes.
        TestSupport.idleUntil(screen::isFinishing);
        assertEquals("سفارش شما لغو شد", ShadowToast.getTextOfLatestToast());
        // After the cancel, the backend holds this order with state 5.
        assertTrue(BackendServer.orders(PHONE).contains("\"state\":\"5\""));
    }

    @Test
    public void theStateDecidesWhatCanBeCancelledOrEdited() throws Exception {
        String id = order("1", "11");
        // For each state, the backend's state and the status extra agree.
        for (String state : new String[]{"1", "2", "3", "4"}) {
            BackendServer.setOrderState(id, state);
            open(id, state, "from");
            // The state is the assertion message, so a failure names it. With single digits,
            // `compareTo("3") < 0` holds only for 1 and 2, so cancel must show for states 1 and 2
            // and stay hidden for 3 and 4.
            assertEquals(state, state.compareTo("3") < 0, screen.findViewById(R.id.linearLayout_cancel).isShown());
            // Only state 3 offers the time edit.
            assertEquals(state, state.equals("3"), screen.findViewById(R.id.linearLayout_editTime).isShown());
        }

        // a car wash in progress: its wash type, and no time to edit
        String wash = order("2", "21");
        // Service 2 with detail 21. The order is in state 3, yet no time edit is shown; `type_One`
        // is hidden and `type_wash` shows the wash type.
        BackendServer.setOrderState(wash, "3");
        open(wash, "3", "from");
        assertFalse(screen.findViewById(R.id.linearLayout_editTime).isShown());
        assertFalse(screen.findViewById(R.id.type_One).isShown());
        assertEquals("سواری", text(R.id.type_wash));

        // the screen says cancellable but the server has moved on: its refusal is shown
        open(id, "2", "from");
        click(R.id.linearLayout_cancel);
        clickInDialog(R.id.yesBtn);
        TestSupport.idleUntil(() -> "این سفارش در وضعیت فعلی قابل لغو نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void editTimeSendsTheNewDurationAndShowsTheNewPrice() throws Exception {
        String id = order("1", "11");
        // State 3, both on the backend and in the extra, is the one state where
        // `linearLayout_editTime` shows.
        BackendServer.setOrderState(id, "3");
        open(id, "3", "from");

        click(R.id.linearLayout_editTime);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // These five presses, in this order, must leave the dialog's value at 6.
        for (int button : new int[]{R.id.minus_one, R.id.plus_one, R.id.plus_one, R.id.minus_one, R.id.plus_one})
            clickInDialog(button);
        assertEquals("6", dialogText(R.id.TV_value));
        clickInDialog(R.id.yesBtn);

        // The new price 300,000 is 200,000 scaled from 4 hours to 6: 200,000 / 4 × 6.
        TestSupport.idleUntil(() -> text(R.id.tv_hour).equals("6"));
        assertEquals("300,000", text(R.id.tv_price));
        assertEquals("مدت زمان سفارش تغییر کرد", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The backend stores the new duration as the number 6.
        assertTrue(BackendServer.orders(PHONE).contains("\"duration\":6"));

        // the bank page then asks for the new amount
        pickBank(paymentDialog(true), 0);
        clickInDialog(R.id.btn_pay);
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().contains("amount=300000&"));
    }

    @Test
    public void payInCashIsRecordedByTheServer() throws Exception {
        String id = order("1", "11");
        open(id, "1", "from");
        Dialog dialog = paymentDialog(true);

        // Pay with no payment type chosen only shows a toast and leaves the dialog open.
        clickInDialog(R.id.btn_pay);
        assertEquals(screen.getString(R.string.selectPaymentType), ShadowToast.getTextOfLatestToast());
        clickInDialog(R.id.linearLayout_cash);
        clickInDialog(R.id.btn_pay);

        // The status view reads نقدی once the server has recorded the cash payment and the screen
        // has reloaded.
        TestSupport.idleUntil(() -> text(R.id.tv_paymentStatus).equals("نقدی"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("پرداخت نقدی ثبت شد"));
        assertFalse(dialog.isShowing());

        // after the reload, leaving the screen stops the check of the waiting order
        controller.pause();
        BackendServer.assignEmployee(id);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.runLooperFor(500);
        assertFalse(screen.findViewById(R.id.linearLayout_accepted).isShown());
    }

    @Test
    public void payByCreditNeedsEnoughCreditOrByABankFromTheList() throws Exception {
        open(order("1", "11"), "1", "from");

        // a bank picked from the list: the bank page for this amount, bank and order
        BackendServer.setCredit(PHONE, 150000);
        Dialog dialog = paymentDialog(true);
        // Row 2 of the bank list appears as `bank=3` in the URL, next to the amount 200000 and
        // order 1001.
        pickBank(dialog, 2);
        clickInDialog(R.id.btn_pay);
        Intent bankPage = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + BackendServer.baseUrl() + "pay?amount=200000&bank=3&order=1001",
                bankPage.getAction() + " " + bankPage.getDataString());

        // 150,000 for 200,000: the top-up prompt, whose yes opens the top-up screen
        assertEquals(screen.getString(R.string.notEnough), dialogText(R.id.tv_deductedCredit));
        clickInDialog(R.id.linearLayout_Credit);
        clickInDialog(R.id.btn_pay);
        // Pay by credit with too little opens a prompt with the same text; its yes starts
        // `IncreaseCreditActivity`.
        assertEquals(screen.getString(R.string.notEnough), dialogText(R.id.text));
        clickInDialog(R.id.yesBtn);
        assertEquals(IncreaseCreditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // enough credit: the server takes it and the order shows as paid
        BackendServer.setCredit(PHONE, 250000);
        // The old dialog is dismissed so that `paymentDialog` opens a new one as the latest
        // dialog.
        dialog.dismiss();
        paymentDialog(true);
        clickInDialog(R.id.linearLayout_Credit);
        clickInDialog(R.id.btn_pay);
        TestSupport.idleUntil(() -> text(R.id.tv_paymentStatus).equals("اعتباری"));
        assertEquals(50000, BackendServer.credit(PHONE));
        // Once the order is paid by credit, the payment type row can no longer be clicked.
        assertFalse(screen.findViewById(R.id.linearLayout_paymentType).isClickable());
    }

    @Test
    public void aWaitingOrderIsCheckedUntilAnEmployeeTakesIt() throws Exception {
        String id = order("1", "11");
        open(id, "1", "from");
        // A status 1 order shows the waiting layout.
        assertTrue(screen.findViewById(R.id.linearLayout_waitToAccept).isShown());

        BackendServer.assignEmployee(id);
        // `idleFor` moves the main looper's clock 15 seconds on, giving the screen's check of the
        // waiting order time to run after the assignment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.idleUntil(() -> screen.findViewById(R.id.linearLayout_accepted).isShown());
        assertFalse(screen.findViewById(R.id.linearLayout_waitToAccept).isShown());
        assertEquals(EMPLOYEE + " " + EMPLOYEE_PHONE, text(R.id.tv_name, R.id.tv_phone));
    }

    @Test
    public void aNewOrderRunsTheStartupCheckAndBackGoesHome() throws Exception {
        // The extra `checkFirst` takes the place of `from`; opening the screen then raises the
        // startup check count to 1.
        open(order("1", "11"), "1", "checkFirst");
        assertEquals(1, StartupHelper.getCheckCount(context));

        // back is ignored while a load is pending, then goes home rather than back
        Dialog dialog = paymentDialog(false);
        click(R.id.linearLayout_back);
        assertNull(shadowOf(screen).getNextStartedActivity());
        TestSupport.idleUntil(() -> dialog.findViewById(R.id.linear_pay).isShown());
        dialog.dismiss();
        click(R.id.linearLayout_back);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly these two, combined.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void everyCallLogsInAgainOnStatus16AndOnHttp401() throws Exception {
        // `waiting` stays in state 1, so the screen checks it for an employee.
        String id = order("1", "11"), waiting = order("1", "11");
        BackendServer.setOrderState(id, "3");
        // status 16: details, payment types, payment, time
        BackendServer.expireToken(token);
        open(id, "3", "from");
        paymentDialog(true);
        clickInDialog(R.id.linearLayout_cash);
        clickInDialog(R.id.btn_pay);
        TestSupport.idleUntil(() -> text(R.id.tv_paymentStatus).equals("نقدی"));
        click(R.id.linearLayout_editTime);
        clickInDialog(R.id.plus_one);
        clickInDialog(R.id.yesBtn);
        // The duration of 4, plus one press, gives 5.
        TestSupport.idleUntil(() -> text(R.id.tv_hour).equals("5"));

        // HTTP 401: details and cancel; status 16: the check
        new AppPreferences().setLoginToken(context, "unknown-token");
        open(waiting, "1", "from");
        BackendServer.assignEmployee(waiting);
        // This expires the token the app stored after logging in again, so the later check of the
        // waiting order gets status 16.
        BackendServer.expireToken(new AppPreferences().getLoginToken(context));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestSupport.idleUntil(() -> screen.findViewById(R.id.linearLayout_accepted).isShown());
        click(R.id.linearLayout_cancel);
        clickInDialog(R.id.yesBtn);
        TestSupport.idleUntil(screen::isFinishing);
    }

    @Test
    public void failuresShowTheirMessagesAndRetryLoadsAgain() throws Exception {
        // no answer: the connection message, then retry loads once the server is back
        Intent intent = new Intent(context, OrderDetailsActivity.class).putExtra("id", order("1", "11")).putExtra("status", "1");
        // The `finally` block restarts the backend at the app's `server_url` even if an assertion
        // fails, so the retry below can reach it.
        BackendServer.stop();
        try {
            // Built directly rather than through `open`, because `open` waits for details that
            // cannot load while the backend is stopped.
            screen = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
            TestSupport.idleUntil(() -> screen.findViewById(R.id.tv_retry).isShown());
            assertEquals(screen.getString(R.string.checkConnection), ShadowToast.getTextOfLatestToast());
        } finally {
            BackendServer.start(context.getString(R.string.server_url));
        }
        click(R.id.tv_retry);
        // Retry hides itself once the details load.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.linearLayout_allDetail).isShown());
        assertFalse(screen.findViewById(R.id.tv_retry).isShown());

        // a refused re-login shows the server's message
        new AppPreferences().setLoginToken(context, "unknown-token");
        // With an unknown token and this stored user, whose activation code is 0, the app's new
        // login is refused, and the server's message is shown as a toast.
        new AppPreferences().setUserObject(context, "{\"cellNumber\":\"" + PHONE + "\",\"activationCode\":\"0\"}");
        Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        TestSupport.idleUntil(() -> "شماره تلفن یا کد ورود اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the order's screen with the status extra and the extra named by extra, and waits for its details. */
    private void open(String id, String status, String extra) {
        // The extra named by `extra` always holds "history"; the tests pass `from` or
        // `checkFirst`.
        Intent intent = new Intent(context, OrderDetailsActivity.class).putExtra("id", id).putExtra("status", status).putExtra(extra, "history");
        controller = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        screen = controller.get();
        // Callers may rely on the details being loaded when this returns.
        TestSupport.idleUntil(() -> screen.findViewById(R.id.linearLayout_allDetail).isShown());
    }

    /**
     * Opens the payment dialog. With `loaded` set, it waits until the payment types are shown.
     */
    private Dialog paymentDialog(boolean loaded) {
        click(R.id.linearLayout_paymentType);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (loaded)
            TestSupport.idleUntil(() -> dialog.findViewById(R.id.linear_pay).isShown());
        return dialog;
    }

    /** Chooses online payment in the payment dialog and taps this row of its bank list. */
    private static void pickBank(Dialog dialog, int row) {
        clickInDialog(R.id.linearLayout_online);
        RecyclerView banks = dialog.findViewById(R.id.recyclerView_bank);
        // As with the order lines, the list binds rows only once it is measured and laid out.
        // `row` must be a bound row, since `getChildAt` returns null past the last child.
        banks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        banks.layout(0, 0, 1080, 300);
        banks.getChildAt(row).findViewById(R.id.tv_title).performClick();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private static void clickInDialog(int id) {
        // Acts on `ShadowDialog`'s latest dialog, not on a dialog passed in.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The texts of these views of the screen, separated by spaces. */
    private String text(int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids)
            texts.append(' ').append(((TextView) screen.findViewById(id)).getText());
        // `substring(1)` drops the leading space; called with no ids, it throws
        // `StringIndexOutOfBoundsException`.
        return texts.substring(1);
    }

    private String order(String serviceId, String detailId) {
        // Creates an order through the backend with a fixed date, time 10:00, amount 200000,
        // duration 4, a female employee, and quantity 2 of the given detail. It returns the order
        // id from the reply.
        return TestSupport.result("orders", token, "{'serviceId':'" + serviceId + "','addressId':'1','carwashServiceId':'1',"
                + "'visitDate':'2030-03-21','visitTime':'10:00','netAmount':'200000','duration':'4','employeeGender':'female',"
                + "'serviceDetails':[{'serviceDetailId':'" + detailId + "','quantity':'2'}]}").get("orderId").getAsString();
    }
}
