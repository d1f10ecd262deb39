// Stand-in for the maker's SDK class com.meizu.common.app.SlideNotice, written from the app's callers.
package com.meizu.common.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.meizu.common.widget.ContentToastLayout;

/**
 * A notice bar that slides down over the top of an activity's content, below the given top
 * margin, and slides back up when cancelled. Outside an activity it shows as a Toast.
 */
public class SlideNotice {

    public interface OnClickNoticeListener {
        void onClick(SlideNotice notice);
    }

    private static final int ANIM_DURATION = 250;
    private static final int SHORT_DELAY = 2000;
    private static final int LONG_DELAY = 3500;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoCancel = new Runnable() {
        @Override
        public void run() {
            slideToCancel();
        }
    };
    private View mCustomView;
    private FrameLayout mContainer;
    private OnClickNoticeListener mOnClickNoticeListener;
    private int mTop;
    private int mDuration = -1;
    private boolean mShowing;

    public SlideNotice(Context context) {
        mContext = context;
    }

    /**
     * A notice with the given text. Type 0 is a plain notice, 1 a warning; duration 0 is short,
     * 1 long, and the notice hides itself after it.
     */
    public static SlideNotice makeNotice(Context context, CharSequence text, int type, int duration) {
        SlideNotice notice = new SlideNotice(context);
        ContentToastLayout layout = new ContentToastLayout(context);
        layout.setToastType(type);
        layout.setText(text);
        notice.setCustomView(layout);
        notice.mDuration = duration;
        return notice;
    }

    public void setCustomView(View view) {
        mCustomView = view;
    }

    public void setTop(int top) {
        mTop = top;
        if (mContainer != null) {
            ((FrameLayout.LayoutParams) mContainer.getLayoutParams()).topMargin = top;
            mContainer.requestLayout();
        }
    }

    public void setOnClickNoticeListener(OnClickNoticeListener listener) {
        mOnClickNoticeListener = listener;
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        slideToShow(true);
    }

    public void slideToShow(boolean animate) {
        if (mShowing || mCustomView == null) {
            return;
        }
        ViewGroup content = null;
        if (mContext instanceof Activity) {
            content = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        }
        if (content == null) {
            // No window to slide in: fall back to a toast of the same view.
            Toast toast = new Toast(mContext.getApplicationContext());
            detach(mCustomView);
            toast.setView(mCustomView);
            toast.setDuration(mDuration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        mShowing = true;
        mContainer = new FrameLayout(mContext);
        mContainer.setClipChildren(true);
        detach(mCustomView);
        mContainer.addView(mCustomView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickNoticeListener != null) {
                    mOnClickNoticeListener.onClick(SlideNotice.this);
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        lp.topMargin = mTop;
        content.addView(mContainer, lp);
        if (animate) {
            final View view = mCustomView;
            view.setAlpha(0f);
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setTranslationY(-view.getHeight());
                    view.setAlpha(1f);
                    view.animate().translationY(0).setDuration(ANIM_DURATION).start();
                }
            });
        }
        if (mDuration >= 0) {
            mHandler.postDelayed(mAutoCancel, mDuration == 1 ? LONG_DELAY : SHORT_DELAY);
        }
    }

    /** Slides the notice back up and removes it. */
    public void slideToCancel() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        mHandler.removeCallbacks(mAutoCancel);
        final FrameLayout container = mContainer;
        final View view = mCustomView;
        mContainer = null;
        view.animate().translationY(-view.getHeight()).setDuration(ANIM_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        remove(container);
                        view.setTranslationY(0);
                    }
                }).start();
    }

    /** Removes the notice at once. */
    public void cancelWithoutAnim() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        mHandler.removeCallbacks(mAutoCancel);
        mCustomView.animate().cancel();
        mCustomView.setTranslationY(0);
        remove(mContainer);
        mContainer = null;
    }

    private static void remove(View container) {
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
