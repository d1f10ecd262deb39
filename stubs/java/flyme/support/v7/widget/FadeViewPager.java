// Stand-in for the maker's SDK class flyme.support.v7.widget.FadeViewPager, written from the app's callers.
package flyme.support.v7.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose page turns take a given interpolator and duration, and whose side pages
 * (seen beside the current one) can fade out and back in.
 */
public class FadeViewPager extends ViewPager {

    private static final int FADE_DURATION = 300;

    private FixedScroller mScroller;
    private int mNextDuration = -1;

    public FadeViewPager(Context context) {
        super(context);
    }

    public FadeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterpolator(Interpolator interpolator) {
        mScroller = new FixedScroller(getContext(), interpolator);
        try {
            // ViewPager keeps its page-turn Scroller in a private field.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, mScroller);
        } catch (Exception e) {
            mScroller = null;
        }
    }

    /** Scrolls smoothly to the item, taking this many milliseconds. */
    public void setCurrentItem(int item, int duration) {
        mNextDuration = duration;
        if (mScroller == null) {
            setInterpolator(null);
        }
        super.setCurrentItem(item, true);
        mNextDuration = -1;
    }

    public void startFadeOut() {
        fadeSidePages(0f);
    }

    public void startFadeIn() {
        fadeSidePages(1f);
    }

    /** Shows every page at once, without a fade. */
    public void setShowWithOutAnimation() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.animate().cancel();
            child.setAlpha(1f);
        }
    }

    private void fadeSidePages(float alpha) {
        View current = currentPage();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == current) {
                continue;
            }
            child.animate().cancel();
            child.animate().alpha(alpha).setDuration(FADE_DURATION).start();
        }
    }

    /** The child whose centre is nearest the centre of the visible area. */
    private View currentPage() {
        int center = getScrollX() + getWidth() / 2;
        View best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int distance = Math.abs((child.getLeft() + child.getRight()) / 2 - center);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = child;
            }
        }
        return best;
    }

    private class FixedScroller extends Scroller {

        FixedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, mNextDuration >= 0 ? mNextDuration : duration);
        }
    }
}
