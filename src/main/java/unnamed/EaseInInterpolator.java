package unnamed;

import android.view.animation.Interpolator;

/**
 * Cubic ease-in: starts slowly and speeds up.
 */
public class EaseInInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        return t * t * t;
    }
}
