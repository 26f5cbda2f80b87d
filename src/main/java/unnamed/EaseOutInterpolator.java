package unnamed;

import android.view.animation.Interpolator;

/**
 * Cubic ease-out: starts fast and slows down to the end.
 */
public class EaseOutInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        float f = 1 - t;
        return 1 - f * f * f;
    }
}
