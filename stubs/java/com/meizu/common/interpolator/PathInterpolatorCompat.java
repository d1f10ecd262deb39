// Stand-in for the maker's SDK class com.meizu.common.interpolator.PathInterpolatorCompat, written from the app's callers.
package com.meizu.common.interpolator;

import android.view.animation.Interpolator;

/**
 * A cubic Bezier easing curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2),
 * computed here so it works on releases without PathInterpolator.
 */
public class PathInterpolatorCompat implements Interpolator {

    private final float mX1;
    private final float mY1;
    private final float mX2;
    private final float mY2;

    public PathInterpolatorCompat(float controlX1, float controlY1, float controlX2, float controlY2) {
        mX1 = controlX1;
        mY1 = controlY1;
        mX2 = controlX2;
        mY2 = controlY2;
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        // x(t) rises monotonically for control x in [0,1]: find t with x(t) = input by bisection.
        float lo = 0f, hi = 1f, t = input;
        for (int i = 0; i < 30; i++) {
            t = (lo + hi) / 2f;
            if (bezier(t, mX1, mX2) < input) {
                lo = t;
            } else {
                hi = t;
            }
        }
        return bezier(t, mY1, mY2);
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }
}
