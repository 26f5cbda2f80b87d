package com.norrivex.zavosh.sepita.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView in the app font, IRAN-Sans.ttf from the assets.
 */
public class IranSansTextView extends AppCompatTextView {

    private static Typeface appFont;

    public IranSansTextView(Context context) {
        super(context);
        setTypeface(appFont(context));
    }

    public IranSansTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(appFont(context));
    }

    /**
     * Loads the font once and shares it with the other app-font views.
     */
    static Typeface appFont(Context context) {
        if (appFont == null)
            appFont = Typeface.createFromAsset(context.getAssets(), "IRAN-Sans.ttf");
        return appFont;
    }
}
