/*
 * Shows a chosen image in a WallpaperLayout and applies the framed result as the lock screen or
 * home screen wallpaper. onCreate reads the image Uri and a size multiplier from the intent
 * extras. initViews then decodes the image, either straight from a file path or from
 * BitmapManager's sdcard cache, and hands it to the layout. The preview button switches to a
 * full-height preview through switchPanel, and back returns to the main panel before leaving. The
 * lock and desk buttons start setWallpaperTask, which takes the layout's bitmap on the UI thread,
 * PNG-encodes it and applies it in the background, while isSettingWallpaper blocks a second start.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meizu.common.app.SlideNotice;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.reflect.WallpaperManagerProxy;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.widget.wallpaper.ConstantFlags;
import com.meizu.flyme.flymebbs.widget.wallpaper.WallpaperLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class WallpaperActivity extends BaseActionBarActivity implements View.OnClickListener, BitmapManager.OnBitmapDownLoadListener {

    private static final String TAG = "WallpaperActivity";
    /**
     * Intent extra key for the image Uri. A "file" scheme is decoded directly from its path, and
     * any other scheme is looked up through BitmapManager.
     */
    public static final String PARAMS_ORI_URI = "ori_uri";
    private static final int MAIN_PANEL_POSITION = 0;
    private static final int PREVIEW_PANEL_POSITION = 1;
    /**
     * Action codes passed through setupWallpaper into setWallpaperTask, which switches on them
     * both to apply the image and to pick the result message; any code other than LOCK, HOME or
     * BOTH makes the task fail.
     */
    private static final int ACTION_SET_WALLPAPER_LOCK = 0 ;
    private static final int ACTION_SET_WALLPAPER_HOME = 1 ;
    private static final int ACTION_SET_WALLPAPAER_BOTH = 2 ;  //都设置
    private static final int ACTION_SET_WALLPAPER_SMART = 3 ;
    private WallpaperLayout mContentView;
    private Uri mOriUri;
    private BitmapDrawable mPhotoDrawable;
    private View mPanelContainer;
    private Context mContext;
    private ProgressDialog mSetWallpaperDialog;
    private BitmapManager mBitmapManager;

    /**
     * Read from the "max_size_multiply" extra, defaulting to 1, and handed to the BitmapManager
     * constructor.
     */
    private int mMaxSizeTimes = 1;
    /**
     * onBackPressed reads this to leave the preview before finishing the activity.
     */
    private int mCurrentPanelPosition = MAIN_PANEL_POSITION;

    /**
     * Set in the task's onPreExecute and cleared in onPostExecute; setupWallpaper ignores clicks
     * while it is true.
     */
    private boolean isSettingWallpaper = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        setupActionBar(true);
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            mOriUri = bundle.getParcelable(PARAMS_ORI_URI);
            mMaxSizeTimes = bundle.getInt("max_size_multiply", 1);
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen requests a fresh screen capture.
        getScreenCapture(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
         if(null != mSetWallpaperDialog && mSetWallpaperDialog.isShowing())
                mSetWallpaperDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBitmapManager) {
            mBitmapManager = null;
        }

        if (null != mContentView) {
            mContentView.recycle();
            mContentView = null;
        }

        if (null != mPhotoDrawable) {
            if (!mPhotoDrawable.getBitmap().isRecycled()) {
                mPhotoDrawable.getBitmap().recycle();
                mPhotoDrawable = null;
                mContentView = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back in preview only returns to the main panel; back from the main panel finishes as
        // usual.
        if (mCurrentPanelPosition != MAIN_PANEL_POSITION)
            switchPanel(MAIN_PANEL_POSITION);
        else
            super.onBackPressed();
    }

    @Override
    public void onBitmapLoaded(String key, Bitmap bitmap, String url) {
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_preview){
            switchPanel(PREVIEW_PANEL_POSITION);
        } else if(view.getId()==R.id.btn_wallpaper_lock){
            setupWallpaper(ACTION_SET_WALLPAPER_LOCK);
        } else if(view.getId()==R.id.btn_wallpaper_desk){
            setupWallpaper(ACTION_SET_WALLPAPER_HOME);
        }


    }

    /**
     * 设置壁纸
     * @param which  用户选择设置哪里
     */
    private void setupWallpaper(Integer which) {
        // onPreExecute runs synchronously inside execute(), so the flag is already true before a
        // second tap can arrive.
        if(!isSettingWallpaper){
            // The dialog is rebuilt after each run, because the task sets this field back to null
            // when it finishes.
            if(mSetWallpaperDialog == null){
                mSetWallpaperDialog = new ProgressDialog(mContext);
                mSetWallpaperDialog.setMessage(getString(R.string.wallpaper));
                // Not cancelable, so the user cannot dismiss it while the wallpaper is being
                // written.
                mSetWallpaperDialog.setCancelable(false);
            }
            mSetWallpaperDialog.show();
            new  setWallpaperTask().execute(new Integer[]{which});
        }
    }

    private void setupActionBar(boolean immersive) {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            if (immersive)
                actionBar.hide();
            else
                actionBar.show();
        }
        // Fullscreen is applied whatever immersive is; the argument only decides whether the
        // action bar hides.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void getScreenCapture(Context context) {
        // Asks another component, by broadcast, to write a screen capture into
        // SCREEN_CAPTURE_PATH; nothing here waits for a reply. Any earlier ScreenCapture_new.png
        // is first renamed to ScreenCapture_bak.png, so the new capture can use the same name.
        File file = new File(ConstantFlags.SCREEN_CAPTURE_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(ConstantFlags.SCREEN_CAPTURE_PATH + "ScreenCapture_new.png");
        if (file.exists()) {
            file.renameTo(new File(ConstantFlags.SCREEN_CAPTURE_PATH + "ScreenCapture_bak.png"));
        }
        Intent intent = new Intent();
        intent.setAction("com.meizu.customizecenter.screen.capture");
        intent.putExtra("ScreenCapturePath", ConstantFlags.SCREEN_CAPTURE_PATH);
        intent.putExtra("ScreenCaptureName", "ScreenCapture_new.png");
        context.sendBroadcast(intent);
    }

    private void initViews() {
        mContentView = (WallpaperLayout) findViewById(R.id.wallpaper_layout);
        mPanelContainer = findViewById(R.id.panel_container);
        findViewById(R.id.btn_preview).setOnClickListener(this);
        findViewById(R.id.btn_wallpaper_lock).setOnClickListener(this);
        findViewById(R.id.btn_wallpaper_desk).setOnClickListener(this);
        mBitmapManager = new BitmapManager(this, mMaxSizeTimes);
        mBitmapManager.setEnableStackLoad(true);
        mBitmapManager.setOnBitmapLoadListener(this);

        if (null != mOriUri && "file".equals(mOriUri.getScheme())) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The screen's pixel count, for example 1080 x 1920 = 2073600, is passed to
            // Utils.getBitmap as the requested size for decoding the file.
            int requestSize = metrics.widthPixels*metrics.heightPixels;
            Bitmap finalBitmap = Utils.getBitmap(mOriUri.getPath(),requestSize);
            mPhotoDrawable = new BitmapDrawable(getResources(), finalBitmap);
            initWallpaperLayout(mPhotoDrawable);
        } else if (null != mOriUri) {
            // Non-file Uris are resolved only from BitmapManager's sdcard cache, keyed by the full
            // Uri string; on a cache miss the layout is never initialised.
            String spec = mOriUri.toString();
            Bitmap finalBitmap = mBitmapManager.getBitmapFromSdcard(spec);
            if (null != finalBitmap) {
                LogUtils.d(TAG, "bitmap width:" + finalBitmap.getWidth()
                        + " height:" + finalBitmap.getHeight());
                LogUtils.d(TAG,"原图有缓存");
                mPhotoDrawable = new BitmapDrawable(getResources(), finalBitmap);
                initWallpaperLayout(mPhotoDrawable);
            }
        }



    }

    private void switchPanel(int changeTo) {
        // Preview hides the buttons, enables the mask, disables scaling and stretches the layout
        // to full height. Main restores the panel and the fixed height from resources. Any other
        // value only updates mCurrentPanelPosition.
        switch (changeTo) {
            case PREVIEW_PANEL_POSITION:
                mPanelContainer.setVisibility(View.GONE);
                mContentView.setEnableMaskView(true);
                mContentView.setEnableScaleMode(false);
                mContentView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            case MAIN_PANEL_POSITION:
                mPanelContainer.setVisibility(View.VISIBLE);
                mContentView.setEnableMaskView(false);
                mContentView.setEnableScaleMode(true);
                mContentView.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.wallpaper_fragment_wallpaper_layout_height);
                break;
        }
        mCurrentPanelPosition = changeTo;
    }

    private void initWallpaperLayout(BitmapDrawable drawable) {
        // Both a drawable and the layout are required. The exit-preview callback reuses
        // onBackPressed, so leaving preview from the layout behaves like the back key.
        if (null != drawable && null != mContentView) {
            mContentView.init(this, drawable);
            mContentView.setOnExitPreviewListener(new WallpaperLayout.OnExitPreviewListener() {
                @Override
                public void onExitPreview() {
                    onBackPressed();
                }
            });
            // Starts in the main-panel state, which matches mCurrentPanelPosition's initial value.
            mContentView.setEnableMaskView(false);
            mContentView.setEnableScaleMode(true);
        }
    }
    /**
     * The bitmap is taken from the layout before the work starts, written in doInBackground, and
     * the result is either shown as a notice or ends the activity in onPostExecute.
     */
    private class setWallpaperTask extends AsyncTask<Integer,Boolean,Boolean> {
        private Bitmap  mBitmap= null;
        private int      mWhichAction = 0;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read here because onPreExecute runs on the UI thread, where the view may be
            // accessed.
            mBitmap = mContentView.getWallpaperBitmap();
            isSettingWallpaper =true;

        }

        @Override
        protected Boolean doInBackground(Integer...params) {

            int result = 0;
            mWhichAction = params[0];
            ByteArrayOutputStream stream = null;
            ByteArrayInputStream bs = null,bs2 = null ;
            try {
                WallpaperManager mWallpaperManager = WallpaperManager.getInstance(mContext);
                // A null manager or bitmap skips all work and leaves result at 0, which is
                // reported as a failure.
                if(null != mWallpaperManager && mBitmap != null ){
                    stream = new ByteArrayOutputStream();
                    // PNG is lossless and ignores the quality value. The bytes are kept in stream
                    // so that BOTH can build a second input stream, because the lock-screen call
                    // reads the first one.
                    mBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    bs = new ByteArrayInputStream(stream.toByteArray());
                    switch (mWhichAction) {
                        case ACTION_SET_WALLPAPER_LOCK:
                            WallpaperManagerProxy.setStreamToLockWallpaper(mWallpaperManager, bs, mContext);
                            // The system setting "set_wallpaper_simultaneously" is written as 0
                            // when one target is set and as 2 when both are.
                            Settings.System.putInt(mContext.getContentResolver(), "set_wallpaper_simultaneously", 0);
                            break;
                        case ACTION_SET_WALLPAPER_HOME:
                            mWallpaperManager.setStream(bs);
                            Settings.System.putInt(mContext.getContentResolver(), "set_wallpaper_simultaneously", 0);
                            break;
                        case ACTION_SET_WALLPAPAER_BOTH:
                            WallpaperManagerProxy.setStreamToLockWallpaper(mWallpaperManager, bs, mContext);
                            bs2 = new ByteArrayInputStream(stream.toByteArray());
                            mWallpaperManager.setStream(bs2);

                            Settings.System.putInt(mContext.getContentResolver(), "set_wallpaper_simultaneously", 2);
                            break;
                        default:
                            throw new Exception("invalid action");
                    }
                    // Reached only when the chosen call returns without throwing.
                    result = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            } finally {
                // Runs on success and on failure: the streams are closed and the task's own bitmap
                // is recycled.
                Utils.closeSilently(bs);
                Utils.closeSilently(bs2);
                Utils.closeSilently(stream);
                if(null != mSetWallpaperDialog && mSetWallpaperDialog.isShowing())
                    mSetWallpaperDialog.dismiss();
                mSetWallpaperDialog = null;
                if(null != mBitmap && !mBitmap.isRecycled()){
                    mBitmap.recycle();
                    mBitmap = null;
                }

            }
            // For example, HOME with a non-null bitmap and no exception gives 1, so the task
            // returns true; any exception gives false.
            return result == 1;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            String msg = null;
             // Picks the done or failure string for the action; for an unknown action msg stays
             // null.
             switch (mWhichAction) {
                case ACTION_SET_WALLPAPER_LOCK:
                    msg = success ? getString(R.string.set_wallpaper_lock_done) : getString(R.string.set_wallpaper_lock_failure);
                    break;
                case ACTION_SET_WALLPAPER_HOME:
                    msg = success ? getString(R.string.set_wallpaper_home_done) : getString(R.string.set_wallpaper_home_failure);
                    break;
                case ACTION_SET_WALLPAPAER_BOTH:
                    msg = success ? getString(R.string.set_wallpaper_both_done) : getString(R.string.set_wallpaper_both_failure);
                    break;
                default:
                    LogUtils.e("invalid action");
                    break;
            }
            // A failure keeps the activity open and shows a notice; a success clears the flag and
            // closes the activity.
            if(!success){
                // allow the user to try again after a failure
                isSettingWallpaper = false;
                SlideNotice.makeNotice(mContext,msg,0,1).show();
            } else {
                isSettingWallpaper = false;
                finish();
            }

        }
    }
}
