/*
 * Shows a short top-of-screen snackbar telling the user there is no internet connection, styled
 * with a teal background, white IRAN-Sans text and a left icon.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.norrivex.zavosh.sepita.R;

public class NoInternetSnackbar {

    public static void showNoInternetSnackbar(View view) {

        TSnackbar snackbar = TSnackbar.make(view, "", TSnackbar.LENGTH_LONG);
        // The LENGTH_LONG passed to make is overridden here, so the bar stays up only for the
        // short duration.
        snackbar.setDuration(TSnackbar.LENGTH_SHORT);
        snackbar.setIconLeft(R.drawable.icondelete, 48.0F);
        View snackbarView = snackbar.getView();
        int backgroundColor = Color.parseColor("#29bdbe");
        snackbarView.setBackgroundColor(backgroundColor);
        TextView snackbarTextView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbarTextView.setText(" عدم دسترسی به اینترنت \nاتصال اینترنت خود را بررسی کنید");
        snackbarTextView.setPadding(0, -300, 0, -300);
        snackbarTextView.setTextSize(15);
        // The font is loaded from the app assets on every call, so IRAN-Sans.ttf must be present
        // there.
        Typeface iran = Typeface.createFromAsset(view.getContext().getAssets(), "IRAN-Sans.ttf");
        snackbarTextView.setTypeface(iran);
        // The cast only succeeds when the snackbar sits in a CoordinatorLayout; otherwise the
        // exception is swallowed and the bar shows without the extra 100-pixel top margin.
        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
            params.setMargins(params.leftMargin + 0,
                    params.topMargin + 100,
                    params.rightMargin + 0,
                    params.bottomMargin + 0);
            snackbarView.setLayoutParams(params);
        } catch (Exception e) {
        }
        snackbar.show();

    }

}
