/*
 * Shows one image in a zoomable PhotoView. A local file is decoded directly; a remote image comes
 * from the sdcard cache (the original, or else the thumbnail as a placeholder) and is then fetched
 * through BitmapManager, whose onBitmapLoaded callback hides the loading view and fades the image
 * in. A handler given at creation receives a blurred background built from a shown bitmap, tagged
 * with this fragment's index. Arguments are packed by newInstance and read in onCreate, which must
 * run before onViewCreated because it builds the BitmapManager. Taps close the screen, notify a
 * listener or retry the load, double taps toggle zoom, and a long press offers save and wallpaper
 * actions.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.PhotographDetailActivity;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.BlurUtils;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.photo.PhotoView;

import java.io.File;

import rx.functions.Action1;

public class GalleryShowFragment extends BaseFragment implements View.OnLongClickListener, BitmapManager.OnBitmapDownLoadListener {

    private static final String TAG = "GalleryShowFragment";
    /**
     * Bundle keys; the other keys are inline literals that must match exactly between newInstance
     * and onCreate.
     */
    static final String PARAMS_THUMB_URI = "thumb_uri";
    static final String PARAMS_ORI_URI = "ori_uri";

    private Uri mOriUri;
    private Uri mThumbUri;
    /**
     * Passed to the BitmapManager constructor and to the wallpaper screen; stays 1 when the
     * argument is absent.
     */
    private int mMaxSizeTimes = 1;
    private int mDefaultRes = 0;
    private BitmapManager mBitmapManager;
    private PhotoView mPhotoView;
    private View mLoadView;
    private boolean mShowDialog = false;
    private boolean mDoubleTapClose = false;
    /**
     * Set when the cached original is found or a load callback fires; it gates the long-press
     * dialog and the single-tap retry.
     */
    private boolean isImageLoaded = false;
    private OnSingleClickListener mOnSingleClickListener;
    private Bitmap mBitmap = null;
    private Context mContext;
    /**
     * Set only by the second newInstance and not stored in the arguments, so a fragment rebuilt
     * from its Bundle alone has a null handler and posts no background messages.
     */
    private Handler mHandler;// to update activity background asynchronously
    private int mIndex;


    /**
     * Sets no size multiplier, handler or index, so mMaxSizeTimes stays 1 and no background
     * messages are sent.
     */
    public static GalleryShowFragment newInstance(Uri oriUri, Uri thumbUri, int defaultRes, boolean showDialog, boolean closeOnTap) {
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_ORI_URI, oriUri);
        args.putParcelable(PARAMS_THUMB_URI, thumbUri);
        args.putInt("default_res_id", defaultRes);
        args.putBoolean("showdialog", showDialog);
        args.putBoolean("singleTapClose_tap_close", closeOnTap);
        GalleryShowFragment fragment = new GalleryShowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Unlike the Bundle values, the handler and index are written straight into the instance
     * fields.
     */
    public static GalleryShowFragment newInstance(Uri oriUri, Uri thumbUri, int defaultRes, boolean showDialog, boolean closeOnTap, int maxSizeTimes,Handler handler, int index) {
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_ORI_URI, oriUri);
        args.putParcelable(PARAMS_THUMB_URI, thumbUri);
        args.putInt("default_res_id", defaultRes);
        args.putBoolean("showdialog", showDialog);
        args.putBoolean("singleTapClose_tap_close", closeOnTap);
        args.putInt("max_size_multiply", maxSizeTimes);
        GalleryShowFragment fragment = new GalleryShowFragment();
        fragment.setArguments(args);
        fragment.mHandler = handler;
        fragment.mIndex = index;
        return fragment;
    }




    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the network dialog and the wallpaper screen, which run later from gesture
        // callbacks.
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mOriUri = bundle.getParcelable(PARAMS_ORI_URI);
            mThumbUri = bundle.getParcelable(PARAMS_THUMB_URI);
            mDefaultRes = bundle.getInt("default_res_id", 0);
            mShowDialog = bundle.getBoolean("showdialog", false);
            mDoubleTapClose = bundle.getBoolean("singleTapClose_tap_close", false);
            mMaxSizeTimes = bundle.getInt("max_size_multiply", 1);
        }
        // Built after mMaxSizeTimes is read; registering this fragment as listener routes
        // completed downloads to onBitmapLoaded.
        mBitmapManager = new BitmapManager(getActivity(), mMaxSizeTimes);
        mBitmapManager.setEnableStackLoad(true);
        mBitmapManager.setOnBitmapLoadListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_show_item_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadView = view.findViewById(R.id.loadingview);
        mPhotoView = (PhotoView) view.findViewById(R.id.photoview);
        mPhotoView.setOnLongClickListener(this);
        mPhotoView.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // finish() does not return early, so the listener and the retry below still run on
                // the same tap.
                if (mDoubleTapClose) {
                    getActivity().finish();
                }
                if (mOnSingleClickListener != null) {
                    mOnSingleClickListener.onSingleClick();
                }
                // Retry runs only in cache-only mode while the original is unloaded. Without a
                // network it opens the settings dialog; otherwise it shows the loader and fetches
                // the original.
                if (BitmapUtil.isOnlyFromCache() && !isImageLoaded && mOriUri != null) {
                    if (!NetWorkUtil.isNetworkConnected(mContext)) {
                        NetworkSettingDialog networkSettingDialog = new NetworkSettingDialog(mContext);
                        networkSettingDialog.show();
                    } else {
                        mLoadView.setVisibility(View.VISIBLE);
                        mBitmapManager.loadBitmap(mOriUri.toString(), mPhotoView, false, false);
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                try {
                    float scale = mPhotoView.getScale();
                    float x = e.getX();
                    float y = e.getY();
                    // Toggles zoom around the tap point. For example, at scale 1.0 with a medium
                    // scale of 2.0 it zooms to 2.0, and a second double tap at 2.0 goes back to
                    // the minimum.
                    if (scale < mPhotoView.getMediumScale()) {
                        mPhotoView.setScale(mPhotoView.getMediumScale(), x, y, true);
                    } else {
                        mPhotoView.setScale(mPhotoView.getMinimumScale(), x, y, true);
                    }
                } catch (ArrayIndexOutOfBoundsException ex) {

                }
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent e) {
                // Returning false leaves the individual events of the double-tap gesture
                // unconsumed here.
                return false;
            }
        });
        // Three cases: a file URI is decoded locally, a null URI shows the default resource, and
        // anything else goes through the cache and network.
        if (mOriUri != null && "file".equals(mOriUri.getScheme())) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // The screen pixel count, e.g. 1080 × 1920 = 2,073,600, is passed to Utils.getBitmap.
            // This branch does not set isImageLoaded, so the long-press dialog stays closed unless
            // a later tap-triggered load completes.
            int maxSize = width * height;
            mBitmap = Utils.getBitmap(mOriUri.getPath(), maxSize);
            mPhotoView.setImageBitmap(mBitmap);
            sendMessageToActivityBackground(mBitmap);
        } else if (mOriUri == null) {
            mPhotoView.setImageResource(mDefaultRes);
        } else {
            String oriPath = mOriUri.toString();
            // A cached original is shown at once and marked loaded, and no download is started.
            mBitmap = mBitmapManager.getBitmapFromSdcard(oriPath);
            if (mBitmap != null) {
                LogUtils.d("GalleryShowFragment","bitmap width:"+mBitmap.getWidth()+" height:"+mBitmap.getHeight());
                LogUtils.d("GalleryShowFragment", "原图有缓存");
                isImageLoaded = true;
                mPhotoView.setImageBitmap(mBitmap);
                sendMessageToActivityBackground(mBitmap);
            } else {
                // The thumbnail replaces mBitmap, so it is the bitmap recycled in onDestroy.
                if (mThumbUri != null) {
                    LogUtils.d("有缩略图参数。。");
                    mBitmap = mBitmapManager.getBitmapFromSdcard(mThumbUri.toString());
                    if(mBitmap != null){
                        LogUtils.d("缩略图存在本地参数");
                        mPhotoView.setImageBitmap(mBitmap);
                        sendMessageToActivityBackground(mBitmap);
                    }
                }
                // When offline, a non-zero default resource overwrites any thumbnail already
                // shown.
                if (NetworkStatusManager.getInstance().isNetworkAvailable(true)) {
                    mLoadView.setVisibility(View.VISIBLE);
                    mBitmapManager.loadBitmap(oriPath, mPhotoView, false, false);
                } else {
                    if (mDefaultRes != 0) {
                        mPhotoView.setImageResource(mDefaultRes);
                    }
                }
            }

        }
    }

    /**
     * Builds the blurred background only when a handler and activity exist; the fade-in runs
     * either way. The message carries the index in arg1 and the processed bitmap in obj.
     */
    private void sendMessageToActivityBackground(final Bitmap oriBitmap){
        if(mHandler != null && getActivity() != null){
            BlurUtils.getCreateProcessedBackgroundObservable(getActivity(),oriBitmap).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    Message message = new Message();
                    message.arg1 =mIndex;
                    message.obj =bitmap;
                    mHandler.sendMessage(message);
                }
            });
        }
        startFadeInAnimation();
    }

    private void startFadeInAnimation(){
        // Alpha rises linearly from 0 to 255 over 500 ms; at interpolatedTime 0.5 it is (int)127.5
        // = 127.
        mPhotoView.setImageAlpha(0);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                mPhotoView.setImageAlpha((int)(255 *interpolatedTime));
            }
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(500);
        mPhotoView.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("wxl","gallery:resume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d("wxl","setUserVisibleHint:"+isVisibleToUser);

    }

    @Override
    public void onBitmapLoaded(String url, final Bitmap bitmap, String tag) {
        LogUtils.d("图片加载完毕:" + url);
        isImageLoaded = true;
        if (isDetached() || mLoadView == null) return;
        // Both branches hide the loader; a URL that does not match the original only adds a log
        // line.
        if (mOriUri.toString().equals(url)) {
            mLoadView.setVisibility(View.GONE);
        } else {
            mLoadView.setVisibility(View.GONE);
            LogUtils.d("地址不一样..");
        }

        // Runs even for a null bitmap; only the background step below is skipped.
        startFadeInAnimation();
        // A failed download (null bitmap) has no background to blur.
        if(mHandler != null && getActivity() != null && bitmap != null){
            BlurUtils.getCreateProcessedBackgroundObservable(getActivity(),bitmap).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    Message message = new Message();
                    message.arg1 =mIndex;
                    message.obj =bitmap;
                    mHandler.sendMessage(message);
                }
            });
        }
    }

    @Override
    public boolean onLongClick(View v) {
        LogUtils.d("---->长按。。。");
        // The dialog needs the showdialog argument and a loaded image. It reads the cached file of
        // the original; if that file is missing, false is returned and the long press is not
        // consumed.
        if (mShowDialog && isImageLoaded) {
            String path = mBitmapManager.getCachePath(mOriUri.toString());
            final File file = new File(path);
            if (!file.exists()) {
                LogUtils.d("文件不存在!");
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_Flyme_Light_Dialog_Alert_Color_LimeGreen);
                // Hosts of type PhotographDetailActivity get the wallpaper option list; other
                // hosts get the plain list. Item 0 saves; item 1 opens the wallpaper screen or, in
                // other hosts, closes the activity.
                int dialogOptionRes = getActivity() instanceof PhotographDetailActivity ? R.array.gallery_show_dialog_wallpaper : R.array.gallery_show_dialog;
                builder.setItems(dialogOptionRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            saveImage(file);
                        } else if (which == 1){
                            if (getActivity() instanceof PhotographDetailActivity) {
                                if (getArguments() != null) {
                                    // The wallpaper screen opens only when the fragment has
                                    // arguments.
                                    UIController.showWallpaperActivity(mContext, mOriUri, mMaxSizeTimes);
                                }
                            } else {
                                getActivity().finish();
                            }
                        }
                    }
                });
                builder.show();
                return true;
            }
        } else {
            LogUtils.d("mShowDialog:" + mShowDialog + "  isImageLoaded:" + isImageLoaded);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The BitmapManager is dropped and the view is cleared before recycling, so the PhotoView
        // never holds the recycled bitmap.
        if (mPhotoView != null) {
            mBitmapManager = null;
            mPhotoView.setImageBitmap(null);
        }
        // Only mBitmap is recycled: the decoded file, cached original or thumbnail. Bitmaps
        // delivered through onBitmapLoaded are not stored in this field.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    private void saveImage(File file) {
        // The extension is taken from the cache file name and falls back to ".jpg" when empty. The
        // file is copied into a new file under PICTURE_SAVE_DIR; on success the path is toasted
        // and the system picture index updated, and on failure a toast shows the intended path.
        String ext = Utils.getExtFromFileName(file.getName());
        LogUtils.d("file:" + file.getName() + " path:" + file.getAbsolutePath());
        LogUtils.d("ext:" + ext);
        if (TextUtils.isEmpty(ext)) {
            ext = ".jpg";
        }
        File saveFile = Utils.getOutputMediaFile(AppConfig.PICTURE_SAVE_DIR, ext);
        if (Utils.copyFile(file, saveFile)) {
            Toast.makeText(getActivity(), getString(R.string.gallery_show_save_image_success, saveFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
            Utils.updateSystemPicture(getActivity(), saveFile.getAbsolutePath());
        } else {
            Toast.makeText(getActivity(), getString(R.string.gallery_show_save_image_fail, saveFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on every confirmed single tap, including one that has just finished the activity.
     */
    public void setSingleClickListener(OnSingleClickListener listener) {
        mOnSingleClickListener = listener;
    }

    public interface OnSingleClickListener {
        void onSingleClick();
    }

}
