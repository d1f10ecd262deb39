/*
 * Renders a post body as a vertical stack of child views, one for each supported
 * PictureTextSegment: link-aware text, attachment names, and network or download images.
 * fillSegment clears the old children and image URL lists, then dispatches on itemViewType. Image
 * segments record original and displayed URLs in parallel lists, and an image's click handler
 * turns these into a gallery that opens at the clicked picture. Style fields are read while
 * children are built, so setters take effect on the next fillSegment; a BitmapManager must be set
 * first or image segments add nothing. onPause, onResume and onDestroy forward lifecycle events to
 * WebView children, the BitmapManager and cached bitmaps.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.PictureTextSegment;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.interfaces.OnAttachmentClickListener;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理分段信息的列表显示View
 */
public class SegmentLinearView extends LinearLayout {
    public static final String TAG = "SegmentLinearView";
    private Bitmap mDefaultBitmap;
    private OnAttachmentClickListener mOnAttachmentClickListener;
    private BitmapManager mBitmapManager;
    private List<String> mImageOriList;
    private List<String> mImageThumbList;
    private boolean isResetShowSize = false;
    private boolean isLoadThumbImage = false;
    /**
     * Appended to native image URLs to build thumbnail URLs when thumbnail loading is on.
     */
    public static final String THUMB_DEFAULT_FORMAT = "!w600h600_max";// 默认的缩略图格式
    private String mThumbFormat = THUMB_DEFAULT_FORMAT;

    private int mTextDefautColor;
    //文本间距
    private float mTextLinesSpacing = 0;
    //缩略图宽高
    private float mThumbWidth = 100;
    private float mThumbHeight = 100;
    //文字颜色 文字大小 文字显示行数
    private int mTextColor = -1, mTextSize = 16, mTextShowLines = -1;
    private boolean mHasTextColor = false;

    public SegmentLinearView(Context context) {
        super(context);
        init(context);
    }

    public SegmentLinearView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SegmentLinearView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTextDefautColor = context.getResources().getColor(R.color.black);
        // Placeholder passed to every BitmapManager.loadBitmap call, recycled in onDestroy.
        mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.comment_default_image);
        mImageOriList = new ArrayList<String>();
        mImageThumbList = new ArrayList<String>();
    }

    private void addTextView(CharSequence spannableString) {
        LogUtils.d("addTextView");
        EmojiconTextView textView = new EmojiconTextView(getContext());
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        textView.setTextSize(mTextSize);
        if (mTextLinesSpacing > 0) {
            textView.setLineSpacing(mTextLinesSpacing, 1);
        }
        if (mHasTextColor) {
            textView.setTextColor(mTextColor);
        } else {
            textView.setTextColor(mTextDefautColor);
        }
        if (mTextShowLines > 0) {
            textView.setSingleLine(false);
            // Same as TruncateAt.END; ellipsis is applied only when a line limit is set.
            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            textView.setMaxLines(mTextShowLines);
        }
        textView.setIncludeFontPadding(false);
        textView.setText(spannableString);
        addView(textView);
    }

    public void setOnAttachmentClickListener(OnAttachmentClickListener l) {
        mOnAttachmentClickListener = l;
    }

    private void addAttachmentView(CharSequence spannableString, final String id) {
        LogUtils.d("addAttachmentView");
        final EmojiconTextView textView = new EmojiconTextView(getContext());
        textView.setIncludeFontPadding(false);
        ViewGroup.LayoutParams textParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(textParams);
        textView.setMovementMethod(EmojiconTextView.LocalLinkMovementMethod.getInstance());
        textView.setDontConsumeNonUrlClicks(false);
        textView.setTextSize(mTextSize);
        if (mTextLinesSpacing > 0) {
            textView.setLineSpacing(mTextLinesSpacing, 1);
        }
        if (mHasTextColor) {
            textView.setTextColor(mTextColor);
        } else {
            textView.setTextColor(mTextDefautColor);
        }
        if (mTextShowLines > 0) {
            textView.setSingleLine(false);
            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            textView.setMaxLines(mTextShowLines);
        }
        textView.setText(spannableString);
        // The attachment id is kept under a keyed tag so the plain tag can hold the text-selection
        // flag checked in onClick.
        textView.setTag(R.id.attachment_item_layout, id);
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a text selection is active, the tap ends the selection instead of opening
                // the attachment.
                if (Boolean.TRUE.equals(v.getTag())) {
                    return;
                }
                String attachmentId = (String) v.getTag(R.id.attachment_item_layout);
                LogUtils.d("onclick id:" + attachmentId);
                if (null != mOnAttachmentClickListener) {
                    mOnAttachmentClickListener.onClickAttachmentListener(attachmentId);
                }
            }
        });
        // 标记是否处于文本选择状态
        textView.setTag(false);
        // onCreateActionMode returns true so selection can start, setting the flag;
        // onDestroyActionMode clears it. The flag is reset to false just before this, so clicks
        // work by default.
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                textView.setTag(true);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                textView.setTag(false);
            }
        });
        addView(textView);
    }

    private void addUrlImageView(final String imageUrl) {
        LogUtils.d("addUrlImageView");
        if (mBitmapManager == null) {
            LogUtils.d("BitmapManager等于null");
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        final ImageView imageView = (ImageView) inflater.inflate(R.layout.segment_image_view, this, false);
        // Overrides the inflated layout size only for thumbnail loading with size reset enabled,
        // for example 100 dp each side converted to pixels.
        if (isLoadThumbImage && isResetShowSize) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = DensityUtil.dip2px(getContext(), mThumbWidth);
            params.height = DensityUtil.dip2px(getContext(), mThumbHeight);
        }
        // In wifi-only image mode without wifi, nothing is fetched: the memory cache is tried
        // first, then the sdcard copy (which is also put into the memory cache), and otherwise a
        // click-to-load placeholder is shown.
        if (AppConfig.wifiImageMode && NetworkStatusManager.getInstance().getNetworkType() != ConnectivityManager.TYPE_WIFI) {
            Bitmap b = mBitmapManager.getBitmapFromCache(imageUrl);
            if (b != null) {
                imageView.setImageBitmap(b);
            } else {
                b = mBitmapManager.getBitmapFromSdcard(imageUrl);
                if (b != null) {
                    imageView.setImageBitmap(b);
                    BitmapManager.putCache(imageUrl, b);
                } else {
                    imageView.setImageResource(R.drawable.flymebbs_postdetail_default_clickload_image);
                }
            }
        } else {
            mBitmapManager.loadBitmap(imageUrl, imageView, mDefaultBitmap);
        }
        imageView.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // In wifi-only mode, whatever the current network, an image missing from both
                // caches is loaded by the first tap, or the network dialog appears when offline;
                // only a later tap opens the gallery.
                if (AppConfig.wifiImageMode) {
                    Bitmap b = mBitmapManager.getBitmapFromCache(imageUrl);
                    if (b == null) {
                        b = mBitmapManager.getBitmapFromSdcard(imageUrl);
                        if (b == null) {
                            if (!NetWorkUtil.isNetworkConnected(getContext())) {
                                NetworkSettingDialog dialog = new NetworkSettingDialog(getContext());
                                dialog.show();
                                return;
                            }
                            mBitmapManager.loadBitmap(imageUrl, (ImageView) v, mDefaultBitmap);
                            return;
                        }
                    }
                }

                // Both lists get one entry for every image segment, so indexes match. The start
                // index is searched in the list holding the URL this view was built with: with
                // thumbnails on, a second image "u" is displayed as "u!w600h600_max", which
                // matches index 1 of the thumb list. No match leaves 0, and duplicates pick the
                // last match.
                ArrayList<Uri> oriImageUris = new ArrayList<Uri>();
                ArrayList<Uri> thumbImageUris = new ArrayList<Uri>();
                int currPosition = 0;
                Uri uri;
                for (int i = 0; i < mImageOriList.size(); i++) {
                    String s = mImageOriList.get(i);
                    if (!isLoadThumbImage && s.equals(imageUrl)) {
                        currPosition = i;
                    }
                    uri = Uri.parse(s);
                    oriImageUris.add(uri);
                }
                for (int i = 0; i < mImageThumbList.size(); i++) {
                    String s = mImageThumbList.get(i);
                    if (isLoadThumbImage && s.equals(imageUrl)) {
                        currPosition = i;
                    }
                    uri = Uri.parse(s);
                    thumbImageUris.add(uri);
                }
                UIController.showGalleryMultipleImage(getContext(), oriImageUris, thumbImageUris, currPosition, 0, true, true);
                Statistics.getInstance().onEvent("action_click_comment_picture", TAG);
            }
        });
        addView(imageView);
    }

    /**
     * A download image is never added to the gallery lists and ignores wifi-only mode; tapping it
     * opens downloadUrl in the system browser.
     */
    private void addDownloadImageView(String imageUrl, final String downloadUrl) {
        if (mBitmapManager == null) {
            LogUtils.d("BitmapManager等于null");
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ImageView imageView = (ImageView) inflater.inflate(R.layout.segment_image_view, this, false);
        mBitmapManager.loadBitmap(imageUrl, imageView, mDefaultBitmap);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UIController.viewSystemBrowerUrl(getContext(), downloadUrl);
            }
        });
        addView(imageView);
    }

    private void addUrlVideoView(String videoUrl) {
        WebView webView = (WebView) LayoutInflater.from(getContext()).inflate(R.layout.segment_video_view, this, false);
        if (webView.getLayoutParams() != null) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.height = (int) ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) / (3 / 2.25));
            addView(webView, layoutParams);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(videoUrl);
        }
    }

    /**
     * A null list keeps the current views. One builder is cleared and refilled for each text or
     * attachment segment, and types other than 1, 2, 3 and 9 add no view.
     */
    public void fillSegment(List<PictureTextSegment> segments) {
        if (segments != null) {
            removeAllViews();
            mImageOriList.clear();
            mImageThumbList.clear();
            SpannableStringBuilder builder = null;
            for (PictureTextSegment segment : segments) {
                if (segment.itemViewType == 1) {  //文本信息
                    if (builder == null) {
                        builder = new SpannableStringBuilder();
                    } else {
                        builder.clear();
                    }
                    builder.append(getSpannableString(segment));
                    addTextView(builder);
                } else if (segment.itemViewType == 2) { // 图片
                    mImageOriList.add(segment.content);
                    // Only URLs that UriUtil.checkUrlInNative accepts are rewritten as content
                    // plus mThumbFormat plus any suffix from Utils.checkGif; the original URL
                    // still goes to mImageOriList for the gallery.
                    if (isLoadThumbImage && UriUtil.checkUrlInNative(segment.content)) {
                        StringBuilder url = new StringBuilder();
                        url.append(segment.content).append(mThumbFormat);
                        if (Utils.checkGif(segment.content) != null) {
                            url.append(Utils.checkGif(segment.content));
                        }
                        mImageThumbList.add(url.toString());
                        addUrlImageView(url.toString());
                    } else {
                        mImageThumbList.add(segment.content);
                        addUrlImageView(segment.content);
                    }
                } else if (segment.itemViewType == 3) { // 下载图片
                    addDownloadImageView(segment.content, segment.link_url);
                } else if (segment.itemViewType == 9) { // 附件类型
                    if (builder == null) {
                        builder = new SpannableStringBuilder();
                    } else {
                        builder.clear();
                    }
                    builder.append(getAttachmentSpannableString(segment));
                    addAttachmentView(builder, segment.attachmentID);
                } else if (segment.itemViewType == 10) { // Video
                }
            }
        }
    }

    private CharSequence getSpannableString(PictureTextSegment segment) {
        return UriUtil.parseTagLink(segment.content);
    }

    private CharSequence getAttachmentSpannableString(PictureTextSegment segment) {
        // attachmentName must be non-null, and the color and underline span its full length.
        SpannableStringBuilder builder = new SpannableStringBuilder(segment.attachmentName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#508aeb"));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        builder.setSpan(colorSpan, 0, segment.attachmentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(underlineSpan, 0, segment.attachmentName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Pauses every WebView child and stops bitmap loading; onResume reverses both.
     */
    public void onPause() {
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child instanceof WebView) {
                ((WebView) child).onPause();
            }
        }
        if (mBitmapManager != null) {
            mBitmapManager.pause();
        }
    }

    public void onResume() {
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child instanceof WebView) {
                ((WebView) child).onResume();
            }
        }
        if (mBitmapManager != null) {
            mBitmapManager.start();
        }
    }

    public boolean getLoadThumbImage() {
        return isLoadThumbImage;
    }

    /**
     * 是否加载缩略图
     */
    public void setLoadThumbImage(boolean loadThumbImage) {
        isLoadThumbImage = loadThumbImage;
    }

    public String getThumbFormat() {
        return mThumbFormat;
    }

    /**
     * 缩略图的格式
     */
    public void setThumbFormat(String thumbFormat) {
        mThumbFormat = thumbFormat;
    }


    public float getTextLinesSpacing() {
        return mTextLinesSpacing;
    }

    /**
     * 文本间距
     */
    public void setTextLinesSpacing(float mTextLinesSpacing) {
        // Converts the dp argument to pixels here, so the getter returns pixels, not the value
        // passed in.
        this.mTextLinesSpacing = DensityUtil.dip2px(getContext(), mTextLinesSpacing);
    }

    public float getThumbWidth() {
        return mThumbWidth;
    }

    public float getThumbHeight() {
        return mThumbHeight;
    }

    /**
     * 缩略图的宽高
     */
    public void setThumbSize(float mThumbWidth, float mThumbHeight) {
        this.mThumbWidth = mThumbWidth;
        this.mThumbHeight = mThumbHeight;
    }

    /**
     * 是否改变缩略图的显示大小
     */
    public boolean isResetShowSize() {
        return isResetShowSize;
    }

    public void setIsResetShowSize(boolean isResetShowSize) {
        this.isResetShowSize = isResetShowSize;
    }

    public int getTextSize() {
        return mTextSize;
    }

    /**
     * 文字的大小
     */
    public void setTextSize(int mTextSize) {
        this.mTextSize = mTextSize;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * 文字的颜色
     */
    public void setTextColor(int mTextColor) {
        // Once set, the custom color stays in use for every later text view; there is no way back
        // to the default.
        this.mTextColor = mTextColor;
        this.mHasTextColor = true;
    }

    /**
     * 文字显示的行数
     */
    public void setTextShowLines(int mTextShowLines) {
        this.mTextShowLines = mTextShowLines;
    }

    public void setBitmapManager(BitmapManager bitmapManager) {
        this.mBitmapManager = bitmapManager;
    }

    /**
     * Clears the bitmaps from ImageView children before removing them, recycles the placeholder,
     * and nulls both URL lists and the manager, so this must be the last call on the view.
     */
    public void onDestroy() {
        LogUtils.d("onDestroy");
        View child;
        for (int i = 0; i < getChildCount(); i++) {
            child = getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageBitmap(null);
            }
        }
        removeAllViews();
        if (mImageOriList != null) {
            mImageOriList.clear();
            mImageOriList = null;
        }
        if (mImageThumbList != null) {
            mImageThumbList.clear();
            mImageThumbList = null;
        }
        BitmapUtil.recycleBitmap(mDefaultBitmap);
        mBitmapManager = null;
    }
}
