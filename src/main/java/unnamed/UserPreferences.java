/*
 * Keeps the user's name, image and credit as strings in the private "mySD" preferences file, which
 * the constructor opens once. A static helper formats numbers for display.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.NumberFormat;
import java.util.Locale;

public class UserPreferences {

    public SharedPreferences preferences;
    public String preferencesName = "mySD";
    public String nameKey = "name";
    public String imageKey = "image";
    public String creditKey = "credit";

    public UserPreferences(Context context) {
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public void setName(String name) {
        preferences.edit().putString(nameKey, name).apply();
    }

    public String getName() {
        // Returns "?" when no name is stored; credit defaults to "0" and image to null.
        return preferences.getString(nameKey, "?");
    }

    public void setImage(String image) {
        preferences.edit().putString(imageKey, image).apply();
    }

    public String getImage() {
        return preferences.getString(imageKey, null);
    }

    public void setCredit(String credit) {
        preferences.edit().putString(creditKey, credit).apply();
    }

    public String getCredit() {
        return preferences.getString(creditKey, "0");
    }

    public static String formatNumber(String num) {

        num = num.trim();

        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        // Groups digits with US commas; for example, " 1500000 " trims to "1500000" and formats as
        // "1,500,000". Non-integer text, or a value beyond int range, throws
        // NumberFormatException.
        return format.format(Integer.parseInt(num));
    }
}
