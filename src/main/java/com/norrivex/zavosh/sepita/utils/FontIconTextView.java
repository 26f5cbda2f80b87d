/*
 * A text view set in the shared app font at creation, so icon glyphs come from the same font file
 * that IranSansTextView.appFont loads once.
 */
package com.norrivex.zavosh.sepita.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView for icon glyphs, drawn in the app font.
 */
public class FontIconTextView extends AppCompatTextView {

    public FontIconTextView(Context context) {
        super(context);
        setTypeface(IranSansTextView.appFont(context));
    }

    public FontIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(IranSansTextView.appFont(context));
    }
}
