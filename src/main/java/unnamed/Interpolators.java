/*
 * Holds one shared instance per interpolator curve as static constants for reuse, plus a lerp
 * helper.
 */
package unnamed;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class Interpolators {
    public static final Interpolator linearInterpolator = new LinearInterpolator();
    public static final Interpolator easeInterpolator = new EaseInterpolator();
    public static final Interpolator easeOutInterpolator = new EaseOutInterpolator();
    public static final Interpolator easeInInterpolator = new EaseInInterpolator();
    public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Linear blend: lerp(10, 20, 0.25) = 10 + 10 * 0.25 = 12.5.
     */
    static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
