package com.meizu.flyme.flymebbs.utils;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Cubic Bézier timing curve from (0,0) to (1,1) with the two given control points, as in CSS
 * cubic-bezier(x1, y1, x2, y2).
 */
public class BezierInterpolator implements Interpolator {
    private static final int NEWTON_ITERATIONS = 8;
    private static final float EPSILON = 1e-5f;

    private final PointF mStart;
    private final PointF mEnd;

    public BezierInterpolator(PointF start, PointF end) {
        mStart = new PointF(start.x, start.y);
        mEnd = new PointF(end.x, end.y);
    }

    @Override
    public float getInterpolation(float input) {
        if (input <= 0f) {
            return 0f;
        }
        if (input >= 1f) {
            return 1f;
        }
        return bezier(solveT(input), mStart.y, mEnd.y);
    }

    /**
     * Finds the curve parameter t whose x is the given value: Newton steps first, bisection when
     * the slope is too flat.
     */
    private float solveT(float x) {
        float t = x;
        for (int i = 0; i < NEWTON_ITERATIONS; i++) {
            float error = bezier(t, mStart.x, mEnd.x) - x;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            float slope = derivative(t, mStart.x, mEnd.x);
            if (Math.abs(slope) < 1e-6f) {
                break;
            }
            t -= error / slope;
        }
        float low = 0f;
        float high = 1f;
        t = x;
        while (high - low > EPSILON) {
            float value = bezier(t, mStart.x, mEnd.x);
            if (value < x) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2f;
        }
        return t;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * t * p1 + 3f * u * t * t * p2 + t * t * t;
    }

    private static float derivative(float t, float p1, float p2) {
        float u = 1f - t;
        return 3f * u * u * p1 + 6f * u * t * (p2 - p1) + 3f * t * t * (1f - p2);
    }
}
