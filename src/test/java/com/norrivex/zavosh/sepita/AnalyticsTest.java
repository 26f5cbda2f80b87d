/*
 * Walks one user through the app under Robolectric and checks what gets reported on the way.
 * Opening the splash starts Crashlytics and then Answers once. Signing up and signing in each log
 * a named event followed by a method and success record. Tapping the first service logs its title,
 * and paying with a discount code logs Discount and then New Order. Answers keeps events across
 * screens, so each step compares only the end of the event list. idleUntil runs the main looper
 * until the asynchronous server answers have been handled.
 */
package com.norrivex.zavosh.sepita;

import static com.norrivex.zavosh.sepita.TestSupport.idleUntil;
import static org.junit.Assert.*;

import android.app.*;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.model.*;
import com.norrivex.zavosh.sepita.view.activity.*;

import backend.BackendServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import unnamed.*;

/** What the app sends from the splash to an order; profile, support and about events are checked with their screens. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final String PHONE = "09121234567";

    @Test
    public void crashReportingStartsAndSignUpSignInServiceDiscountAndOrderAreLogged() throws Exception {
        TestSupport.startBackend();
        Answers.getInstance().clear();
        // The start count is compared with its value just before, so the check holds whatever else
        // already ran in this process.
        int starts = Bootstrap.getStartCount();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(starts + 1, Bootstrap.getStartCount());
        assertEquals("[Crashlytics, Answers]", Bootstrap.getStartedKits().toString());

        // Returns the main activity with the sign-up form open.
        Activity signUp = entrance(R.id.btn_signup);
        type(signUp, R.id.input_name, "Ali");
        type(signUp, R.id.input_phoneNumber, PHONE);
        signUp.findViewById(R.id.btn_signup).performClick();
        idleUntil(() -> events().endsWith("{name=signUp, attributes={Phone Number=" + PHONE + "}}{method=SignUp, success=true}]"));
        Activity signIn = entrance(R.id.btn_login);
        type(signIn, R.id.input_name, PHONE);
        // The sign-in form reuses input_name for the phone and input_email for the code the
        // backend issued to that phone at sign-up.
        type(signIn, R.id.input_email, BackendServer.lastCode(PHONE));
        signIn.findViewById(R.id.btn_login).performClick();
        // The activity that sign-in started is brought up as the home screen.
        Activity home = TestSupport.open(TestSupport.nextStarted(signIn));
        assertTrue(events().endsWith("{name=login, attributes={Phone Number=" + PHONE + "}}{method=SignIn, success=true}]"));

        RecyclerView services = home.findViewById(R.id.recyclerView);
        idleUntil(() -> services.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list creates its child views, which the tap below needs.
        services.measure(0, 0);
        services.layout(0, 0, 900, 900);
        services.getChildAt(0).performClick();
        assertTrue(events().endsWith("{name=Service Selected, attributes={Title=نظافت منزل}}]"));

        Application app = RuntimeEnvironment.getApplication();
        ApiResponse<?>[] added = new ApiResponse<?>[1];
        // The address is added through the API client first. The one-element array lets the
        // callback hand its response out of the lambda.
        ApiClient.getInstance(app).addAddress(new Gson().fromJson("{title:Home,address:Street}", AddressNew.class), (e, r) -> added[0] = r);
        idleUntil(() -> added[0] != null);
        // the order as the steps before the payment leave it
        new PostOrderStorage(app).save(new Gson().fromJson("{serviceId:1,serviceTypeCodeId:1,serviceDetails:[{serviceDetailId:11,quantity:1}],duration:3,"
                + "number:1,netAmount:150000,visitDate:'2030-01-01',visitTime:'08:00',employeeGender:notimportant,address:{phone:0210}}", PostOrderObject.class));
        // A static field carries the chosen address, here id 1, to the payment step.
        AddressFragment.selectedAddress = new Gson().fromJson("{id:1}", AddressNew.class);
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent(app, DetailsActivity.class).putExtra("workers", true)).setup().get();
        // Shows the payment step directly, since the order the earlier steps would build is
        // already stored.
        new FragmentNavigator(details, details.getSupportFragmentManager()).replaceFragment(new PaymentFragment(), true);
        idleUntil(() -> details.findViewById(R.id.TV_takhfif) != null);
        details.findViewById(R.id.TV_takhfif).performClick();
        // ShadowDialog returns the dialog shown most recently, here the discount dialog.
        Dialog discount = ShadowDialog.getLatestDialog();
        ((TextView) discount.findViewById(R.id.et_discountCode)).setText("SEPITA10");
        discount.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> !discount.isShowing());
        // On the payment step btn_login places the order.
        details.findViewById(R.id.btn_login).performClick();
        // Discount is logged just before New Order, and both attributes are 1 here.
        idleUntil(() -> events().endsWith("{name=Discount, attributes={Discount=1}}, CustomEvent{name=New Order, attributes={Phone Number=1}}]"));
    }

    /** The entrance screen, with one of its buttons pressed. */
    private static Activity entrance(int button) {
        // Each call builds a fresh MainActivity, so sign-up and sign-in each get their own screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(button) != null);
        main.findViewById(button).performClick();
        // Both forms have input_name, so its appearance shows the chosen form is up.
        idleUntil(() -> main.findViewById(R.id.input_name) != null);
        return main;
    }

    private static String events() {
        // The checks above compare against the list's toString form, with events written back to
        // back.
        return Answers.getInstance().getLoggedEvents().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
