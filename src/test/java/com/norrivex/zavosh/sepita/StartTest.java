package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.VideoView;

import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.MainActivity;
import com.norrivex.zavosh.sepita.view.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;
import unnamed.EntranceFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.startBackend();
    }

    @Test
    public void splashChecksTheVersionThenShowsTheEntranceScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf((VideoView) splash.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);

        Intent next = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = (MainActivity) TestSupport.open(next);
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EntranceFragment);
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        assertTrue(main.findViewById(R.id.btn_signup).isShown());
    }

    @Test
    public void aStoredLoginTokenOpensHome() {
        new AppPreferences().setLoginToken(RuntimeEnvironment.getApplication(), "stored-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
