/*
 * Robolectric tests of sign-up and activation on `MainActivity` against a local backend. `setUp`
 * opens the entrance screen and taps sign-up, so every test starts on `RegisterFragment`.
 * `register` types a name and phone and presses `btn_signup`; the activation fragment uses the
 * same id to submit the code. `BackendServer.lastCode` supplies the code the server sent. The
 * tests check the fragment shown, the tokens and user stored by `AppPreferences`, toasts, and the
 * resend countdown.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ActivationFragment;
import unnamed.AppPreferences;
import unnamed.RegisterFragment;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Idling the main looper lets pending fragment transactions and posted work run before the
        // next tap.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_signup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof RegisterFragment);
    }

    @Test
    public void signUpThenActivateOpensHome() {
        // The phone is typed in Persian digits, and is stored and used by the backend as
        // 09121234567.
        register("سارا رضایی", "۰۹۱۲۱۲۳۴۵۶۷");
        TestSupport.idleUntil(() -> shown() instanceof ActivationFragment);
        Context context = RuntimeEnvironment.getApplication();
        // Registration stores only a temporary token; the login token comes after activation.
        assertNotNull(new AppPreferences().getTempLoginToken(context));

        type(R.id.input_activationCode, BackendServer.lastCode("09121234567"));
        main.findViewById(R.id.btn_signup).performClick();
        TestSupport.idleUntil(main::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(new AppPreferences().getLoginToken(context));
        UserObject user = new Gson().fromJson(new AppPreferences().getUserObject(context), UserObject.class);
        assertEquals("سارا رضایی", user.getFullName());
        assertEquals("09121234567", user.getCellNumber());
        // The stored user keeps the activation code that the server sent.
        assertEquals(BackendServer.lastCode("09121234567"), user.getActivationCode());
    }

    @Test
    public void aWrongCodeIsRefusedAndResendGivesANewCodeAndRestartsTheCountdown() {
        register("علی", "09351112233");
        TestSupport.idleUntil(() -> shown() instanceof ActivationFragment);
        String firstCode = BackendServer.lastCode("09351112233");
        String firstToken = new AppPreferences().getTempLoginToken(main);

        // Picks a code that differs from the real one.
        type(R.id.input_activationCode, firstCode.equals("00000") ? "11111" : "00000");
        main.findViewById(R.id.btn_signup).performClick();
        String before = ShadowToast.getTextOfLatestToast();
        // `!=` compares references, so the wait ends as soon as the latest toast is a different
        // string object from the one read before.
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != before);
        assertFalse(main.isFinishing());
        assertNull(new AppPreferences().getLoginToken(main));

        View resend = main.findViewById(R.id.layout_resendCode);
        assertNotEquals(View.VISIBLE, resend.getVisibility());
        // The countdown has ended after 61 seconds, and resend appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        // Resend brings back the timer at once. The new code request stores a new temporary token,
        // after which resend is hidden.
        main.findViewById(R.id.btn_resend_code).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.TV_timer).getVisibility());
        TestSupport.idleUntil(() -> !firstToken.equals(new AppPreferences().getTempLoginToken(main)));
        assertNotEquals(View.VISIBLE, resend.getVisibility());

        type(R.id.input_activationCode, BackendServer.lastCode("09351112233"));
        main.findViewById(R.id.btn_signup).performClick();
        TestSupport.idleUntil(main::isFinishing);
        assertNotNull(new AppPreferences().getLoginToken(main));
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSentAndTheServerRefusesAKnownPhone() {
        // Each case holds a name, a phone, a referral code and the expected toast. Each is refused
        // before any request, so no code is sent to that phone.
        String[][] cases = {
                {"", "09121234567", "", "لطفا نام کاربری خود را وارد کنید"},
                {"مینا", "", "", "لطفا شماره تلفن همراه خود را وارد کنید"},
                {"مینا", "12345", "", "شماره وارد شده معتبر نمی باشد"},
                {"مینا", "09121234567", "ab", "کد معرف وارد شده معتبر نمی باشد"}};
        for (String[] c : cases) {
            type(R.id.reagentCode, c[2]);
            register(c[0], c[1]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertNull(BackendServer.lastCode("09121234567"));

        type(R.id.reagentCode, "");
        register("مینا", "09121234567");
        TestSupport.idleUntil(() -> shown() instanceof ActivationFragment);
        type(R.id.input_activationCode, BackendServer.lastCode("09121234567"));
        main.findViewById(R.id.btn_signup).performClick();
        TestSupport.idleUntil(main::isFinishing);

        // After the user's data is cleared and `MainActivity` is built again, registering the same
        // phone is refused by the server, and the form stays.
        new AppPreferences().clearPreferences(main);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_signup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        register("مینا", "09121234567");
        String before = ShadowToast.getTextOfLatestToast();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != before);
        assertTrue(shown() instanceof RegisterFragment);
    }

    @Test
    public void theCountdownGoesOnAfterTheScreenComesBack() {
        register("علی", "09351112233");
        TestSupport.idleUntil(() -> shown() instanceof ActivationFragment);
        // Ten seconds pass while paused, then 61 more after resume. Resend must show and the timer
        // must be hidden.
        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_resendCode).getVisibility());
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.TV_timer).getVisibility());
    }

    @Test
    public void goingBackBeforeTheAnswerLeavesTheEarlierScreenAsItIs() {
        // Back while registering: the entrance screen stays, nothing is stored.
        View send = main.findViewById(R.id.btn_signup);
        // Back is pressed before the registration answer arrives. The test waits until the button
        // is enabled again: the form has gone, and no temporary token is stored.
        register("علی", "09351112233");
        main.onBackPressed();
        TestSupport.idleUntil(send::isEnabled);
        assertFalse(shown() instanceof RegisterFragment);
        assertNull(new AppPreferences().getTempLoginToken(main));

        // Back while a new code is asked for: the sign-up screen stays.
        main.findViewById(R.id.btn_signup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        register("علی", "09351112233");
        TestSupport.idleUntil(() -> shown() instanceof ActivationFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Resend is pressed and back is pressed inside `answerAfter`. Afterwards the sign-up form
        // must still be shown.
        TestSupport.answerAfter(() -> {
            main.findViewById(R.id.btn_resend_code).performClick();
            main.onBackPressed();
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof RegisterFragment);
    }

    private void register(String name, String phone) {
        type(R.id.input_name, name);
        type(R.id.input_phoneNumber, phone);
        main.findViewById(R.id.btn_signup).performClick();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private Fragment shown() {
        // The fragment shown is the one in `fragment_container`.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
