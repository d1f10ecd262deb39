/*
 * Feeds a ViewPager one GalleryShowFragment per original image URI, pairing it with the thumbnail
 * at the same index when there is one. The constructors store their arguments through init.
 * getItem passes them, plus the optional handler and single-click listener, into each new
 * fragment, so both must be set before pages are created.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meizu.flyme.flymebbs.fragment.GalleryShowFragment;

import java.util.List;

public class GalleryShowAdapter extends FragmentStatePagerAdapter {
    private List<Uri> mOriUris;
    private List<Uri> mThumbUris;
    private boolean mShowDialog;
    private int mDefaultRes = 0;
    private boolean mSingleTapClose;
    private Handler mHandler;

    private GalleryShowFragment.OnSingleClickListener mOnSingleClickListner;
    /**
     * The last constructor clamps this to at least 1: 3 stays 3, while 0 or -2 become 1.
     */
    private int mMaxSizeTimes = 1;//支持图片最占屏幕几倍

    public GalleryShowAdapter(FragmentManager fragmentManager, List<Uri> oriUris,
                              List<Uri> thumbUris, boolean showDialog, int defaultRes, boolean singleTapClose) {
        super(fragmentManager);
        init(fragmentManager, oriUris, thumbUris, showDialog, defaultRes, singleTapClose, null);
    }

    public GalleryShowAdapter(FragmentManager fragmentManager, List<Uri> oriUris,
                              List<Uri> thumbUris, boolean showDialog, int defaultRes, boolean singleTapClose,
                              GalleryShowFragment.OnSingleClickListener listner) {
        super(fragmentManager);
        init(fragmentManager, oriUris, thumbUris, showDialog, defaultRes, singleTapClose, listner);
    }

    public GalleryShowAdapter(FragmentManager fragmentManager, List<Uri> oriUris,
                              List<Uri> thumbUris, boolean showDialog, int defaultRes, boolean singleTapClose,
                              GalleryShowFragment.OnSingleClickListener listner, int maxSize) {
        super(fragmentManager);
        mMaxSizeTimes = maxSize > 1 ? maxSize : 1;
        init(fragmentManager, oriUris, thumbUris, showDialog, defaultRes, singleTapClose, listner);
    }

    /**
     * Only fragments created after this call receive the handler, because getItem hands it over at
     * creation.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    protected void init(FragmentManager fragmentManager,
                        List<Uri> oriUris, List<Uri> thumbUris, boolean showDialog, int defaultRes,
                        boolean singleTapClose, GalleryShowFragment.OnSingleClickListener listner) {
        mOriUris = oriUris;
        mThumbUris = thumbUris;
        mShowDialog = showDialog;
        mDefaultRes = defaultRes;
        mSingleTapClose = singleTapClose;
        mOnSingleClickListner = listner;
    }

    @Override
    public Fragment getItem(int position) {
        // The thumbnail list may be null or shorter than the originals. For example, with 5
        // originals and 3 thumbnails, positions 3 and 4 get a null thumbnail.
        GalleryShowFragment galleryShowFragment = GalleryShowFragment.newInstance(mOriUris.get(position),
                mThumbUris != null && mThumbUris.size() > position ? mThumbUris.get(position) : null, mDefaultRes, mShowDialog, mSingleTapClose, mMaxSizeTimes, mHandler, position);

        if (mOnSingleClickListner != null) {
            galleryShowFragment.setSingleClickListener(mOnSingleClickListner);
        }

        return galleryShowFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so new
        // settings reach every fragment.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // The page count follows the originals only; extra thumbnails add no pages.
        return mOriUris.size();
    }
}
