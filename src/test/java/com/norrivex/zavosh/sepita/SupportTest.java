package com.norrivex.zavosh.sepita;

import static com.norrivex.zavosh.sepita.TestSupport.idleUntil;
import static org.junit.Assert.*;

import android.app.Application;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.view.activity.SupportActivity;

import backend.BackendServer;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {

    private static final String PHONE = "09121234567";
    /**
     * STORED is the JSON array that messages(PHONE) returns after one message with subject Late
     * and body He came late.
     */
    private static final String STORED = "[{\"cellNumber\":\"" + PHONE + "\",\"subject\":\"Late\",\"body\":\"He came late\"}]";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void sendsAMessageAndShowsTheServersAnswer() {
        TestSupport.signIn(PHONE, "Ali");
        // Clearing the logged events makes index 0 the event of the screen opened in this test.
        Answers.getInstance().clear();
        SupportActivity support = send(open(), "Late", "He came late");
        assertEquals("Support Viewed", Answers.getInstance().getLoggedEvents().get(0).getName());
        // The answer comes back on the main looper, so the test waits until the screen finishes
        // before reading the toast.
        idleUntil(support::isFinishing);
        assertEquals("پیام شما دریافت شد، از تماس شما سپاسگزاریم", ShadowToast.getTextOfLatestToast());
        assertEquals(STORED, BackendServer.messages(PHONE));
    }

    @Test
    public void anEmptyTitleOrAOneLetterBodyIsRefusedAndSendingStaysPossible() {
        TestSupport.signIn(PHONE, "Ali");
        SupportActivity support = send(open(), "", "He came late");
        assertEquals("لطفا عنوان پیام را وارد نمایید", ShadowToast.getTextOfLatestToast());
        send(support, "Late", "H");
        assertEquals("لطفا متن پیام را وارد نمایید", ShadowToast.getTextOfLatestToast());
        // The empty array shows that neither refused attempt reached the server, and the submit
        // button stays enabled.
        assertEquals("[]", BackendServer.messages(PHONE));
        assertTrue(support.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void anUnsentDraftSurvivesPauseAndResume() {
        ActivityController<SupportActivity> first = Robolectric.buildActivity(SupportActivity.class).setup();
        ((TextView) first.get().findViewById(R.id.ET_title)).setText("Late");
        ((TextView) first.get().findViewById(R.id.ET_body)).setText("He came");
        // The first screen is destroyed before a new one opens, so the draft must be kept outside
        // the activity instance.
        first.pause().stop().destroy();
        SupportActivity again = open();
        assertEquals("Late", ((TextView) again.findViewById(R.id.ET_title)).getText().toString());
        assertEquals("He came", ((TextView) again.findViewById(R.id.ET_body)).getText().toString());
    }

    @Test
    public void sendingLogsInAgainOnStatus16AndOn401() {
        // expireToken makes the server answer status 16 for the signed-in token, and the screen
        // must still finish the send.
        BackendServer.expireToken(TestSupport.signIn(PHONE, "Ali"));
        idleUntil(send(open(), "Late", "He came late")::isFinishing);
        // A token the server never issued gets HTTP 401 instead.
        new AppPreferences().setLoginToken(app, "unknown-token");
        idleUntil(send(open(), "Late", "He came late")::isFinishing);
        // Both sends must be stored: replacing the closing brace and bracket turns the one-element
        // STORED into the same entry twice, as [{...},{...}].
        assertEquals(STORED.replace("}]", "}," + STORED.substring(1)), BackendServer.messages(PHONE));
    }

    private static SupportActivity open() {
        return Robolectric.buildActivity(SupportActivity.class).setup().get();
    }

    private static SupportActivity send(SupportActivity support, String title, String body) {
        ((TextView) support.findViewById(R.id.ET_title)).setText(title);
        ((TextView) support.findViewById(R.id.ET_body)).setText(body);
        // send fills both fields before the click and returns the same activity, so calls can be
        // chained or followed by a wait.
        support.findViewById(R.id.btn_submit).performClick();
        return support;
    }
}
