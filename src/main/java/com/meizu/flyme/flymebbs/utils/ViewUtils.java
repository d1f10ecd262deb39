/*
 * View helpers: visibility changes now or after a delay, margins, split-screen and screen size
 * queries, and status bar flags. Each visibility change goes through setVisibility, which keeps at
 * most one pending change per view in the view's own tag. A newer call, delayed or not, therefore
 * cancels an older one before it lands.
 */
package com.meizu.flyme.flymebbs.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meizu.flyme.flymebbs.R;

public class ViewUtils {

    public static void show(View view) {
        setVisibility(view, View.VISIBLE, 0);
    }

    /** Makes the view visible after delay ms (at once for 0). A later call replaces a pending one. */
    public static void show(View view, long delay) {
        setVisibility(view, View.VISIBLE, delay);
    }

    public static void hide(View view) {
        setVisibility(view, View.INVISIBLE, 0);
    }

    public static void hide(View view, long delay) {
        setVisibility(view, View.INVISIBLE, delay);
    }

    public static void gone(View view) {
        setVisibility(view, View.GONE, 0);
    }

    public static void gone(View view, long delay) {
        setVisibility(view, View.GONE, delay);
    }

    private static void setVisibility(final View view, final int visibility, long delay) {
        if (view == null) {
            return;
        }
        // The tag under view_utils_pending_visibility holds the Runnable still waiting. Removing
        // it first means a show after 300 ms followed by an immediate gone cannot make the view
        // reappear 300 ms later.
        Object pending = view.getTag(R.id.view_utils_pending_visibility);
        if (pending instanceof Runnable) {
            view.removeCallbacks((Runnable) pending);
            view.setTag(R.id.view_utils_pending_visibility, null);
        }
        // Zero or negative delays apply at once.
        if (delay <= 0) {
            view.setVisibility(visibility);
            return;
        }
        Runnable change = new Runnable() {
            @Override
            public void run() {
                // The tag is cleared before applying, so the next call finds nothing left to
                // cancel.
                view.setTag(R.id.view_utils_pending_visibility, null);
                view.setVisibility(visibility);
            }
        };
        view.setTag(R.id.view_utils_pending_visibility, change);
        view.postDelayed(change, delay);
    }

    /** Enables the view again after delay ms. */
    public static void enable(final View view, long delay) {
        if (view == null) {
            return;
        }
        // Not recorded in the tag, so setVisibility never cancels it, and several calls each post
        // their own re-enable.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, delay);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Only views whose layout params support margins are changed; requestLayout makes the new
        // margins take effect.
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            params.setMargins(left, top, right, bottom);
            view.requestLayout();
        }
    }

    /** True while the activity shares the screen with another (multi-window). */
    public static boolean isSplitMode(Activity activity) {
        // isInMultiWindowMode exists from API 24; on older systems this always gives false.
        return activity != null && Build.VERSION.SDK_INT >= 24 && activity.isInMultiWindowMode();
    }

    /** Width of the activity's window in split mode, in px. */
    public static int getSplitModelWidth(Activity activity) {
        // screenWidthDp is the width currently available to the activity, converted to px by
        // DensityUtil.dip2px; when it is 0 (undefined), the display width is used instead.
        int widthDp = activity.getResources().getConfiguration().screenWidthDp;
        if (widthDp > 0) {
            return DensityUtil.dip2px(activity, widthDp);
        }
        return getScreenWidth(activity);
    }

    public static int getScreenWidth(Activity activity) {
        return getMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getMetrics(activity).heightPixels;
    }

    private static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static void showStatusBar(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
