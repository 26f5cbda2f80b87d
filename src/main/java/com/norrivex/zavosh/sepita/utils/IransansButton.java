/*
 * A button that takes the shared app font from IranSansTextView.appFont in both constructors, so
 * inflated and code-made buttons look alike.
 */
package com.norrivex.zavosh.sepita.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * Button in the app font.
 */
public class IransansButton extends AppCompatButton {

    public IransansButton(Context context) {
        super(context);
        setTypeface(IranSansTextView.appFont(context));
    }

    public IransansButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(IranSansTextView.appFont(context));
    }
}
