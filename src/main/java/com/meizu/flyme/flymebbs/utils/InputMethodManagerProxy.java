package com.meizu.flyme.flymebbs.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

/**
 * Reports when the soft keyboard appears or goes away. While a listener is added, the visible
 * keyboard height is sampled on the main thread; a change between zero and non-zero calls
 * onInputShownChanged.
 */
public abstract class InputMethodManagerProxy {

    private static final long POLL_INTERVAL = 200;

    private InputMethodManager mInputMethodManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mListening;
    private boolean mShown;
    private int mSoftInputHeight;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (!mListening) {
                return;
            }
            int height = readVisibleHeight();
            boolean shown = height > 0;
            if (shown) {
                mSoftInputHeight = height;
            }
            if (shown != mShown) {
                mShown = shown;
                onInputShownChanged(shown);
            }
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };

    public abstract void onInputShownChanged(boolean shown);

    public void setInputMethodManager(InputMethodManager inputMethodManager) {
        mInputMethodManager = inputMethodManager;
    }

    public void addInputShownChangeListener() {
        if (mListening) {
            return;
        }
        mListening = true;
        mShown = readVisibleHeight() > 0;
        mHandler.postDelayed(mPoll, POLL_INTERVAL);
    }

    public void removeInputShownChangeListener() {
        mListening = false;
        mHandler.removeCallbacks(mPoll);
    }

    /** Height in px of the keyboard when it was last seen, 0 when never seen. */
    public int getSoftInputHeight() {
        int height = readVisibleHeight();
        if (height > 0) {
            mSoftInputHeight = height;
        }
        return mSoftInputHeight;
    }

    private int readVisibleHeight() {
        if (mInputMethodManager == null) {
            return 0;
        }
        try {
            return mInputMethodManager.getInputMethodWindowVisibleHeight();
        } catch (Throwable t) {
            // not offered by this system
            return 0;
        }
    }
}
