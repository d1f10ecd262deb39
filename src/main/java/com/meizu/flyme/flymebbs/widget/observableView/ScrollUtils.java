/*
 * Static helper that runs a task once, after the next layout pass of a view.
 */
package com.meizu.flyme.flymebbs.widget.observableView;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ScrollUtils {

    private ScrollUtils() {
    }

    /**
     * Runs the runnable once, after the next layout of the view.
     */
    public static void addOnGlobalLayoutListener(final View view, final Runnable runnable) {
        ViewTreeObserver vto = view.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Fetches the observer again rather than reusing vto, which may no longer be alive
                // by now; removing the listener first keeps the task from running on later
                // layouts.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }
}
