/*
 * Decodes, on a background AsyncTask, only the part of an image that lies inside the viewport. The
 * image is read from a URI, sampled down toward the viewport size and rotated to the item's
 * orientation. updateDisplayRect must set a non-zero viewport first, otherwise loadBitmap starts
 * nothing. Changing the URI clears the cached full-resolution size and region decoder under the
 * object lock, and each task records the URI it was started for so that a late decoder is not
 * stored against a newer image. Starting a task cancels the previous one. Results go to the
 * listener for loadBitmap calls, or are returned blocking from getDecodedBitmap.
 */
package com.meizu.flyme.flymebbs.widget.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.meizu.flyme.flymebbs.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.ExecutionException;

/**
 * Decodes the visible region of an image, sampled to fit the viewport.
 */
public class ZoomView {
	private static final String TAG = "ZoomView";
	/**
	 * Marks the full-resolution size as unknown until decodeImageSize reads the bounds.
	 */
	private static final int INVALID_SIZE = Integer.MIN_VALUE;
	private Uri mUri;
	private int mViewportWidth = 0;
	private int mViewportHeight = 0;
	private DecodePartialBitmap mPartialDecodingTask;
	private MediaItem mMediaItem;
	private int mFullResImageHeight;
	private BitmapRegionDecoder mRegionDecoder;
	private ZoomViewStateChangeListener mListener;
	private Context mContext;
	private Uri mMediaItemFileUri;
	private int mFullResImageWidth;
	private int mOrientation;
	public interface ZoomViewStateChangeListener {
		public void onBitmapDecoded(Drawable destperDrawable);
	}

	public ZoomView(Context context, MediaItem mediaItem,Uri fileUri, ZoomViewStateChangeListener listener) {
		mMediaItem = mediaItem;
		mContext = context;
		mListener = listener;
		mMediaItemFileUri = fileUri;
	}

	// Update display rect
	public void updateDisplayRect(Rect rect) {
		int w = rect.right - rect.left;
		int h = rect.bottom - rect.top;
		if (mViewportHeight != h || mViewportWidth != w) {
			mViewportWidth = w;
			mViewportHeight = h;
		}
	}

	public void loadBitmap(RectF rectF) {
		if(mMediaItem != null && mMediaItemFileUri != null) {
			loadBitmap(mMediaItemFileUri, mMediaItem.getRotation(), rectF, true);
		}
	}

	/**
	 * upload decides whether the finished bitmap is delivered to the listener.
	 */
	private void loadBitmap(Uri uri, int orientation, RectF rectF, boolean upload) {
		if (mViewportHeight <= 0 || mViewportWidth <= 0) {
			return;
		}
		if (!uri.equals(mUri)) {
			synchronized (this) {
				mUri = uri;
				mOrientation = orientation;
				mFullResImageHeight = INVALID_SIZE;
				mFullResImageWidth = INVALID_SIZE;
				mRegionDecoder = null;
			}
		}
		startPartialDecodingTask(rectF,upload);
	}

	public void cancelPartialDecodingTask() {
		if (mPartialDecodingTask != null && !mPartialDecodingTask.isCancelled()) {
			// cancel(true) interrupts the worker; doInBackground also checks isCancelled before
			// and after the costly decode.
			mPartialDecodingTask.cancel(true);
		}
		mPartialDecodingTask = null;
	}
	
	/**
	 * Centres an axis that is smaller than the bounds; otherwise it removes any gap at the edges.
	 * Example: width 500 at left 100 with w 1080 has centre 350, so offsetX is 540 - 350 = 190 and
	 * the rect moves to 290..790.
	 */
	public static RectF adjustToFitInBounds(RectF r, int w, int h) {
		RectF dest = new RectF(r);
		float offsetX = 0f;
		float offsetY = 0f;
		if (dest.width() < w) {
			// if the cropping rectangle's width is smaller than preview's, make
			// sure it is still in the center.
			offsetX = w / 2 - (dest.left + dest.right) / 2f;
		} else if (dest.left > 0) {
			// the cropping rectangle's width is not smaller than preview's, but
			// one side has extra space to show , move it back
			offsetX = -dest.left;
		} else if (dest.right < w) {
			// same with above
			offsetX = w - dest.right;
		}

		if (dest.height() < h) {
			// same with above.
			offsetY = h / 2 - (dest.top + dest.bottom) / 2f;
		} else if (dest.top > 0) {
			offsetY = -dest.top;
		} else if (dest.bottom < h) {
			offsetY = h - dest.bottom;
		}
		if (offsetX != 0f || offsetY != 0f) {
			dest.offset(offsetX, offsetY);
		}
		return dest;
	}

	private void startPartialDecodingTask(RectF source, boolean upload) {
		cancelPartialDecodingTask();
		mPartialDecodingTask = new DecodePartialBitmap(upload);
		mPartialDecodingTask.execute(source);
	}

	private class DecodePartialBitmap extends AsyncTask<RectF, Void, Bitmap> {
		private boolean mUpload;
		/**
		 * Captured when the task is created, so a later change of mUri is detected before the
		 * decoder is stored.
		 */
		private final Uri mTaskUri = mUri;
		public DecodePartialBitmap(boolean upload) {
			mUpload = upload;
		}
		// The mRegionDecoder is expensive to recreate, so we only create
		// a new decoder when absolutely necessary.
		@Override
		protected Bitmap doInBackground(RectF... params) {
			RectF source = params[0];

			if (mFullResImageHeight <= INVALID_SIZE && mFullResImageWidth <= INVALID_SIZE) {
				decodeImageSize();
			}

			// The next steps turn image bounds rotated about the origin into the displayed image
			// rect, moved back to start at (0,0). Example: 4000x3000 at 90 degrees maps to about x
			// -2999..0, then shifts to 0..2999 by 0..3999.
			RectF originalRect = new RectF(0, 0, mFullResImageWidth - 1, mFullResImageHeight - 1);
			Matrix compensationMatrix = new Matrix();
			compensationMatrix.setRotate(mOrientation, 0, 0);
			compensationMatrix.mapRect(originalRect);
			compensationMatrix.postTranslate(-originalRect.left, -originalRect.top);
			compensationMatrix.mapRect(originalRect, new RectF(0, 0, mFullResImageWidth - 1, mFullResImageHeight - 1) );
			RectF sourceIntersects = new RectF(source);
			sourceIntersects.intersect(0, 0, mViewportWidth - 1, mViewportHeight - 1);
			Matrix imageMatrix = new Matrix();
			// Maps view coordinates, where source is the displayed image, onto rotated image
			// pixels. The clipped viewport part is carried through it and then through the inverse
			// rotation, which yields a region in the file's unrotated pixels.
			imageMatrix.setRectToRect(source, originalRect, Matrix.ScaleToFit.CENTER);
			RectF imageIntersects = new RectF();
			imageMatrix.mapRect(imageIntersects, sourceIntersects);
			RectF partialRegion = new RectF();
			Matrix compensationInverseMatrix = new Matrix();
			compensationMatrix.invert(compensationInverseMatrix);
			compensationInverseMatrix.mapRect(partialRegion, imageIntersects);
			Rect roundedPartialRegion = new Rect();
			partialRegion.round(roundedPartialRegion);
			roundedPartialRegion.intersect(0, 0, mFullResImageWidth - 1, mFullResImageHeight - 1);
			if (roundedPartialRegion.width() == 0 || roundedPartialRegion.height() == 0) {
				Log.e(TAG, "Invalid size for partial region. Region: " + roundedPartialRegion.toString());
				return null;
			}
			if (isCancelled()) {
				return null;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// The region is in unrotated file pixels and the viewport is in display pixels, so 90
			// and 270 degrees swap width and height. Adding 360 keeps the test right for -90.
			if ((mOrientation + 360) % 180 == 0) {
				options.inSampleSize = getSampleFactor(roundedPartialRegion.width(), roundedPartialRegion.height());
			} else {
				options.inSampleSize = getSampleFactor(roundedPartialRegion.height(), roundedPartialRegion.width());
			}
			if (mRegionDecoder == null) {
				InputStream in = getInputStream();
				try {
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
					// Stored only if the URI has not changed during the decode, so a decoder for
					// an old image never replaces the current one.
					synchronized (ZoomView.this) {
						if (mTaskUri.equals(mUri)) {
							mRegionDecoder = decoder;
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "Failed to instantiate region decoder");
				} finally {
					Utils.closeSilently(in);
				}
			}
			if (mRegionDecoder == null || mRegionDecoder.getWidth() == 0 || mRegionDecoder.getHeight() == 0) {
				return null;
			}
			// Clipped again to the decoder's own dimensions before decodeRegion.
			roundedPartialRegion.intersect(0, 0, mRegionDecoder.getWidth() - 1, mRegionDecoder.getHeight() - 1);
			Bitmap bitmap = mRegionDecoder.decodeRegion(roundedPartialRegion, options);
			if (bitmap == null || isCancelled()) {
				return null;
			}

			Matrix matrix = new Matrix();
			matrix.setRotate(mOrientation);
			// Rotates the decoded region into display orientation.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				// Only loadBitmap tasks notify the listener; getDecodedBitmap reads the result
				// from get() instead.
				if (mUpload) {
					mPartialDecodingTask = null;
					mListener.onBitmapDecoded(new BitmapDrawable(mContext.getResources(), bitmap));
				}

			}
			// Cleared so the next getDecodedBitmap call starts a fresh task instead of waiting on
			// this finished one.
			mPartialDecodingTask = null;
		}
	}

	private void decodeImageSize() {
		InputStream in = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image bounds into outWidth and outHeight, without pixels.
		options.inJustDecodeBounds = true;
		try {
			String path = mUri.toString();
			// file URIs are decoded from their URL-decoded path; other schemes go through the
			// content resolver.
			if("file".equals(mUri.getScheme())){
				BitmapFactory.decodeFile(URLDecoder.decode(path.substring("file://".length(), mUri.toString().length()), "utf-8"), options);
			}else{
				in = getInputStream();
				BitmapFactory.decodeStream(in, null, options);
			}
		} catch (Exception e) {
			Log.e(TAG, "Failed to close input stream");
		}finally{
			Utils.closeSilently(in);
		}
		mFullResImageWidth = options.outWidth;
		mFullResImageHeight= options.outHeight;
	}

	private InputStream getInputStream() {
		InputStream in = null;
		try {
			in = mContext.getContentResolver().openInputStream(mUri);
		} catch (FileNotFoundException e) {
			Log.e(TAG, "File not found at: " + mUri);
		}
		return in;
	}
	
	/**
	 * Example: a viewport of 1080x1920 and a region of 4000x3000 give factors 0.27 and 0.64.
	 * 1/0.27 truncates to 3, and the largest power of two not above 3 is 2.
	 */
	private int getSampleFactor(int width, int height) {
		float factorWidth = (float) mViewportWidth / width;
		float factorHeight = (float) mViewportHeight / height;
		float min = Math.min(factorWidth, factorHeight);
		int sampleFactor = (int) (1 / min);
		if (sampleFactor > 1) {
			// largest power of two not above sampleFactor
			for (int i = 0; i < 32; ++i) {
				if ((1 << (i + 1)) > sampleFactor) {
					return (1 << i);
				}
			}
		} else {
			return 1;
		}
		return sampleFactor;
	}
	
	/**
	 * Blocks the calling thread until the current task finishes. If no task is running, one is
	 * started with upload false. null is returned when the viewport is unset, when the decode
	 * fails, or when get is interrupted.
	 */
	public Bitmap getDecodedBitmap(int orientation,RectF rectF){
		Bitmap bitmap  = null;
		DecodePartialBitmap task = mPartialDecodingTask;
		if (task == null) {
			loadBitmap(mMediaItemFileUri, orientation, rectF, false);
			task = mPartialDecodingTask;
			if (task == null) {
				return null;
			}
		}
		try {
			bitmap = task.get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
