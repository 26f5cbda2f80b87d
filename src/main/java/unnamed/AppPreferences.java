/*
 * Persists session data as string entries in the private shared preferences file "MYPREF": a login
 * token, a temporary login token, a serialized user object, and a message with its title, plus a
 * read of a "CodeTekhfif" discount code. Every method reopens the file from the given Context, so
 * the class holds no state and instances are interchangeable. Writes use apply(), which updates
 * the in-memory values at once and saves to disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public void setLoginToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("LoginToken", token);
        editor.apply();
    }

    /**
     * Stored under its own key, apart from the regular login token, so setting one never
     * overwrites the other.
     */
    public void setTempLoginToken(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TempLoginToken", token);
        editor.apply();
    }

    public String getDiscountCode(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        // Returns "0" when no code is stored.
        return preferences.getString("CodeTekhfif", "0");

    }

    public String getLoginToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        // Null means no token is stored, for example before sign-in or after clearPreferences.
        return preferences.getString("LoginToken", null);
    }

    public void setUserObject(Context context, String user) {

        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("UserObject", user);
        editor.apply();
    }

    public String getUserObject(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        return preferences.getString("UserObject", null);
    }

    public String getTempLoginToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        return preferences.getString("TempLoginToken", null);
    }

    /**
     * Removes every key in "MYPREF", including both tokens, the user object and the messages;
     * entries in other preference files are untouched.
     */
    public void clearPreferences(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    public void setMessage(Context context, String message) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("MESSAGE", message);
        editor.apply();
    }

    public String getMessage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        // Unlike the token getters, the message and title default to an empty string rather than
        // null, so callers can display them without a null check.
        return preferences.getString("MESSAGE", "");
    }

    public void setTitleMessage(Context context, String titleMessage) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TITLE_MESSAGE", titleMessage);
        editor.apply();
    }

    public String getTitleMessage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("MYPREF", Context.MODE_PRIVATE);
        return preferences.getString("TITLE_MESSAGE", "");
    }
}
