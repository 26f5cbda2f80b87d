/*
 * Drives DetailsActivity through its order steps under Robolectric against the test backend. The
 * steps are the service details with their plus and minus counts, the car-wash types, the
 * home-shopping items, the booking step with hours, gender and workers, the date dialog, the
 * address list with add, edit and delete, and the payment with discount codes. Each test starts
 * from an order saved by controller and reads the results back from PostOrderStorage or from the
 * texts on screen, with digits made English by shown. Many tests swap the login token for an
 * unknown or expired one, and some hold the BackendServer lock to decide when server answers run.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrivex.zavosh.sepita.model.Address;
import com.norrivex.zavosh.sepita.model.PostOrderObject;
import com.norrivex.zavosh.sepita.view.activity.DetailsActivity;
import com.norrivex.zavosh.sepita.view.activity.MapsActivity;

import java.lang.reflect.Field;
import java.time.LocalDate;

import backend.BackendServer;
import io.blackbox_vision.wheelview.view.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AddressFragment;
import unnamed.AppPreferences;
import unnamed.BuyingHomeFragment;
import unnamed.CarWashServiceFragment;
import unnamed.NumberFormatter;
import unnamed.PaymentFragment;
import unnamed.PostOrderStorage;
import unnamed.ServiceBookingFragment;
import unnamed.ServiceDetailsFragment;
import unnamed.UserPreferences;

/** The order steps DetailsActivity hosts, up to the payment. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * The user every test signs in as, and the key for reading that user's orders back from the
     * server.
     */
    private static final String PHONE = "09121234567";

    /**
     * MapsActivity's static camera position and chosen address id outlive a test, so both are
     * reset before signing in.
     */
    @Before
    public void setUp() {
        TestSupport.startBackend();
        MapsActivity.cameraLatLng = new LatLng(35.75, 51.41);
        MapsActivity.selectedAddressId = null;
        TestSupport.signIn(PHONE, "سارا");
    }

    /**
     * Type 1 has one detail row, and submitting before any tap is refused. One unit gives 3 hours
     * and 150,000, and each further unit adds 1 hour and 50,000. Four units give 6 and 300,000,
     * and stepping back to three gives 5 and 250,000. The saved order has duration 5, net amount
     * 250000 and quantity 3, with the price stored without its comma.
     */
    @Test
    public void quantitiesFollowTheServerStepsThenBookingOpens() {
        DetailsActivity a = open("1");
        View row = rows(a, R.id.recyclerView, 1).getChildAt(0);
        submit(a);
        assertEquals(a.getString(R.string.selectPlz), toast());
        row.findViewById(R.id.plus_one).performClick();
        assertEquals("3|150,000", shown(a, R.id.time, R.id.price));
        for (int i = 0; i < 3; i++)
            row.findViewById(R.id.plus_one).performClick();
        assertEquals("6|300,000", shown(a, R.id.time, R.id.price));
        row.findViewById(R.id.minuse_one).performClick();
        assertEquals("5|250,000", shown(a, R.id.time, R.id.price));
        submit(a);
        await(a, ServiceBookingFragment.class);
        PostOrderObject order = order(a);
        assertEquals("5|250000|3", order.getDuration() + "|" + order.getNetAmount() + "|" + order.getServiceDetails().get(0).getQuantity());
    }

    /**
     * Type 4's two rows are submitted without a tap. The first load runs with an unknown token and
     * the submit with an expired one, and each call has to log in again. The booking step then
     * shows the server's 3 hours, 150,000 and one worker.
     */
    @Test
    public void stairwayDetailsThenTheServerPriceAfterAnUnknownAndAnExpiredToken() {
        new AppPreferences().setLoginToken(app(), "unknown");
        DetailsActivity a = open("4");
        rows(a, R.id.recyclerView, 2);
        assertTrue(current(a) instanceof ServiceDetailsFragment);
        BackendServer.expireToken(token());
        submit(a);
        assertEquals("3|150,000|1", booked(a));
    }

    /**
     * One address is put on the server first so the address step has a row to pick. The three
     * detail rows pass with an expired token. Date index 1 and time index 2 become tomorrow at
     * 12:00. Submit is refused until a wash type is chosen, and tapping type 0 after type 1
     * replaces the choice, giving 60000 rather than 140000. The placed order reaches the server
     * with the wash id as a JSON string, and every log under the json tag has a message.
     */
    @Test
    public void aCarWashTypeAndATimeLeadToAnOrderSent() {
        TestSupport.result("addresses", token(), "{title:'خانه',neighborhood:'ونک',address:'ملاصدرا'}");
        DetailsActivity a = open("2");
        rows(a, R.id.recyclerView, 3);
        BackendServer.expireToken(token());
        submit(a);
        await(a, CarWashServiceFragment.class);
        RecyclerView types = rows(a, R.id.recyclerView, 2);
        pickTime(a, 1, 2);
        submit(a);
        assertEquals(a.getString(R.string.selectPlz), toast());
        tap(types, 1);
        assertEquals("80000", shown(a, R.id.price));
        tap(types, 0);
        assertEquals("60000", shown(a, R.id.price));
        submit(a);
        await(a, AddressFragment.class);
        PostOrderObject order = order(a);
        assertEquals("1|60000|" + LocalDate.now().plusDays(1) + "|12:00",
                order.getCarwashServiceId() + "|" + order.getNetAmount() + "|" + order.getVisitDate() + "|" + order.getVisitTime());
        press(a, 1, 0, R.id.linearBox);
        submit(a);
        await(a, PaymentFragment.class);
        a.findViewById(R.id.btn_login).performClick();
        TestSupport.nextStarted(a);
        assertTrue(BackendServer.orders(PHONE).contains("\"carwashServiceId\":\"1\""));
        assertTrue(ShadowLog.getLogsForTag("json").stream().allMatch(log -> log.msg != null));
    }

    /**
     * One unit opens the booking step at 3 hours, 150,000 and one worker. Choosing female workers
     * and six plus taps reach 9 hours, 490,000 and two workers. A minus, then male, then six minus
     * taps bring it back to 3 hours, 150,000 and one worker, no lower. Submit without a date gives
     * selectDate; date 0 and time 0 save 08:00 and gender male.
     */
    @Test
    public void hoursPriceAndWorkersFollowTheDayLimit() {
        DetailsActivity a = open("1");
        rows(a, R.id.recyclerView, 1).getChildAt(0).findViewById(R.id.plus_one).performClick();
        submit(a);
        assertEquals("3|150,000|1", booked(a));
        a.findViewById(R.id.help).performClick();
        // The help button opens a dialog whose text starts with this phrase.
        assertTrue(text(ShadowDialog.getLatestDialog(), R.id.tv_help).startsWith("مدت کار"));
        a.findViewById(R.id.layout_female).performClick();
        for (int i = 0; i < 6; i++)
            a.findViewById(R.id.plus_one).performClick();
        assertEquals("9|490,000|2", booked(a));
        a.findViewById(R.id.minus_one).performClick();
        a.findViewById(R.id.layout_male).performClick();
        for (int i = 0; i < 6; i++)
            a.findViewById(R.id.minus_one).performClick();
        assertEquals("3|150,000|1", booked(a));
        submit(a);
        assertEquals(a.getString(R.string.selectDate), toast());
        pickTime(a, 0, 0);
        submit(a);
        await(a, AddressFragment.class);
        PostOrderObject order = order(a);
        assertEquals("3|1|150000|male|08:00", order.getDuration() + "|" + order.getNumber() + "|" + order.getNetAmount() + "|"
                + order.getEmployeeGender() + "|" + order.getVisitTime());
    }

    /**
     * Type 3 lists four items, and submit is refused until one is chosen. Rows 0 and 2 together
     * show 70000; tapping row 0 again drops its 10,000, leaving 60000. The saved order has
     * duration 1, the remaining item's detail id 33, and a date two days ahead from date index 2.
     */
    @Test
    public void homeShoppingItemsAddTheirPrices() {
        new AppPreferences().setLoginToken(app(), "unknown");
        DetailsActivity a = open("3");
        RecyclerView items = rows(a, R.id.recyclerView, 4);
        assertTrue(current(a) instanceof BuyingHomeFragment);
        submit(a);
        assertEquals("موردی انتخاب نشده است", toast());
        tap(items, 0);
        tap(items, 2);
        assertEquals("70000", shown(a, R.id.price));
        tap(items, 0);
        assertEquals("60000", shown(a, R.id.price));
        submit(a);
        assertEquals("لطفا تاریخ مورد نظر خود را مشخص کنید", toast());
        pickTime(a, 2, 1);
        submit(a);
        await(a, AddressFragment.class);
        PostOrderObject order = order(a);
        assertEquals("1|60000|33|" + LocalDate.now().plusDays(2), order.getDuration() + "|" + order.getNetAmount() + "|"
                + order.getServiceDetails().get(0).getServiceDetailId() + "|" + order.getVisitDate());
    }

    /**
     * Submit is refused until an address is chosen. A new address appears as its title, then
     * neighbourhood and address joined by an Arabic comma, and once that row is picked its phone
     * is carried into the saved order.
     */
    @Test
    public void anAddedAddressIsChosenForPayment() {
        DetailsActivity a = toAddressStep();
        submit(a);
        assertEquals(a.getString(R.string.inputAddressPlz), toast());
        a.findViewById(R.id.addAddress).performClick();
        fill("خانه", "ونک", "ملاصدرا", "0211234");
        assertEquals("خانه\nونک، ملاصدرا\n", TestSupport.visibleTexts(rows(a, R.id.recyclerView_address, 1).getChildAt(0).findViewById(R.id.linearBox)));
        press(a, 1, 0, R.id.linearBox);
        submit(a);
        await(a, PaymentFragment.class);
        assertEquals("0211234", order(a).getAddress().getPhone());
    }

    /**
     * With selectedAddressId "1" and one address already on the server, the add dialog checks
     * title, neighbourhood and address in that order, each empty one with its own toast. The valid
     * add, made with an expired token, makes two rows, and submit reaches payment without a row
     * tap. Back on the address step with an unknown token, edit opens with the stored text and its
     * change is awaited in the list. The confirmed delete of row 1 leaves the edited address as
     * the only row.
     */
    @Test
    public void emptyFieldsPreselectionEditDeleteAndAnOldOrUnknownTokenOnEveryCall() throws Exception {
        TestSupport.result("addresses", token(), "{title:'کار',neighborhood:'تجریش',address:'شریعتی'}");
        MapsActivity.selectedAddressId = "1";
        DetailsActivity a = toAddressStep();
        a.findViewById(R.id.addAddress).performClick();
        fill("", "", "", "");
        assertEquals(a.getString(R.string.inputTitlePlz), toast());
        fill("خانه", "", "", "");
        assertEquals(a.getString(R.string.inputNeighborhoodPlz), toast());
        fill("خانه", "ونک", "", "");
        assertEquals(a.getString(R.string.inputAddressPlz), toast());
        BackendServer.expireToken(token());
        fill("خانه", "ونک", "ملاصدرا", "");
        rows(a, R.id.recyclerView_address, 2);
        submit(a);
        await(a, PaymentFragment.class);

        new AppPreferences().setLoginToken(a, "unknown");
        a.onBackPressed();
        press(a, 2, 0, R.id.btn_edit);
        assertEquals("شریعتی", text(ShadowDialog.getLatestDialog(), R.id.addressEditText));
        fill("دفتر", "تجریش", "شریعتی ۱۰", "");
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(rows(a, R.id.recyclerView_address, 2)).contains("دفتر"));
        press(a, 2, 1, R.id.btn_delete);
        assertEquals(a.getString(R.string.doUWantToDeleteAddress), text(ShadowDialog.getLatestDialog(), R.id.text));
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertEquals("دفتر\nتجریش، شریعتی ۱۰\n", TestSupport.visibleTexts(rows(a, R.id.recyclerView_address, 1).getChildAt(0).findViewById(R.id.linearBox)));
    }

    /**
     * amounts reads price, discount, final price and credit. sepita10 in lower case takes 10,000
     * off 70,000. The order is then placed with an expired token, the screen it opens shows 1001,
     * and the server's copy has net 70000 and final 60000.
     */
    @Test
    public void aDiscountedOrderIsSentAndItsDetailsOpen() throws Exception {
        DetailsActivity a = toPayment();
        assertEquals("70000|0|70000|25000", amounts(a));
        discount(a, "sepita10");
        assertEquals("70000|10000|60000|25000", amounts(a));
        BackendServer.expireToken(token());
        a.findViewById(R.id.btn_login).performClick();
        Activity details = TestSupport.open(TestSupport.nextStarted(a));
        TestSupport.idleUntil(() -> TestSupport.visibleTexts(details.getWindow().getDecorView()).contains("1001\n"));
        assertTrue(BackendServer.orders(PHONE).contains("\"netAmount\":70000,\"finalAmount\":60000"));
        assertTrue(ShadowLog.getLogsForTag("json").stream().allMatch(log -> log.msg != null));
    }

    /**
     * A code of one space counts as empty. After the token expires, NOPE is rejected and welcome50
     * takes 50,000 off. A later SEPITA10 replaces that with 10,000 instead of adding to it.
     */
    @Test
    public void discountCodesAreCheckedByTheServerAfterLoggingInAgain() throws Exception {
        DetailsActivity a = toPayment();
        discount(a, " ");
        assertEquals("لطفا کد تخفیف خود را وارد کنید", toast());
        BackendServer.expireToken(token());
        discount(a, "NOPE");
        assertEquals("کد تخفیف وارد شده معتبر نیست", toast());
        discount(a, "welcome50");
        assertEquals("70000|50000|20000|25000", amounts(a));
        discount(a, "SEPITA10");
        assertEquals("70000|10000|60000|25000", amounts(a));
    }

    /**
     * setup runs the activity through create, start and resume, and makes it visible.
     */
    private static DetailsActivity open(String type) {
        return controller(type).setup().get();
    }

    /** Home shopping, fruit (50000) on a base of 20000: the shortest way to the address step. */
    private static DetailsActivity toAddressStep() {
        DetailsActivity a = open("3");
        tap(rows(a, R.id.recyclerView, 4), 1);
        // The first offered date and time; without them the submit is refused.
        pickTime(a, 0, 0);
        submit(a);
        await(a, AddressFragment.class);
        return a;
    }

    /**
     * The server address and a credit of 25000 are set before the screen opens, so payment shows
     * that credit and row 0 can be chosen.
     */
    private static DetailsActivity toPayment() {
        TestSupport.result("addresses", token(), "{title:'خانه',neighborhood:'ونک',address:'ملاصدرا'}");
        new UserPreferences(app()).setCredit("25000");
        DetailsActivity a = toAddressStep();
        press(a, 1, 0, R.id.linearBox);
        submit(a);
        await(a, PaymentFragment.class);
        return a;
    }

    private static void fill(String title, String neighborhood, String address, String phone) {
        // The add and edit dialogs share these fields and button, so one helper fills either. It
        // acts on the latest dialog, which must already be open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.stateEditText)).setText(title);
        ((EditText) dialog.findViewById(R.id.neighborhoodEditText)).setText(neighborhood);
        ((EditText) dialog.findViewById(R.id.addressEditText)).setText(address);
        ((EditText) dialog.findViewById(R.id.phoneEditText)).setText(phone);
        dialog.findViewById(R.id.addAddress).performClick();
    }

    private static void pickTime(DetailsActivity a, int date, int time) {
        // The wheels take item indexes. In these tests date index n is n days from today, and time
        // index 0 is 08:00 and index 2 is 12:00.
        a.findViewById(R.id.date_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.loop_view)).setSelectedItem(date);
        ((WheelView) dialog.findViewById(R.id.time_loop_view)).setSelectedItem(time);
        dialog.findViewById(R.id.confirmBtn).performClick();
    }

    private static void discount(DetailsActivity a, String code) {
        // A rejected code leaves the dialog open, so the dialog is opened only when it is closed.
        if (!ShadowDialog.getLatestDialog().isShowing())
            a.findViewById(R.id.TV_takhfif).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_discountCode)).setText(code);
        // Toasts are counted before the press so the wait below can tell a new toast from an old
        // one.
        int toasts = ShadowToast.shownToastCount();
        dialog.findViewById(R.id.btn_submit).performClick();
        // Either outcome ends the wait: a valid code closes the dialog, and an empty or invalid
        // one shows a toast.
        TestSupport.idleUntil(() -> !dialog.isShowing() || ShadowToast.shownToastCount() > toasts);
    }

    private static String amounts(DetailsActivity a) {
        // The currency word and its spaces are dropped, leaving plain numbers such as
        // 70000|0|70000|25000.
        return shown(a, R.id.TV_price, R.id.takhfif, R.id.finalprice, R.id.txt_credit).replace(" تومان ", "");
    }

    /** Time, price and workers once the booking step has its dates. */
    private static String booked(DetailsActivity a) {
        // Both conditions are awaited so the numbers read belong to the booking step and not to
        // the step before it.
        TestSupport.idleUntil(() -> current(a) instanceof ServiceBookingFragment && a.findViewById(R.id.date_layout).isShown());
        return shown(a, R.id.time, R.id.price, R.id.num_of_workers);
    }

    /**
     * Joins the texts of the given views with "|", so time and price read as "3|150,000" once
     * their Persian digits are made English; commas stay.
     */
    private static String shown(DetailsActivity a, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int id : ids)
            texts.append(texts.length() > 0 ? "|" : "").append(((TextView) a.findViewById(id)).getText());
        return NumberFormatter.toEnglishDigits(texts.toString());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void submit(DetailsActivity a) {
        a.findViewById(R.id.btn_submit).performClick();
    }

    /**
     * Runs the main looper until the container holds a fragment of the given class.
     */
    private static void await(DetailsActivity a, Class<?> step) {
        TestSupport.idleUntil(() -> step.isInstance(current(a)));
    }

    /**
     * Each step saves its choices into PostOrderStorage, so loading it shows what the steps have
     * left so far.
     */
    private static PostOrderObject order(DetailsActivity a) {
        return new PostOrderStorage(a).load();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * count is the number of address rows to wait for; row and id pick the view clicked in that
     * row.
     */
    private static void press(DetailsActivity a, int count, int row, int id) {
        rows(a, R.id.recyclerView_address, count).getChildAt(row).findViewById(id).performClick();
    }

    private static Fragment current(DetailsActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Waits for the exact count, so a list still showing an older load is never read.
     */
    private static RecyclerView rows(DetailsActivity a, int id, int count) {
        TestSupport.idleUntil(() -> a.findViewById(id) != null && ((RecyclerView) a.findViewById(id)).getAdapter().getItemCount() == count);
        RecyclerView list = a.findViewById(id);
        // A layout without a tap gives the list child views that callers can read or click.
        tap(list, -1);
        return list;
    }

    /** Lays the list out as the next frame would, then taps a row (none for -1). */
    private static void tap(RecyclerView list, int row) {
        // A fixed width of 1080 and a height of at most 1920, as a phone screen would give;
        // without this, rows added since the last layout have no views yet.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        if (row >= 0)
            list.getChildAt(row).performClick();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The token that signIn stored, which expireToken and the server result and call helpers use
     * as a key.
     */
    private static String token() {
        return new AppPreferences().getLoginToken(app());
    }

    /**
     * Two addresses; row 0 is chosen and then deleted. While the reload after the delete is held,
     * and again after an edit, the list must show 0 rows rather than the old ones. Once reloaded
     * one row remains, and submit is refused with inputAddressPlz because the deleted address is
     * no longer the choice.
     */
    @Test
    public void aDeletedOrEditedAddressLeavesNoStaleRowsAndADeletedChoiceIsNotOrdered() throws Exception {
        TestSupport.result("addresses", token(), "{title:'خانه',neighborhood:'ونک',address:'ملاصدرا'}");
        TestSupport.result("addresses", token(), "{title:'کار',neighborhood:'تجریش',address:'شریعتی'}");
        DetailsActivity a = toAddressStep();
        press(a, 2, 0, R.id.linearBox); // chosen, then deleted
        press(a, 2, 0, R.id.btn_delete);
        RecyclerView list = a.findViewById(R.id.recyclerView_address);
        assertEquals(0, rowsWhileTheReloadWaits(list, () -> ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick(), "ملاصدرا", false));
        press(a, 1, 0, R.id.btn_edit);
        assertEquals(0, rowsWhileTheReloadWaits(list, () -> fill("کار", "تجریش", "شریعتی ۱۲", ""), "شریعتی ۱۲", true));
        rows(a, R.id.recyclerView_address, 1);
        submit(a);
        assertEquals(a.getString(R.string.inputAddressPlz), toast());
        assertTrue(current(a) instanceof AddressFragment);
    }

    /**
     * For types 1 and 3, the screen opens with an unknown token while the lock holds the server,
     * so the 401 and the re-login it triggers can be timed. The server is stopped before the
     * re-login is answered, and checkConnection must be toasted. The loop then restarts the server
     * and signs in for the next type.
     */
    @Test
    public void aReLoginWithNoAnswerShowsTheConnectionMessage() throws Exception {
        for (String type : new String[] {"1", "3"}) {
            new AppPreferences().setLoginToken(app(), "unknown");
            synchronized (BackendServer.class) {
                open(type);
            }
            if (type.equals("3"))
                runNextAnswer(); // the dates; the details call waits for the lock
            awaitAnswer(); // the details' 401
            BackendServer.stop(); // the re-login gets no answer; the server starts again below
            int shown = ShadowToast.shownToastCount();
            assertEquals(app().getString(R.string.checkConnection), toastAfter(shown));
            TestSupport.startBackend();
            TestSupport.signIn(PHONE, "سارا");
        }
    }

    /**
     * The details call's 401 leads to a re-login that waits on the held lock while the activity is
     * recreated. After the lock is released, the new screen must still load its one detail row.
     */
    @Test
    public void aReLoginAnsweredAfterTheScreenTurnedLeavesTheOldScreenAlone() throws Exception {
        new AppPreferences().setLoginToken(app(), "unknown");
        ActivityController<DetailsActivity> screen;
        synchronized (BackendServer.class) {
            screen = controller("1").setup();
        }
        awaitAnswer(); // the details' 401
        synchronized (BackendServer.class) {
            shadowOf(Looper.getMainLooper()).idle(); // the re-login is asked and waits
            screen.recreate(); // the screen turns
        }
        rows(screen.get(), R.id.recyclerView, 1);
    }

    /**
     * The backend's static data is reached by reflection so that only two hours are offered.
     * Confirming the date dialog with the wheels untouched must give 10:00, the hour the wheel
     * shows, on the shopping, booking and car-wash screens.
     */
    @Test
    public void withTwoHoursAWheelLeftAloneGivesTheHourItShows() throws Exception {
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        ((JsonObject) data.get(null)).add("hours", new JsonParser().parse("['08:00','10:00']")); // two free hours
        DetailsActivity shopping = open("3");
        tap(rows(shopping, R.id.recyclerView, 4), 0);
        assertTrue(confirmUnturned(shopping).endsWith(" 10:00"));

        DetailsActivity booking = open("1");
        rows(booking, R.id.recyclerView, 1).getChildAt(0).findViewById(R.id.plus_one).performClick();
        submit(booking);
        booked(booking);
        assertTrue(confirmUnturned(booking).endsWith(" 10:00"));

        DetailsActivity wash = open("2");
        rows(wash, R.id.recyclerView, 3);
        submit(wash);
        await(wash, CarWashServiceFragment.class);
        tap(rows(wash, R.id.recyclerView, 2), 0);
        wash.findViewById(R.id.date_layout).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.loop_view)).setSelectedItem(1);
        // Cancelling after turning only the date wheel leaves no time chosen, so the next submit
        // asks for a date.
        ShadowDialog.getLatestDialog().findViewById(R.id.canel_Btn).performClick(); // a date but no time
        submit(wash);
        assertEquals(wash.getString(R.string.selectDate), toast());
        assertTrue(confirmUnturned(wash).endsWith(" 10:00"));
        submit(wash);
        await(wash, AddressFragment.class);
        assertEquals("10:00", order(wash).getVisitTime());
    }

    /**
     * With the server stopped, a pull on the car-wash types empties the list, toasts
     * checkConnection and stops the spinner. A shopping screen opened without a server gives the
     * same toast on its first load and on a pull. Once the server is back and the user signed in
     * again, a pull loads its four rows and stops the spinner.
     */
    @Test
    public void aPullOrAFirstLoadWithNoAnswerStopsTheSpinnersAndSaysWhy() throws Exception {
        DetailsActivity wash = open("2");
        rows(wash, R.id.recyclerView, 3);
        submit(wash);
        await(wash, CarWashServiceFragment.class);
        RecyclerView types = rows(wash, R.id.recyclerView, 2);
        BackendServer.stop();
        SwipeRefreshLayout washPull = wash.findViewById(R.id.refresh);
        int shown = ShadowToast.shownToastCount();
        TestSupport.pull(washPull);
        tap(types, -1);
        assertEquals(0, types.getChildCount()); // no row left to read from the emptied list
        assertEquals(app().getString(R.string.checkConnection), toastAfter(shown));
        assertFalse(washPull.isRefreshing());

        shown = ShadowToast.shownToastCount();
        DetailsActivity a = open("3");
        assertEquals(app().getString(R.string.checkConnection), toastAfter(shown));
        SwipeRefreshLayout pull = a.findViewById(R.id.swiperefresh);
        shown = ShadowToast.shownToastCount();
        TestSupport.pull(pull);
        assertEquals(app().getString(R.string.checkConnection), toastAfter(shown));
        assertFalse(pull.isRefreshing());
        TestSupport.startBackend();
        TestSupport.signIn(PHONE, "سارا");
        TestSupport.pull(pull);
        rows(a, R.id.recyclerView, 4);
        assertFalse(pull.isRefreshing());
    }

    /**
     * The payment layout keeps a hidden button with the btn_submit id. Pressing it before the
     * discount dialog has ever opened gives the empty-code toast.
     */
    @Test
    public void theHiddenDiscountButtonAsksForACodeBeforeTheDialogOpened() {
        DetailsActivity a = toPayment();
        submit(a); // the layout's own apply button, kept hidden
        assertEquals("لطفا کد تخفیف خود را وارد کنید", toast());
    }

    /**
     * Saves an order whose service and type ids are both type, with an empty address, and passes a
     * matching service as a JSON extra. setup is left to the caller so a test can start the screen
     * while holding the server lock.
     */
    private static ActivityController<DetailsActivity> controller(String type) {
        PostOrderObject order = new PostOrderObject();
        order.setServiceId(type);
        order.setServiceTypeCodeId(type);
        order.setAddress(new Address());
        new PostOrderStorage(app()).save(order);
        String service = "{'id':'" + type + "','title':'خدمت','serviceTypeCode':'" + type + "','isActive':true}";
        return Robolectric.buildActivity(DetailsActivity.class, new Intent(app(), DetailsActivity.class).putExtra("service", service));
    }

    /** Waits, without running it, until an answer is queued on the main looper. */
    private static void awaitAnswer() {
        // Polls without running the looper, so the answer stays queued until the test chooses to
        // run it.
        TestSupport.awaitWithoutRunning(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the next answer while the server holds the calls it makes. */
    private static void runNextAnswer() {
        // Running the looper under the lock lets the answer's own server calls start, but they get
        // no reply until the lock is released.
        awaitAnswer();
        synchronized (BackendServer.class) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Does the action and, once the server holds (kept) or no longer holds this text, runs its
     * answer (it ends with a toast) while the server holds the reload that follows; then lays the
     * list out as the next frame would: the rows still shown.
     */
    private static int rowsWhileTheReloadWaits(RecyclerView list, Runnable action, String served, boolean kept) {
        // Toasts are counted first so the answer's toast can be told from earlier ones.
        int shown = ShadowToast.shownToastCount();
        action.run();
        // The server's address list is read with the same token. kept true waits for the text to
        // appear (an edit saved), and false waits for it to vanish (a delete done).
        TestSupport.awaitWithoutRunning(() -> TestSupport.call("addresses", token(), null).toString().contains(served) == kept);
        // Under the lock the reload that the answer triggers cannot finish, so the count taken is
        // what the list shows before fresh rows arrive.
        synchronized (BackendServer.class) {
            toastAfter(shown);
            tap(list, -1);
            return list.getChildCount();
        }
    }

    private static String toastAfter(int shown) {
        // Runs the main looper until a toast newer than the given count is shown, then returns its
        // text.
        TestSupport.idleUntil(() -> ShadowToast.shownToastCount() > shown);
        return toast();
    }

    /** Opens the date dialog and confirms it with the wheels left alone: the date and time shown. */
    private static String confirmUnturned(DetailsActivity a) {
        // Opens the dialog and confirms it at once, so whatever the wheels showed becomes the
        // choice.
        a.findViewById(R.id.date_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirmBtn).performClick();
        return shown(a, R.id.btn_date);
    }
}
