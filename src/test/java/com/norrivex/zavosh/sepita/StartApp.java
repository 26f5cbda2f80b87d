package com.norrivex.zavosh.sepita;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norrivex.zavosh.sepita.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program as a device would: the backend stand-in, then SplashActivity under
 * Robolectric, the splash clip played to its end, and each screen the app opens after it. Prints
 * the visible texts of the screen reached. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startBackend();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf((android.widget.VideoView) screen.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        for (Intent next; (next = nextOrNull(screen)) != null; )
            screen = TestSupport.open(next);
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.print(TestSupport.visibleTexts(screen.getWindow().getDecorView()));
    }

    private static Intent nextOrNull(Activity screen) {
        try {
            return TestSupport.nextStarted(screen);
        } catch (AssertionError timedOut) {
            return null;
        }
    }
}
