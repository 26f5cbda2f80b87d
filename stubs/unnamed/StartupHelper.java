// Stand-in for a start-up check library (called when an order screen opens right after a new
// order): it only records each check in the SharedPreferences "startup_helper". No dialog.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class StartupHelper {

    static final String PREFS = "startup_helper";
    private static final String KEY_COUNT = "check_count";
    private static final String KEY_LAST_ACTIVITY = "last_activity";

    private StartupHelper() {
    }

    /** Records a check made from {@code activity}. */
    public static void check(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity must not be null");
        }
        SharedPreferences prefs = prefs(activity);
        prefs.edit()
                .putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1)
                .putString(KEY_LAST_ACTIVITY, activity.getClass().getName())
                .apply();
    }

    /** How many checks have been recorded. */
    public static int getCheckCount(Context context) {
        return prefs(context).getInt(KEY_COUNT, 0);
    }

    /** The class name of the activity last checked, or null. */
    public static String getLastCheckedActivity(Context context) {
        return prefs(context).getString(KEY_LAST_ACTIVITY, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
