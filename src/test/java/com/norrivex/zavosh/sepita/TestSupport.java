package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppPreferences;

/**
 * Shared steps of the tests: the backend stand-in and calls to it, signing in, waiting for answers
 * on the main looper, and following the activity a screen starts.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in at the app's server address, with a fresh state.
     */
    public static void startBackend() {
        BackendServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        BackendServer.reset();
    }

    /**
     * Calls the backend stand-in's API with this login token, if any: a POST of the JSON when there is
     * one, else a GET. Returns the answer, of a refused call too.
     */
    public static JsonObject call(String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BackendServer.baseUrl() + "api/" + path).openConnection();
            if (token != null)
                c.setRequestProperty("Token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new Gson().fromJson(new InputStreamReader(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(),
                    StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Makes the call, asserts that it succeeded and returns its result (null when not an object).
     */
    public static JsonObject result(String path, String token, String json) {
        JsonObject answer = call(path, token, json);
        assertTrue(answer.toString(), answer.getAsJsonObject("status").get("isSuccess").getAsBoolean());
        return answer.get("result").isJsonObject() ? answer.getAsJsonObject("result") : null;
    }

    /**
     * Signs a user up under this name and logs in through the backend, then stores the login token
     * and the user as the app does. Returns the token; the activation code is BackendServer.lastCode.
     */
    public static String signIn(String phone, String name) {
        result("register", null, "{'fullName':'" + name + "','cellNumber':'" + phone + "'}");
        String user = "{\"fullName\":\"" + name + "\",\"cellNumber\":\"" + phone + "\",\"activationCode\":\""
                + BackendServer.lastCode(phone) + "\"}";
        String token = result("token", null, user).get("tokenId").getAsString();
        new AppPreferences().setLoginToken(RuntimeEnvironment.getApplication(), token);
        new AppPreferences().setUserObject(RuntimeEnvironment.getApplication(), user);
        return token;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            pause();
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * Does the step while the backend stand-in holds its answers back (it answers under its class
     * lock) and runs what the step left on the main looper; then waits, without running it, until
     * the step's answer is handed to the main looper, for at most ten seconds.
     */
    public static void answerAfter(Runnable step) {
        synchronized (BackendServer.class) {
            step.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        awaitWithoutRunning(() -> !shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Waits at most ten seconds, without running the main looper, until the condition holds.
     */
    public static void awaitWithoutRunning(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++)
            pause();
    }

    /**
     * Runs the main looper for this many milliseconds of real time, so that answers which are
     * coming have come; for a check that nothing follows.
     */
    public static void runLooperFor(int millis) {
        for (int i = 0; i < millis / 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
        }
    }

    /**
     * What the pull gesture does: the spinner shows and the layout's listener reloads.
     */
    public static void pull(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the activity starts another one and returns that intent.
     */
    public static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Opens the activity an intent names, as the system would.
     */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The texts of the visible text views under a view, in layout order.
     */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collectTexts(view, texts);
        return texts.toString();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
