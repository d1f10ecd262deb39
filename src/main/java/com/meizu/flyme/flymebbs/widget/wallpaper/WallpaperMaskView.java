/*
 * Draws two full-screen layers side by side and slides them horizontally with the user's finger.
 * The first layer is a saved screen capture with a status-bar image over its top rows, or a
 * default drawable when no capture loads. The second layer is picked by the UI language. Touches
 * reach the inner gesture listener through onDispatchedTouchEvent. The listener either moves
 * mLayerOffsetX directly or starts a FloatAnimation toward a whole multiple of the screen width,
 * and onDraw reads that animation on each frame. toggleVisibility loads the first layer lazily
 * before fading in, and recycle frees all bitmaps, after which onDraw draws nothing.
 */
package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.meizu.flyme.flymebbs.R;

import java.io.File;

public class WallpaperMaskView extends View {

	/**
	 * Index 0 is the desktop or capture layer, drawn at the offset; index 1 is drawn one screen
	 * width to its right.
	 */
	private Bitmap[] mMasks = null;
	private Bitmap mStatusBar = null;
	private ScrollListener mScrollListener = null;

	private Rect mScreenRect = new Rect();
	private Rect mWallPaperSrcRect = new Rect();
	private Rect mStatusBarRect = new Rect();

	private int mLayerOffsetX = 0;
	private int mWidth;
	private int mHeight;
	/**
	 * Target of the last snap animation; hiding the view jumps the offset here so it reappears
	 * settled.
	 */
	private int mEndOffset = 0;

	private FloatAnimation mAnimator = null;

	private Context mContext;

	public WallpaperMaskView(Context context) {
		super(context);
		mMasks = new Bitmap[2];

		if (getContext().getResources().getConfiguration().locale.getLanguage().toLowerCase().startsWith("zh")) {
			mMasks[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.setwallpaper_layer_startingpage);
		} else {
			mMasks[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.setwallpaper_lockscreen_white_en);
		}

		mScrollListener = new ScrollListener(context);

		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		mWidth = metrics.widthPixels;
		mHeight = metrics.heightPixels;

		mContext = context;
	}
	
	/**
	 * Tries the new capture, then the backup, then the bundled drawable. The status-bar overlay
	 * and its rect are set up only when a capture file decoded.
	 */
	private void initMasks() {
		File captureFile = new File(ConstantFlags.SCREEN_CAPTURE_PATH + "ScreenCapture_new.png");
		if (captureFile != null && captureFile.exists()) {
			mMasks[0] = BitmapFactory.decodeFile(captureFile.getAbsolutePath());
		}
		
		if (mMasks[0] == null) {
			captureFile = new File(ConstantFlags.SCREEN_CAPTURE_PATH + "ScreenCapture_bak.png");
			if (captureFile != null && captureFile.exists()) {
				mMasks[0] = BitmapFactory.decodeFile(captureFile.getAbsolutePath());
			}
		}
		
		if (mMasks[0] == null) {
			mMasks[0] = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setwallpaper_layer_desktop);
		} else {
			mStatusBar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.setwallpaper_status_bar_white);
			mStatusBarRect = new Rect(0, 0, mMasks[0].getWidth(), mStatusBar.getHeight());
		}
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void toggleVisibility(boolean visible) {
		if (mMasks[0] == null) {
			initMasks();
		}
		
		if (!visible) {
			if (mAnimator != null) {
				mAnimator.forceStop();
				mAnimator = null;
			}
			// Stopping the animation freezes the offset mid-way, so it is jumped to the snap
			// target instead.
			mLayerOffsetX = mEndOffset;
		}

		ViewPropertyAnimator animator = animate().setDuration(200).alpha(visible ? 1.0f : 0.0f);
		if (visible) {
			animator.withStartAction(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			}).start();
		} else {
			animator.withEndAction(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.GONE);
				}
			}).start();
		}
	}

	public void onDispatchedTouchEvent(MotionEvent event) {
		mScrollListener.onTouchEvent(event);
		invalidate();
	}

	public void resetOffset() {
		mLayerOffsetX = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mScreenRect.top = 0;
		mScreenRect.left = 0;
		mScreenRect.right = MeasureSpec.getSize(widthMeasureSpec);
		mScreenRect.bottom = MeasureSpec.getSize(heightMeasureSpec);

		// The source rect skips the capture's status-bar rows, one row past the status bar rect's
		// bottom, and takes as many rows as the view height.
		if (mStatusBarRect != null) {
			mWallPaperSrcRect.set(0, mStatusBarRect.bottom+1, mScreenRect.right,
					mScreenRect.bottom);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAnimator != null) {
			// When calculate returns true another frame is requested, so the animation advances
			// one frame per draw.
			if (mAnimator.calculate(SystemClock.uptimeMillis())) {
				postInvalidate();
			}
			mLayerOffsetX = Math.round(mAnimator.get());
		}

		if (mMasks != null && mMasks[0] != null) {
			calculateDrawingRect(0, mScreenRect);

			if (mStatusBar != null) {
				// mScreenRect is shared by both layers, so its top is moved below the status bar
				// only for this draw and restored afterwards.
				mScreenRect.top = mStatusBarRect.bottom;
				canvas.drawBitmap(mMasks[0], mWallPaperSrcRect, mScreenRect, null);
				calculateDrawingRect(0, mStatusBarRect);
				canvas.drawBitmap(mStatusBar, null, mStatusBarRect, null);
				mScreenRect.top = 0;
			} else {
				canvas.drawBitmap(mMasks[0], null, mScreenRect, null);
			}

			calculateDrawingRect(mWidth, mScreenRect);
			canvas.drawBitmap(mMasks[1], null, mScreenRect, null);
		}
	}

	// Wraps the layer offset into [-mWidth, mWidth] and moves the rect there
	private void calculateDrawingRect(int start, Rect rect) {
		int offset = start + mLayerOffsetX;
		while (Math.abs(offset) > mWidth) {
			// Math.signum returns a float, and the compound assignment truncates the result back
			// to int.
			offset -= Math.signum(offset) * (2 * mWidth);
		}
		rect.offsetTo(offset, 0);
	}

	/**
	 * Each bitmap is nulled after recycling so a second call does nothing; mMasks[0] being null
	 * then makes onDraw skip drawing.
	 */
	public void recycle() {
		if (mMasks != null) {
			if(mMasks[0] != null && !mMasks[0].isRecycled()){
				mMasks[0].recycle();
				mMasks[0] = null;
			}
			if(mMasks[1] != null && !mMasks[1].isRecycled()){
				mMasks[1].recycle();
				mMasks[1] = null;
			}
		}
		if(mStatusBar != null && !mStatusBar.isRecycled()){
			mStatusBar.recycle();
			mStatusBar = null;
		}
	}

	private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

		private GestureDetector mDetector;
		/**
		 * 400 dp/s converted to pixels for this display's density.
		 */
		private final float MIN_VELOCITY;

		public ScrollListener(Context context) {
			mDetector = new GestureDetector(context, this);
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			MIN_VELOCITY = metrics.density * 400.0f;
		}

		public void onTouchEvent(MotionEvent event) {
			// On ACTION_UP the detector returns onFling's result, so a release without a fast
			// enough fling snaps to the nearest page. Example with width 1080: offset -700 rounds
			// -0.648 to -1, giving -1080.
			if (!mDetector.onTouchEvent(event)) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					snapBack(Math.round(mLayerOffsetX / (float) mWidth) * mWidth);
				}
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// two fingers touch is not allowed
			if (e2.getPointerCount() <= 1) {
				// distanceX is the previous x minus the current x, so subtracting it moves the
				// layers with the finger. The modulo keeps the offset inside (-2W, 2W); for W
				// 1080, 2000 + 200 becomes 40.
				mLayerOffsetX = (mLayerOffsetX - Math.round(distanceX)) % (2 * mWidth);
			}
			return true;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			if (mAnimator != null) {
				// Takes the animation's current value first, so a touch during a snap picks up the
				// layers where they are shown.
				mLayerOffsetX = Math.round(mAnimator.get());
				mAnimator.forceStop();
				mAnimator = null;
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// flings slower than 400 dp/s horizontally are ignored
			boolean canConsume = Math.abs(velocityX) >= MIN_VELOCITY;
			if (canConsume) {
				int offset = velocityX > 0 ? 1 : -1;
				int width = mWidth;
				// Moves one page past the nearest one in the fling direction; offset -300 with
				// width 1080 and a positive velocity gives (1 + 0) * 1080.
				snapBack((offset + Math.round(mLayerOffsetX / (float) mWidth)) * width);
			}
			return canConsume;
		}

		private void snapBack(int target) {
			// Animates from the current offset to the target over 450 ms, decelerating.
			mAnimator = new FloatAnimation(mLayerOffsetX, target, 450);
			mAnimator.setInterpolator(new DecelerateInterpolator());
			mAnimator.start();
			mEndOffset = target;
		}
	}
}
