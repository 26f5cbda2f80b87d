package unnamed;

import android.view.animation.Interpolator;

/**
 * Cubic ease-in-out: slow at both ends, fastest in the middle.
 */
public class EaseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f)
            return 4 * t * t * t;
        float f = 2 * t - 2;
        return 0.5f * f * f * f + 1;
    }
}
