/*
 * Full-screen image gallery. onCreate reads the original and thumbnail URI lists and the display
 * options from the launching intent, gives them to a GalleryShowAdapter behind a swipeable pager,
 * and opens on the requested page. A missing or empty URI list ends the activity before any layout
 * is set. With more than one image, a page listener keeps a "current/total" caption in step with
 * the pager; a single image hides the caption. Page statistics start on resume and end on pause
 * under the same tag, and the URI lists are cleared on destroy.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.GalleryShowAdapter;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.widget.GalleryViewPager;

import java.util.List;

public class GalleryShowActivity extends BaseFragmentActivity {
    private static final String TAG = "GalleryShowActivity";
    /**
     * Intent extra keys a caller sets when starting this activity; the extras read in onCreate
     * fall back to 0 or false when absent.
     */
    public static final String PARAMS_ORI_URIS = "ori_uris";
    public static final String PARAMS_THUMB_URIS = "thumb_uris";
    public static final String PARAMS_DEFAULT_IMAGE_RESOURCE = "default_res_id";
    public static final String PARAMS_SHOWPOSITION = "showposition";
    public static final String PARAMS_SHOWDIALOG = "showdialog";
    public static final String PARAMS_SINGLE_TAP_CLOSE = "singleTapClose_tap_close";
    public static final String MAX_SIZE_MULTIPLY = "max_size_multiply";

    private List<Uri> mUris;
    private List<Uri> mThumbUris;
    private int mDefaultRes = 0;
    private boolean mShowDialog = false;
    private boolean mSingleTapFinish = false;

    private GalleryViewPager mViewPager;
    private TextView mTextView;
    private GalleryShowAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestTopView(false);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        mUris = intent.getParcelableArrayListExtra(PARAMS_ORI_URIS);
        mThumbUris = intent.getParcelableArrayListExtra(PARAMS_THUMB_URIS);
        mDefaultRes = intent.getIntExtra(PARAMS_DEFAULT_IMAGE_RESOURCE, 0);
        mShowDialog = intent.getBooleanExtra(PARAMS_SHOWDIALOG, false);
        mSingleTapFinish = intent.getBooleanExtra(PARAMS_SINGLE_TAP_CLOSE, false);
        int showPosition = intent.getIntExtra(PARAMS_SHOWPOSITION, 0);
        // A null or empty list finishes and returns before setContentView, so mViewPager and
        // mTextView stay null; onDestroy still runs and null-checks the lists.
        if (mUris == null || mUris.size() == 0) {
            LogUtils.d("要展示的列表为空");
            finish();
            return;
        }
        // An index past the end falls back to the first image, e.g. position 5 with 3 URIs opens
        // page 0.
        if (showPosition >= mUris.size()) {
            showPosition = 0;
        }

        setContentView(R.layout.activity_gallery_show);
        mViewPager = (GalleryViewPager) findViewById(R.id.gallery_viewpager);
        // A 15dp gap between pages, converted to pixels for the device density.
        mViewPager.setPageMargin(DensityUtil.dip2px(this, 15.0F));
        mTextView = (TextView) findViewById(R.id.gallery_textview);
        mAdapter = new GalleryShowAdapter(getSupportFragmentManager(), mUris, mThumbUris, mShowDialog,
                mDefaultRes, mSingleTapFinish);
        mViewPager.setAdapter(mAdapter);
        // With a single image there is nothing to page, so no listener is attached and the pager
        // stays on its default first page.
        if (mUris.size() > 1) {
            mViewPager.setOnPageChangeListener(new GalleryPageChangeListener());
            mViewPager.setCurrentItem(showPosition, false);
        }
        setPageTip(showPosition);
    }

    private class GalleryPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            setPageTip(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    /**
     * newPosition + 1 is integer addition done before the string concatenation, so index 0 of 4
     * URIs shows "1/4", not "01/4".
     */
    private void setPageTip(int newPosition) {
        if (mUris.size() > 1) {
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(newPosition + 1 + "/" + (mUris.size()));
        } else {
            mTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either list may be null here: the thumbnail extra is optional, and the original list is
        // absent on the early-finish path.
        if (mUris != null) {
            mUris.clear();
        }
        if(mThumbUris != null){
            mThumbUris.clear();
        }
    }
}
