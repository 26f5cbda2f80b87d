/*
 * An edit box in the shared app font, with a helper that returns its text trimmed.
 */
package com.norrivex.zavosh.sepita.utils;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * EditText in the app font.
 */
public class IransansEditText extends AppCompatEditText {

    public IransansEditText(Context context) {
        super(context);
        setTypeface(IranSansTextView.appFont(context));
    }

    public IransansEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(IranSansTextView.appFont(context));
    }

    /**
     * The entered text without surrounding spaces.
     */
    public String getMyText() {
        // trim drops spaces at both ends, so "  12 " becomes "12", and input of only spaces
        // becomes the empty string.
        return getText().toString().trim();
    }
}
