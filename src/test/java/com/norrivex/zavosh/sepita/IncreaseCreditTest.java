/*
 * Drives IncreaseCreditActivity against the local BackendServer: loaded() waits for the amount box
 * to become visible, and pay() taps pay and returns the data string of the started activity, the
 * payment page address. Tests check that the preset amount and the chosen bank appear in that
 * address, that fetching the page raises the backend credit and the screen shows it after resume,
 * that an amount is required and its separators are stripped, and that loading still works after a
 * refused token.
 */
package com.norrivex.zavosh.sepita;

import static com.norrivex.zavosh.sepita.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.view.activity.IncreaseCreditActivity;

import java.net.*;

import backend.BackendServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class IncreaseCreditTest {

    private static final String PHONE = "09121234567";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void paysAPresetAmountThroughTheChosenBankAndTheCreditGrows() throws Exception {
        TestSupport.signIn(PHONE, "Ali");
        ActivityController<IncreaseCreditActivity> controller = Robolectric.buildActivity(IncreaseCreditActivity.class).setup();
        IncreaseCreditActivity credit = loaded(controller.get());
        // The credit starts at 0, followed by the five presets in order; (?s) lets .* span the
        // labels that sit between these lines.
        assertTrue(TestSupport.visibleTexts(credit.findViewById(R.id.linearBox)).matches("(?s).*: \n0\n.*\n20,000\n.*\n50,000\n.*\n100,000\n.*\n200,000\n.*\n500,000\n.*"));
        credit.findViewById(R.id.price2).performClick();
        RecyclerView banks = credit.findViewById(R.id.recyclerView_bank);
        // Without measure and layout no view holders exist, and findViewHolderForAdapterPosition
        // would return null.
        banks.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), 0);
        banks.layout(0, 0, 900, 100);
        // Adapter position 1 is sent as bank=2, as the page check shows.
        TextView bank = banks.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_title);
        bank.performClick();
        String page = pay(credit);
        assertTrue(page, page.matches("http://.*/pay\\?amount=100000&bank=2&.*"));

        // Opening the page on the backend adds the amount to the account; the screen only shows it
        // after it reloads on resume.
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());
        assertEquals(100000, BackendServer.credit(PHONE));
        controller.pause().resume();
        idleUntil(() -> "100,000".equals(((TextView) credit.findViewById(R.id.tv_credit)).getText().toString()));
    }

    @Test
    public void payNeedsAnAmountAndSendsTheTypedOneWithoutSeparators() {
        TestSupport.signIn(PHONE, "Ali");
        IncreaseCreditActivity credit = loaded(open());
        credit.findViewById(R.id.linearLayout_payment).performClick();
        // With no amount, pay shows this toast and starts nothing.
        assertEquals("مبلغی وارد نشده است.", ShadowToast.getTextOfLatestToast());
        ((TextView) credit.findViewById(R.id.ev_price)).setText("35,000");
        // "35,000" goes out as 35000, and with no bank tapped the first one, bank=1, is used.
        assertTrue(pay(credit).contains("/pay?amount=35000&bank=1&"));
    }

    @Test
    public void loadingLogsInAgainOnStatus16AndOn401() {
        // The first open must log in again after status 16, and the second after the unknown
        // token; loaded() passing is the only check.
        BackendServer.expireToken(TestSupport.signIn(PHONE, "Ali"));
        loaded(open());
        new AppPreferences().setLoginToken(app, "unknown-token");
        loaded(open());
    }

    private static IncreaseCreditActivity open() {
        return Robolectric.buildActivity(IncreaseCreditActivity.class).setup().get();
    }

    private static IncreaseCreditActivity loaded(IncreaseCreditActivity credit) {
        idleUntil(() -> credit.findViewById(R.id.linearBox).getVisibility() == View.VISIBLE);
        return credit;
    }

    /** Taps pay and returns the address of the page it opens. */
    private static String pay(IncreaseCreditActivity credit) {
        credit.findViewById(R.id.linearLayout_payment).performClick();
        return shadowOf(credit).getNextStartedActivity().getDataString();
    }
}
