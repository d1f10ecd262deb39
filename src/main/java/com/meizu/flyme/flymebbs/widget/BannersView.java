/*
 * Shows an endlessly looping, horizontally paged banner carousel that advances itself every 4.5
 * seconds and opens a post or a link when a banner is tapped. setBannerList fills mList, which
 * NewsPagerAdapter reads directly, and starts the auto-advance loop. That loop runs through
 * handleMessage on the main looper using MESSAGE_START and MESSAGE_SHOWNEXT. Touching a banner
 * pauses the loop until the finger lifts, and onPause, onResume and onDestroy let the host stop
 * and restart it. The inner ChildViewPager decides on each move event whether the parent may take
 * the gesture, using the drag state kept in mIsScroll.
 */
package com.meizu.flyme.flymebbs.widget;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.BannerRecommend;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import flyme.support.v7.widget.FadeViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannersView extends FrameLayout implements Handler.Callback,ViewPager.OnPageChangeListener{

    public static final String TAG = "BannersView";

    /**
     * MESSAGE_START schedules the first advance; MESSAGE_SHOWNEXT performs one advance and
     * schedules the next.
     */
    static final int MESSAGE_START = 0;
    static final int MESSAGE_SHOWNEXT = 1;
    private ChildViewPager mViewPager;
    private NewsPagerAdapter mAdapter;
    private List<BannerRecommend> mList;
    private Handler mMainHandler;
    /**
     * Set while the pager is being dragged and cleared when it goes idle; ChildViewPager reads it
     * to keep the gesture once a drag has begun.
     */
    private Boolean mIsScroll = false; //标记是否是传染到外层的拦截
    private View floatView;

    public BannersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannersView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {

        // Bound to the main looper, so handleMessage and the page changes it triggers run on the
        // UI thread whichever thread builds the view.
        mMainHandler = new Handler(Looper.getMainLooper(), this);
        FrescoUtils.checkFrescoInitialize();
        mList = new ArrayList<BannerRecommend>();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mAdapter = new NewsPagerAdapter(context);
        mViewPager = new ChildViewPager(context);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(mAdapter);
        // The cast requires the view to be created with an Activity context.
        Activity activity = (Activity)context;
        // The available width (split-mode width or full screen width) is passed through px2dip,
        // reduced by 32 and turned back into pixels with dip2px, leaving a margin around the
        // centred pager. For example, if px2dip yields 360, the pager width is dip2px of 328.
        int screenWidth = DensityUtil.px2dip(context, ViewUtils.isSplitMode(activity)
                ? ViewUtils.getSplitModelWidth(activity)
                : ViewUtils.getScreenWidth(activity)) - 32;
        params = new FrameLayout.LayoutParams(DensityUtil.dip2px(context, screenWidth), FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        // Children are not clipped to the pager's bounds, and up to three pages on each side of
        // the current one stay instantiated.
        mViewPager.setClipChildren(false);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setInterpolator(android.support.v4.view.animation.PathInterpolatorCompat.create(0.33f, 0f, 0.2f, 1f));
        mViewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.banner_view_margin));

        this.addView(mViewPager, params);

        floatView = new View(context);
        floatView.setVisibility(View.INVISIBLE);
        floatView.setBackgroundResource(R.drawable.flymebbs_banner_image);
    }

    /**
     * Cancels every pending START and SHOWNEXT message, then drops the adapter and handler;
     * showNext tolerates the null handler afterwards.
     */
    public void onDestroy() {
        mMainHandler.removeCallbacksAndMessages(null);
        mAdapter = null;
        if(mList != null)
            mList.clear();
        mMainHandler = null;
    }

    public void onPause() {
        stopShow();
    }

    public void onResume() {
        startShow();
    }


    /**
     * If banners were already shown, the current pager position is kept. On the first fill the
     * pager jumps to size*100 so the user can also swipe backwards in the looping range; three
     * banners start at position 300, which maps to banner 0. Either way the auto-advance loop is
     * restarted.
     */
    public void setBannerList(List<BannerRecommend> bannerList) {
        if(!mList.isEmpty()) {
            int curPos = mViewPager.getCurrentItem();
            mList.clear();
            mList.addAll(bannerList);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(curPos, 500);


        } else {
            mList.clear();
            mList.addAll(bannerList);
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mList.size() * 100, 500);
        }

        mViewPager.requestLayout();
        floatView.setVisibility(View.VISIBLE);
        startShow();
    }

    /**
     * Removing any queued SHOWNEXT first keeps at most one advance pending, so repeated start or
     * touch events do not speed the carousel up.
     */
    private void showNext(long time) {
        if(mMainHandler != null) {
            mMainHandler.removeMessages(MESSAGE_SHOWNEXT);
            mMainHandler.sendEmptyMessageDelayed(MESSAGE_SHOWNEXT, time);
        }
    }

    /**
     * Cancels both the pending start and the pending advance, which pauses the loop.
     */
    public void stopShow() {
        mMainHandler.removeMessages(MESSAGE_START);
        mMainHandler.removeMessages(MESSAGE_SHOWNEXT);
    }

    public void startShow() {
        // Runs through handleMessage, which schedules the first advance 4500 ms later.
        mMainHandler.sendEmptyMessage(MESSAGE_START);
    }

    /**
     * With fewer than two banners no advance is ever scheduled, so the loop stays stopped.
     * Otherwise each START or SHOWNEXT handled leaves one SHOWNEXT queued.
     */
    public boolean handleMessage(Message msg) {
        if(mList == null) {
            return true;
        }

        if(mList.size() < 2) {
            return false;
        }

        if(msg.what == MESSAGE_START) {
            showNext(4500);
        } else if(msg.what == MESSAGE_SHOWNEXT) {
            // Advances by one in the huge virtual range; the modulo in getCorrectPosition wraps it
            // from the last banner back to the first.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, 500);
            showNext(4500);
        }

        return true;
    }

    private class NewsPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;

        public NewsPagerAdapter(Context context) {
            FrescoUtils.checkFrescoInitialize();
            inflater = LayoutInflater.from(context);
        }

        /**
         * More than one banner reports Integer.MAX_VALUE pages to make the carousel endless. A
         * single banner is one page that does not loop, and an empty list shows nothing.
         */
        @Override
        public int getCount() {
            if(mList.size() > 1) return Integer.MAX_VALUE;
            else if(mList.size() == 1) return 1;
            else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Every existing page is reported as gone, so notifyDataSetChanged destroys and re-creates
         * all of them instead of keeping stale banners.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrescoUtils.checkFrescoInitialize();

            // Nothing is recycled here: each page inflates a fresh layout.
            View view = getView(position, null, null);
            container.addView(view);
            return view;
        }

        /**
         * The current page's view gets its virtual position as its id.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            if(view != null) {
                view.setId(position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        public BannerRecommend getCorrectItem(int position) {
            int rPos = getCorrectPosition(position);
            return mList.get(rPos);
        }

        /**
         * Maps a virtual page position into the list by modulo, so position 301 with three banners
         * gives index 1; returns -1 when the list is empty.
         */
        public int getCorrectPosition(int position) {
            int listSize = mList.size();
            if(listSize != 0)
            {
                return position % listSize;
            }
            return -1;
        }

        public View getView(int position, View convertView, ViewGroup parent ) {
            ViewHolder item;
            BannerRecommend newsShort = getCorrectItem(position);
            if ( convertView == null ) {
                item = new ViewHolder();

                convertView = inflater.inflate(R.layout.flymebbs_banner_list_item, null);
                item.imageview = (SimpleDraweeView)convertView.findViewById(R.id.news_icon);
                item.rippleView = (ImageView)convertView.findViewById(R.id.view_home_head_ripple);
                convertView.setTag(item);

            } else {
                item = (ViewHolder)convertView.getTag();
            }

            // Stores the banner under a separate key because the plain tag already holds the
            // ViewHolder; mOnClickListener reads the banner back from here.
            convertView.setTag(R.id.banner_item_layout, newsShort);
            item.imageview.setImageURI(Uri.parse(newsShort.image));
            // The ripple background is applied only on Lollipop and later.
            if((item.rippleView != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                item.rippleView.setBackgroundResource(R.drawable.mz_item_image_background);
            }

            // Pauses auto-advance while a finger is down and restarts it on lift or cancel.
            // Returning false leaves the event to normal click and pager handling.
            convertView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction() ) {
                        case MotionEvent.ACTION_DOWN:
                            stopShow();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            startShow();
                            break;
                    }

                    return false;
                }
            });


            convertView.setOnClickListener(mOnClickListener);

            return convertView;
        }

        class ViewHolder {
            SimpleDraweeView imageview;
            ImageView rippleView;
        }
    }

    /**
     * A banner with a non-zero postId opens that post; otherwise a non-empty linkUrl is opened.
     * The click statistic is recorded for any banner found on the view, even when neither target
     * is set.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            BannerRecommend recommend = (BannerRecommend) view.getTag(R.id.banner_item_layout);
            if (recommend != null) {
                if (recommend.postId != 0) {
                    UIController.showPostDetail(getContext(), String.valueOf(recommend.postId));
                } else if (!TextUtils.isEmpty(recommend.linkUrl)) {
                    UIController.viewUrl(getContext(), recommend.linkUrl);
                }

                Statistics.getInstance().onEvent("action_click_bannersview", TAG);

            }
        }
    };

    /**
     * Only idle (0) and dragging (1) are handled. Settling (2) leaves mIsScroll as it was, so a
     * fling still counts as scrolling until the pager goes idle.
     */
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case 0: // idle
                mIsScroll = false;
                break;
            case 1: // dragging
                mIsScroll = true;
                break;
        }
    }

    /**
     * Lets the host ask whether a drag on the banners is in progress.
     */
    public boolean getIsScroll() {
        return mIsScroll;
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    public void onPageSelected(int position) {}

    public ChildViewPager getChildViewPager(){
        return mViewPager;
    }

    public class ChildViewPager extends FadeViewPager {

        private int downX;
        private int downY;

        public ChildViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ChildViewPager(Context context) {
            super(context);
        }

        /**
         * Keeps the gesture for the pager by default: on down the parent is told not to intercept.
         * On each move, measured from the down point, the parent may take over only when vertical
         * travel dominates, no drag is under way, and horizontal travel is at most 0.8 of
         * vertical. For example, dx 3 and dy 10 give 0.3, so a parent list can scroll, while dx 9
         * and dy 10 give 0.9 and the pager keeps the gesture.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.getParent().requestDisallowInterceptTouchEvent(true);
                    // Down coordinates are relative to this view and truncated to whole pixels.
                    downX = (int) ev.getX();
                    downY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveX = (int) ev.getX();
                    int moveY = (int) ev.getY();
                    int offsetX = moveX - downX;
                    int offsetY = moveY - downY;

                    int absX = Math.abs(offsetX);
                    int absY = Math.abs(offsetY);

                    if(absX < absY && !mIsScroll) { //竖直拉动
                        if((absY > 0)&&((float) absX / absY > 0.8)) {
                            this.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        else {
                            this.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        this.getParent().requestDisallowInterceptTouchEvent(true);
                    }

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    break;

                default:
                    break;
            }

            return super.dispatchTouchEvent(ev);
        }
    }

}
