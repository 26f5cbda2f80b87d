/*
 * Checks the about screen under Robolectric against the test backend. Opening it logs an "About Us
 * Viewed" event. Its text and phone number arrive from the server even though the stored login
 * token is one the backend does not know. Tapping the call row starts a dial intent for that
 * number.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.view.activity.AboutUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Test
    public void showsTheAboutTextWithoutALoginAndDialsTheContactNumber() {
        TestSupport.startBackend();
        new AppPreferences().setLoginToken(RuntimeEnvironment.getApplication(), "unknown-token");
        // Cleared so that the screen's own event is the first one logged.
        Answers.getInstance().clear();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("About Us Viewed", Answers.getInstance().getLoggedEvents().get(0).getName());
        // The box becomes visible only after the server's answer is shown, so the main looper is
        // run until then.
        TestSupport.idleUntil(() -> about.findViewById(R.id.linearBox).getVisibility() == View.VISIBLE);
        assertEquals("سپیتا ارائه دهنده خدمات نظافت منزل، کارواش در محل و خرید منزل با کارشناسان آموزش دیده و مطمئن است.",
                ((TextView) about.findViewById(R.id.tv_about_us)).getText().toString());
        assertEquals("02188776655", ((TextView) about.findViewById(R.id.tv_phone)).getText().toString());

        about.findViewById(R.id.linearCall).performClick();
        // Robolectric records started activities instead of launching them; the next one recorded
        // is the dial intent.
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02188776655", dial.getDataString());
    }
}
