// Stand-in for the TSnackbar library (com.androidadvance:topsnackbar): a snackbar shown at the
// top of the screen. Written for this app; it is not the library's code.
package com.androidadvance.topsnackbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * A message bar added at the top of a CoordinatorLayout or of the window's content frame and
 * removed again after its duration. Only one bar is shown at a time: showing a new one removes the
 * one shown before.
 */
public final class TSnackbar {

    /** Stays until another snackbar replaces it. */
    public static final int LENGTH_INDEFINITE = -2;
    /** About 1.5 seconds. */
    public static final int LENGTH_SHORT = -1;
    /** About 2.75 seconds. */
    public static final int LENGTH_LONG = 0;

    private static final long SHORT_MILLIS = 1500L;
    private static final long LONG_MILLIS = 2750L;

    /** The snackbar currently on screen, if any. */
    private static WeakReference<TSnackbar> current;

    private final ViewGroup parent;
    private final LinearLayout view;
    private final TextView textView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private int duration;

    private TSnackbar(ViewGroup parent) {
        this.parent = parent;
        Context context = parent.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        int padH = Math.round(16 * density);
        int padV = Math.round(14 * density);

        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setBackgroundColor(Color.parseColor("#323232"));
        view.setPadding(padH, padV, padH, padV);
        view.setClickable(true);
        ViewCompat.setElevation(view, 6 * density);

        textView = new TextView(context);
        textView.setId(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        view.addView(textView, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        view.setLayoutParams(topLayoutParams(parent));
    }

    /**
     * Makes a snackbar for the screen that holds {@code view}. It is shown only by {@link #show()}.
     *
     * @param duration {@link #LENGTH_SHORT}, {@link #LENGTH_LONG}, {@link #LENGTH_INDEFINITE} or
     *                 a positive number of milliseconds
     */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        if (parent == null) {
            throw new IllegalArgumentException(
                    "No suitable parent found from the given view. Please provide a valid view.");
        }
        TSnackbar snackbar = new TSnackbar(parent);
        snackbar.textView.setText(text);
        snackbar.duration = duration;
        return snackbar;
    }

    public TSnackbar setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Puts a drawable at the start of the text, scaled to a square of {@code sizeDp} dp.
     */
    public TSnackbar setIconLeft(int drawableRes, float sizeDp) {
        Context context = view.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            float density = context.getResources().getDisplayMetrics().density;
            int size = Math.round(sizeDp * density);
            drawable = drawable.mutate();
            drawable.setBounds(0, 0, size, size);
            textView.setCompoundDrawablePadding(Math.round(8 * density));
        }
        Drawable[] others = TextViewCompat.getCompoundDrawablesRelative(textView);
        TextViewCompat.setCompoundDrawablesRelative(textView, drawable, others[1], others[2], others[3]);
        return this;
    }

    /** The snackbar's layout; its message is the TextView with id design R.id.snackbar_text. */
    public View getView() {
        return view;
    }

    /**
     * Adds the bar at the top of its parent (replacing any other snackbar shown) and, unless the
     * duration is {@link #LENGTH_INDEFINITE}, removes it when the duration has passed.
     */
    public void show() {
        TSnackbar previous = current != null ? current.get() : null;
        if (previous != null && previous != this) {
            previous.hide();
        }
        current = new WeakReference<>(this);

        if (view.getParent() == null) {
            parent.addView(view);
        }
        view.bringToFront();

        handler.removeCallbacks(hideRunnable);
        long millis = durationMillis(duration);
        if (millis > 0) {
            handler.postDelayed(hideRunnable, millis);
        }
    }

    private void hide() {
        handler.removeCallbacks(hideRunnable);
        ViewParent p = view.getParent();
        if (p instanceof ViewGroup) {
            ((ViewGroup) p).removeView(view);
        }
        if (current != null && current.get() == this) {
            current = null;
        }
    }

    private static long durationMillis(int duration) {
        if (duration == LENGTH_INDEFINITE) {
            return -1;
        } else if (duration == LENGTH_SHORT) {
            return SHORT_MILLIS;
        } else if (duration == LENGTH_LONG) {
            return LONG_MILLIS;
        } else if (duration > 0) {
            return duration;
        }
        return LONG_MILLIS;
    }

    /**
     * Walks up from {@code view}: the nearest CoordinatorLayout wins; else the window's content
     * frame (android.R.id.content); else the top-most FrameLayout met on the way.
     */
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View v = view;
        while (v != null) {
            if (v instanceof CoordinatorLayout) {
                return (ViewGroup) v;
            }
            if (v instanceof FrameLayout) {
                if (v.getId() == android.R.id.content) {
                    return (ViewGroup) v;
                }
                fallback = (ViewGroup) v;
            }
            ViewParent p = v.getParent();
            v = p instanceof View ? (View) p : null;
        }
        return fallback;
    }

    private static ViewGroup.LayoutParams topLayoutParams(ViewGroup parent) {
        int w = ViewGroup.LayoutParams.MATCH_PARENT;
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (parent instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(w, h);
            lp.gravity = Gravity.TOP;
            return lp;
        }
        if (parent instanceof FrameLayout) {
            return new FrameLayout.LayoutParams(w, h, Gravity.TOP);
        }
        return new ViewGroup.MarginLayoutParams(w, h);
    }
}
