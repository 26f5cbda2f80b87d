/*
 * Drives the login screens of MainActivity: setUp leaves a user that the backend knows but that is
 * not logged in on the device, opens MainActivity and taps through to LoginFragment. login() and
 * type() fill the phone and code fields and tap the login button, and shown() returns whatever
 * fragment sits in the container. Tests cover a login that stores the token and user and opens
 * home, refusals made locally and by the server, asking for a new code for a forgotten password,
 * logging in again with the stored user when HistoryActivity's token is refused, and pressing back
 * while an answer is pending.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.model.UserObject;
import com.norrivex.zavosh.sepita.view.activity.HistoryActivity;
import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppPreferences;
import unnamed.ForgetPasswordFragment;
import unnamed.LoginFragment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "09127654321";
    private MainActivity main;
    /**
     * The activation code the backend issued during setUp, which is the correct password for
     * PHONE.
     */
    private String code;

    @Before
    public void setUp() {
        TestSupport.startBackend();
        // Signed up, but not logged in on this device.
        TestSupport.signIn(PHONE, "رضا");
        // Clearing preferences drops the token and user that the sign-in stored, while the backend
        // still knows the phone.
        new AppPreferences().clearPreferences(RuntimeEnvironment.getApplication());
        code = BackendServer.lastCode(PHONE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after the start and after the tap lets the fragment transaction commit before
        // shown() reads the container.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof LoginFragment);
    }

    @Test
    public void loginStoresTheTokenAndUserAndOpensHome() {
        // The phone is typed in international form with spaces, yet the stored user must carry
        // PHONE, so the input is normalized to it.
        login("+98 912 765 4321", code);
        // A successful login finishes MainActivity after starting HomeActivity.
        TestSupport.idleUntil(main::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(new AppPreferences().getLoginToken(main));
        UserObject user = new Gson().fromJson(new AppPreferences().getUserObject(main), UserObject.class);
        assertEquals(PHONE, user.getCellNumber());
        assertEquals(code, user.getActivationCode());
    }

    @Test
    public void badInputIsRefusedLocallyAndWrongCredentialsGetTheServersMessage() {
        // Each row holds a phone, a code and the expected toast; these inputs are rejected before
        // any request, so the toast is there right after the click.
        String[][] cases = {
                {"", code, "لطفا شماره تلفن همراه خود را وارد کنید"},
                {PHONE, "", "لطفا رمز عبور خود را وارد کنید"},
                {"0912", code, "شماره وارد شده معتبر نمی باشد"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }

        login(PHONE, code + "9");
        // A wrong code passes the local checks; the toast shown at click time is kept, and the
        // test waits for a different one, the server's answer.
        String local = ShadowToast.getTextOfLatestToast();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != local);
        assertFalse(main.isFinishing());
        assertNull(new AppPreferences().getLoginToken(main));
        // After the refusal nothing is stored, the screen stays, and the button is enabled again
        // for a retry.
        assertTrue(main.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void forgottenPasswordSendsANewCodeToAKnownPhoneOnly() {
        main.findViewById(R.id.btn_forgot_password).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof ForgetPasswordFragment);

        // Inside ForgetPasswordFragment, btn_signup and input_name are the send button and the
        // phone field.
        main.findViewById(R.id.btn_signup).performClick();
        assertEquals("لطفا شماره تلفن همراه خود را وارد کنید", ShadowToast.getTextOfLatestToast());

        type(R.id.input_name, "09120000000");
        main.findViewById(R.id.btn_signup).performClick();
        String local = ShadowToast.getTextOfLatestToast();
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != local);
        // An unknown phone gets a server message and the fragment stays.
        assertTrue(shown() instanceof ForgetPasswordFragment);

        type(R.id.input_name, PHONE);
        main.findViewById(R.id.btn_signup).performClick();
        TestSupport.idleUntil(() -> shown() instanceof LoginFragment);
        // A known phone returns to LoginFragment, and the backend has issued a different code,
        // which then logs in.
        assertNotEquals(code, BackendServer.lastCode(PHONE));

        login(PHONE, BackendServer.lastCode(PHONE));
        TestSupport.idleUntil(main::isFinishing);
    }

    @Test
    public void anUnknownOrExpiredTokenIsRefusedAndTheScreenLogsInAgainWithTheStoredUser() {
        UserObject user = new UserObject();
        user.setCellNumber(PHONE);
        user.setActivationCode(code);
        // This stored user is what the screen logs in with again when its token is refused.
        new AppPreferences().setUserObject(main, new Gson().toJson(user));
        new AppPreferences().setLoginToken(main, "unknown-token");

        // The first pass recovers from a token the backend never issued and the second from an
        // expired one; neither may show a toast.
        String refreshed = ordersLoadedAfterLoginAgain();
        assertNotEquals("unknown-token", refreshed);

        BackendServer.expireToken(refreshed);
        assertNotEquals(refreshed, ordersLoadedAfterLoginAgain());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goingBackBeforeTheAnswerLeavesTheEarlierScreenAsItIs() {
        // Back while logging in: the entrance screen stays, no login is stored.
        View send = main.findViewById(R.id.btn_login);
        login(PHONE, code);
        // Back is pressed before the login answer is handled; the late answer must not store a
        // token or finish the activity.
        main.onBackPressed();
        // The send button coming back enabled shows that the request has ended.
        TestSupport.idleUntil(send::isEnabled);
        assertFalse(shown() instanceof LoginFragment);
        assertNull(new AppPreferences().getLoginToken(main));
        assertFalse(main.isFinishing());

        // Back while a new code is asked for, of a known phone and of an unknown one: login stays.
        main.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both a known and an unknown phone are tried: back must leave LoginFragment shown
        // whatever the answer would have been, with exactly one back stack entry left.
        for (String phone : new String[]{PHONE, "09120000000"}) {
            main.findViewById(R.id.btn_forgot_password).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View ask = main.findViewById(R.id.btn_signup);
            type(R.id.input_name, phone);
            ask.performClick();
            main.onBackPressed();
            TestSupport.idleUntil(ask::isEnabled);
            assertTrue(shown() instanceof LoginFragment);
            assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    private String ordersLoadedAfterLoginAgain() {
        String before = new AppPreferences().getLoginToken(main);
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The loader hiding marks the end of the orders load, whether or not it succeeded.
        TestSupport.idleUntil(() -> history.findViewById(R.id.loader).getVisibility() != View.VISIBLE);
        String after = new AppPreferences().getLoginToken(main);
        // The token must differ after the load, which proves that a new login happened.
        assertNotEquals(before, after);
        return after;
    }

    private void login(String phone, String password) {
        type(R.id.input_name, phone);
        type(R.id.input_email, password);
        main.findViewById(R.id.btn_login).performClick();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
