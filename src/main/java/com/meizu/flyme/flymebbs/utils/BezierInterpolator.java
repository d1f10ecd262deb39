package com.meizu.flyme.flymebbs.utils;

import android.graphics.PointF;

import com.meizu.common.interpolator.PathInterpolatorCompat;

/**
 * Cubic Bézier timing curve from (0,0) to (1,1) with the two given control points.
 */
public class BezierInterpolator extends PathInterpolatorCompat {

    public BezierInterpolator(PointF start, PointF end) {
        super(start.x, start.y, end.x, end.y);
    }
}
