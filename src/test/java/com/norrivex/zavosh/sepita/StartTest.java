package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.TextView;
import android.widget.VideoView;

import com.norrivex.zavosh.sepita.view.activity.DeepLinkActivity;
import com.norrivex.zavosh.sepita.view.activity.HomeActivity;
import com.norrivex.zavosh.sepita.view.activity.MainActivity;
import com.norrivex.zavosh.sepita.view.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import unnamed.AppPreferences;
import unnamed.EntranceFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        // startBackend binds the server only on the first call and resets its state every time, so
        // each test sees the data file's version and no users.
        TestSupport.startBackend();
    }

    @Test
    public void splashChecksTheVersionThenShowsTheEntranceScreen() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The shadow VideoView plays nothing, so the clip's end is reached only by calling its
        // completion listener by hand.
        shadowOf((VideoView) splash.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);

        // nextStarted runs the main looper for up to ten seconds, so the start may follow a
        // backend answer rather than come at once.
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = (MainActivity) TestSupport.open(next);
        // The fragment is added on the looper after setup, so the test waits for the container to
        // be filled before checking its type.
        TestSupport.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof EntranceFragment);
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        assertTrue(main.findViewById(R.id.btn_signup).isShown());
    }

    @Test
    public void aStoredLoginTokenOpensHome() {
        // The token must be stored before the activity is built, because the start of HomeActivity
        // is checked right after setup without running the looper.
        new AppPreferences().setLoginToken(RuntimeEnvironment.getApplication(), "stored-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void offlineShowsTheSnackbarAndARetryDialogThatGoesOnOnceOnline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is kept so it can be put back later in the test.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = playSplash();
        assertTrue(TestSupport.visibleTexts(splash.findViewById(android.R.id.content)).contains("عدم دسترسی به اینترنت"));
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.retry), ((TextView) retry.findViewById(R.id.yesBtn)).getText().toString());

        retry.findViewById(R.id.yesBtn).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // A retry while still offline shows a new dialog instead of reusing the old one, and no
        // screen is started.
        assertNotSame(retry, again);
        assertTrue(again.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With the network restored, the next retry goes on to MainActivity.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        again.findViewById(R.id.yesBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewerVersionAsksToUpdate() {
        // A required version gives a dialog whose no button reads exit; pressing it finishes the
        // splash and starts nothing.
        BackendServer.publishVersion("2.0", "http://127.0.0.1/app-2.0.apk", true);
        Activity splash = playSplash();
        Dialog required = waitForDialog();
        assertEquals(splash.getString(R.string.exit), ((TextView) required.findViewById(R.id.noBtn)).getText().toString());
        required.findViewById(R.id.noBtn).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The same version made optional labels the no button later, and yes opens the download
        // link with ACTION_VIEW.
        BackendServer.publishVersion("2.0", "http://127.0.0.1/app-2.0.apk", false);
        splash = playSplash();
        Dialog optional = waitForDialog();
        assertEquals(splash.getString(R.string.later), ((TextView) optional.findViewById(R.id.noBtn)).getText().toString());
        optional.findViewById(R.id.yesBtn).performClick();
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("http://127.0.0.1/app-2.0.apk", install.getDataString());

        // A third run with the optional version shows that later goes on to MainActivity.
        splash = playSplash();
        waitForDialog().findViewById(R.id.noBtn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeepLinkRestartsAtTheSplashOnlyAsTaskRoot() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sepita://open"));
        Activity root = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(root).getNextStartedActivity().getComponent().getClassName());
        assertTrue(root.isFinishing());

        ActivityController<DeepLinkActivity> onTop = Robolectric.buildActivity(DeepLinkActivity.class, link).create();
        shadowOf(onTop.get()).setIsTaskRoot(false);
        onTop.start().resume();
        assertNull(shadowOf(onTop.get()).getNextStartedActivity());
        assertTrue(onTop.get().isFinishing());
    }

    private static Activity playSplash() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf((VideoView) splash.findViewById(R.id.video_view)).getOnCompletionListener().onCompletion(null);
        return splash;
    }

    private static Dialog waitForDialog() {
        // The one-element array lets the lambda hand out the dialog it found.
        Dialog[] shown = new Dialog[1];
        // Dialogs from earlier splash runs in the same test stay the latest until a new one shows,
        // so the one seen before waiting is excluded.
        Dialog before = ShadowDialog.getLatestDialog();
        TestSupport.idleUntil(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0] != before && shown[0].isShowing());
        return shown[0];
    }
}
