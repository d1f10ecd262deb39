/*
 * Shows one photo album as a swipeable gallery of images on top of a layered background, along
 * with the album's author, description, tags, comment count and praise state. The presenter loads
 * the album for mTid and calls back through the view interface. setupPhotographInfo then builds
 * the pager adapter and hands it a BackgroundHandler, which receives per-page bitmaps and paints
 * three stacked layers: below for the current page, and above-left and above-right for its
 * neighbours. While the user drags, onPageScrolled cross-fades the neighbour layers, and
 * onPageScrollStateChanged swaps their drawables once the page changes. Overscrolling past either
 * end finishes this activity and opens the adjacent album id from the list it was started with.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.GalleryShowAdapter;
import com.meizu.flyme.flymebbs.bean.PhotographDetailInfo;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.fragment.GalleryShowFragment;
import com.meizu.flyme.flymebbs.presenter.PhotographDetailPresenter;
import com.meizu.flyme.flymebbs.presenter.PhotographDetailPresenterImpl;
import com.meizu.flyme.flymebbs.share.CustomShareUtils;
import com.meizu.flyme.flymebbs.share.ShareWeChatUtil;
import com.meizu.flyme.flymebbs.utils.BezierInterpolator;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.CommonUtils;
import com.meizu.flyme.flymebbs.utils.Constants;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.TimeUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.ViewUtils;
import com.meizu.flyme.flymebbs.view.IPhotographDetailView;
import com.meizu.flyme.flymebbs.widget.GalleryViewPager;
import com.meizu.flyme.flymebbs.widget.HorizentalScrollTagView;
import com.meizu.flyme.flymebbs.widget.NetworkExceptionDialog;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.PhotographDetailPraiseView;
import com.meizu.flyme.flymebbs.widget.UnderlinePageIndicator;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PhotographDetailActivity extends BaseActionBarActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, IPhotographDetailView,
        HorizentalScrollTagView.OnLabelClickListener {
    /**
     * Used both as the log tag and as the page and event label passed to Statistics.
     */
    private static final String TAG = "PhotographDetailActivity";

    /**
     * Intent extra keys. The album id alone opens a single album. When a list of ids and an index
     * are present, the id at that index replaces it and the list enables overscroll navigation
     * between albums.
     */
    public static final String PHOTOGEAPH_ALBUM_ID = "photograph_album_id";
    public static final String PHOTOGEAPH_ALBUM_LIST = "photograph_album_list";
    public static final String PHOTOGEAPH_ALBUM_INDEX = "photograph_album_index";

    // view
    private FrameLayout mBackgroundBelow;
    /**
     * Neighbour background layers stacked above mBackgroundBelow. They stay at alpha 0 until a
     * drag toward that side fades them in over the base layer.
     */
    private FrameLayout mBackgroundAboveLeft;
    private FrameLayout mBackgroundAboveRight;

    /**
     * Tool-bar background layers that mirror the three background layers. Each one carries the
     * bottom strip of its matching background render, so the tool bar blends with the image behind
     * it.
     */
    private FrameLayout mToolLayoutBelow;
    private FrameLayout mToolLayoutAboveLeft;
    private FrameLayout mToolLayoutAboveRight;

    /**
     * Container that a single tap on an image hides or shows together with the action bar.
     */
    private FrameLayout mToolLayout;

    private GalleryViewPager mViewPager;
    private UnderlinePageIndicator mIndicator;

    private TextView mAuthorView;
    private ImageView mCommentImageView;

    private PhotographDetailPraiseView mFavoutView;
    private TextView mFavourTextView;
    private View mActionBar;

    private TextView mCommmentCountView;

    private TextView mDate;

    private TextView mContentView;

    private ViewGroup mmHorizentalScrollTagContainer;
    private HorizentalScrollTagView mHorizentalScrollTagView;

    private SimpleDraweeView mAvatar;

    private NetworkExceptionDialog mNetworkExceptionDialog;
    private NetworkSettingDialog mNetworkSettingDialog;

    private GalleryShowAdapter mAdapter;
    /**
     * Page index last reported by onPageSelected. onClickLabel uses it to pick which image's
     * string is sent along with a tag search.
     */
    private int mSelectedPosition = 0;

    /**
     * Album ids and this album's position among them, filled only from the list extra. When the
     * list is empty, both overscroll branches fail their bounds checks and nothing is opened.
     */
    private ArrayList<String> mAlbumIdList = new ArrayList<>();
    private int mAlbumIndex;
    private String mTid;

    private PhotographDetailInfo mPhotographDetailInfo;

    /**
     * Edge-effect objects read by reflection from the pager's superclass. They stay null if the
     * reflection fails, which turns off album switching on overscroll.
     */
    private EdgeEffectCompat mViewPagerLeftEdge;
    private EdgeEffectCompat mViewPagerRightEdge;

    /**
     * mViewPagerScrolling is true only between a DRAGGING state and the next other state. The left
     * and right flags record which neighbour was faded during that drag, and mViewPagerPreindex
     * holds the page that was current when the drag began.
     */
    private boolean mViewPagerScrolling;
    private boolean mViewPagerLeftScrolling;
    private boolean mViewPagerRightScrolling;
    private int mViewPagerPreindex = 0;
    /**
     * Easing curve that maps the pager's linear positionOffset to layer alpha during a drag.
     */
    private BezierInterpolator mBezierInterpolator;

    private PhotographDetailPresenter mPhotographDetailPresenter;

    /**
     * Passed to the pager adapter and set to null in onDestroy after detach, so later messages
     * find no activity.
     */
    private BackgroundHandler mHandler = new BackgroundHandler(this);

    /**
     * Receives page bitmaps in msg.obj with the page index in msg.arg1. Depending on how that
     * index relates to the pager's current item, it fills the base layer or the left or right
     * neighbour layer. Indexes farther than one page away are dropped.
     */
    static class BackgroundHandler extends Handler {
        PhotographDetailActivity mActivity;
        public BackgroundHandler(PhotographDetailActivity activity) {
            mActivity = activity;
        }

        void detach() {
            mActivity = null;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // After detach, messages still in the queue are ignored instead of touching views of a
            // destroyed activity.
            if (mActivity == null) {
                return;
            }
            Bitmap bmp = (Bitmap) msg.obj;
            // 有当前显示view的模糊bitmap
            if (msg.arg1 == mActivity.mViewPager.getCurrentItem()) {
                // The bitmap goes through com.a.a.a.a with argument 10 before it becomes the
                // layer's drawable. It starts at alpha 0 so the fade below can bring it in.
                mActivity.mBackgroundBelow.setBackground(new BitmapDrawable(mActivity.getResources(), com.a.a.a.a(bmp, 10)));
                mActivity.mBackgroundBelow.setAlpha(0.0f);

                // Drives alpha from 0 to 1 in step with the animation's interpolated time. Nothing
                // is done to the Transformation itself.
                Animation backgroundFadeIn = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        mActivity.mBackgroundBelow.setAlpha(interpolatedTime);
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                // Renders the layer off-screen at its measured size, then copies out its bottom
                // band as tall as the tool bar. For example, a 1080x1920 render with a 200 px tool
                // bar yields rows 1720 to 1919 as the tool-bar background.
                Bitmap backgroundRender = mActivity.getBitmapFromView(mActivity.mBackgroundBelow, mActivity.mBackgroundBelow.getMeasuredWidth(), mActivity.mBackgroundBelow.getMeasuredHeight());
                Bitmap toolBarStrip = Bitmap.createBitmap(backgroundRender, 0, backgroundRender.getHeight() - mActivity.mToolLayoutBelow.getMeasuredHeight(), mActivity.mToolLayoutBelow.getMeasuredWidth(), mActivity.mToolLayoutBelow.getMeasuredHeight());
                mActivity.mToolLayoutBelow.setBackground(new BitmapDrawable(mActivity.getResources(), toolBarStrip));
                mActivity.mToolLayoutBelow.setAlpha(0.0f);

                // Both the background and the tool strip fade in over 500 ms, so the current
                // page's new backdrop appears smoothly.
                backgroundFadeIn.setDuration(500);
                mActivity.mBackgroundBelow.startAnimation(backgroundFadeIn);

                Animation toolBarFadeIn = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        mActivity.mToolLayoutBelow.setAlpha(interpolatedTime);
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };

                toolBarFadeIn.setDuration(500);
                mActivity.mToolLayoutBelow.startAnimation(toolBarFadeIn);

                // The full render is only needed to cut the strip. Recycling it frees that memory,
                // while the strip keeps its own copy of the pixels.
                if (!backgroundRender.isRecycled()) {
                    backgroundRender.recycle();
                }

            } else if (msg.arg1 - mActivity.mViewPager.getCurrentItem() == 1) { // 右边的模糊bitmap
                // Next page's layer. Unlike the current page, it is left at alpha 0 with no
                // animation, and onPageScrolled reveals it when the user drags toward it.
                mActivity.mBackgroundAboveRight.setBackground(new BitmapDrawable(mActivity.getResources(), com.a.a.a.a(bmp, 10)));
                mActivity.mBackgroundAboveRight.setAlpha(0.0f);

                Bitmap backgroundRender = mActivity.getBitmapFromView(mActivity.mBackgroundAboveRight, mActivity.mBackgroundAboveRight.getMeasuredWidth(), mActivity.mBackgroundAboveRight.getMeasuredHeight());
                Bitmap toolBarStrip = Bitmap.createBitmap(backgroundRender, 0, backgroundRender.getHeight() - mActivity.mToolLayoutAboveRight.getMeasuredHeight(), mActivity.mToolLayoutAboveRight.getMeasuredWidth(), mActivity.mToolLayoutBelow.getMeasuredHeight());
                mActivity.mToolLayoutAboveRight.setBackground(new BitmapDrawable(mActivity.getResources(), toolBarStrip));
                mActivity.mToolLayoutAboveRight.setAlpha(0.0f);


                if (!backgroundRender.isRecycled()) {
                    backgroundRender.recycle();
                }
            } else if (msg.arg1 - mActivity.mViewPager.getCurrentItem() == -1) { // 左边的模糊bitmap
                // Previous page's layer, prepared the same way and kept hidden until a drag toward
                // it.
                mActivity.mBackgroundAboveLeft.setBackground(new BitmapDrawable(mActivity.getResources(), com.a.a.a.a(bmp, 10)));
                mActivity.mBackgroundAboveLeft.setAlpha(0.0f);

                Bitmap backgroundRender = mActivity.getBitmapFromView(mActivity.mBackgroundAboveLeft, mActivity.mBackgroundAboveLeft.getMeasuredWidth(), mActivity.mBackgroundAboveLeft.getMeasuredHeight());
                Bitmap toolBarStrip = Bitmap.createBitmap(backgroundRender, 0, backgroundRender.getHeight() - mActivity.mToolLayoutAboveLeft.getMeasuredHeight(), mActivity.mToolLayoutAboveLeft.getMeasuredWidth(), mActivity.mToolLayoutBelow.getMeasuredHeight());
                mActivity.mToolLayoutAboveLeft.setBackground(new BitmapDrawable(mActivity.getResources(), toolBarStrip));
                mActivity.mToolLayoutAboveLeft.setAlpha(0.0f);

                if (!backgroundRender.isRecycled()) {
                    backgroundRender.recycle();
                }
            }
        }
    }


    /**
     * Forces the view to exactly width by height, lays it out at the origin, and draws it into a
     * new ARGB_8888 bitmap. The caller owns the result and must recycle it. The canvas's draw
     * filter sets the anti-alias and bitmap-filter flags on every paint used while drawing.
     */
    private Bitmap getBitmapFromView(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bm = Bitmap.createBitmap(
                width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        canvas.drawColor(Color.TRANSPARENT);
        PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(pfdf);
        view.draw(canvas);
        return bm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph_detail);
        // Control points (0.42, 0) and (0.58, 1) give an ease-in-out curve: slow near offsets 0
        // and 1, steep around 0.5.
        PointF start = new PointF(0.42f, 0f);
        PointF end = new PointF(0.58f, 1f);
        mBezierInterpolator = new BezierInterpolator(start, end);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.photograph_detail_mask_up));
        // Views must be bound before the presenter is created and refreshView runs, since loading
        // shows mLoadingView and the callbacks fill these fields.
        initViews();

        Bundle data = getIntent().getExtras();
        mTid = getIntent().getStringExtra(PHOTOGEAPH_ALBUM_ID);

        // With a list extra present, the index chooses the album and overrides the single-id
        // extra. An index outside the list throws here.
        if (data != null && (data.getStringArrayList(PHOTOGEAPH_ALBUM_LIST) != null)) {
            mAlbumIdList.clear();
            mAlbumIdList.addAll(data.getStringArrayList(PHOTOGEAPH_ALBUM_LIST));
            mAlbumIndex = data.getInt(PHOTOGEAPH_ALBUM_INDEX, 0);
            mTid = mAlbumIdList.get(mAlbumIndex);
            data.clear();
        }

        // Created after mTid is settled, because refreshView immediately asks this presenter for
        // the data of that id.
        mPhotographDetailPresenter = new PhotographDetailPresenterImpl(this, this);
        refreshView();
    }


    protected void initViews() {
        mCommentImageView = (ImageView) findViewById(R.id.photograph_detail_comment_icon);
        mToolLayoutAboveLeft = (FrameLayout) findViewById(R.id.photograph_detail_tool_above_left);
        mToolLayoutAboveRight = (FrameLayout) findViewById(R.id.photograph_detail_tool_above_right);
        mToolLayoutBelow = (FrameLayout) findViewById(R.id.photograph_detail_tool_below);
        mToolLayout = (FrameLayout) findViewById(R.id.photograph_detail_tool);
        mViewPager = (GalleryViewPager) findViewById(R.id.photograph_detail_viewpager);
        initViewPager();
        mBackgroundAboveLeft = (FrameLayout) findViewById(R.id.activity_photograph_background_above_left);
        mBackgroundAboveRight = (FrameLayout) findViewById(R.id.activity_photograph_background_above_right);
        mBackgroundBelow = (FrameLayout) findViewById(R.id.activity_photograph_background_below);
        mAuthorView = (TextView) findViewById(R.id.photograph_detail_author);

        mFavoutView = (PhotographDetailPraiseView) findViewById(R.id.photograph_detail_praise);
        mFavourTextView = (TextView) findViewById(R.id.photograph_detail_favour_text);
        mCommmentCountView = (TextView) findViewById(R.id.photograph_detail_comment);
        mContentView = (TextView) findViewById(R.id.photograph_detail_description);
        mDate = (TextView) findViewById(R.id.photograph_detail_date);
        mIndicator = (UnderlinePageIndicator) findViewById(R.id.photo_indicator);
        mActionBar = findViewById(R.id.action_bar_container);
        mAvatar = (SimpleDraweeView) findViewById(R.id.photograph_detail_avatar);
        mHorizentalScrollTagView = (HorizentalScrollTagView) findViewById(R.id.photograph_detail_tags);
        mHorizentalScrollTagView.setOnLabelClickListener(this);
        mmHorizentalScrollTagContainer = (ViewGroup) findViewById(R.id.photograph_detail_tags_container);

        mCommmentCountView.setOnClickListener(this);
        mFavourTextView.setOnClickListener(this);
        mFavoutView.setOnClickListener(this);
        mCommentImageView.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this);
        // mNoNetView is inherited from the base activity. It is restyled here with white text at
        // 40 percent alpha to suit the dark photo background.
        mNoNetView.setImageResource(R.drawable.empty_view_no_network);
        mNoNetView.setTitleColor(getResources().getColor(R.color.white_40));
    }

    /**
     * Reads the private fields mLeftEdge and mRightEdge of the pager's superclass. Any reflection
     * failure is caught and logged, which leaves both edge fields null.
     */
    void initViewPager() {
        try {
            Field leftEdge = mViewPager.getClass().getSuperclass().getDeclaredField("mLeftEdge");
            Field rightEdge = mViewPager.getClass().getSuperclass().getDeclaredField("mRightEdge");
            if (leftEdge != null && rightEdge != null) {
                leftEdge.setAccessible(true);
                rightEdge.setAccessible(true);
                mViewPagerLeftEdge = (EdgeEffectCompat) leftEdge.get(mViewPager);
                mViewPagerRightEdge = (EdgeEffectCompat) rightEdge.get(mViewPager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_post_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled here and logged as a statistics event. Every other item, such as home,
        // falls through to the base class.
        boolean handled = true;

        // noinspection SimplifiableIfStatement
        switch (item.getItemId()) {
            case R.id.action_post_share:
                Statistics.getInstance().onEvent("click_pgdetailactivity_share", TAG);
                share();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Click callback.
     *
     * @param view View
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Favour requires both a loaded album and an id. The current isFavour value is passed
        // along, and the presenter reports the new state back through setupFavourView.
        if (id == R.id.photograph_detail_favour_text || id == R.id.photograph_detail_praise) {
            if (!TextUtils.isEmpty(mTid) && mPhotographDetailInfo != null) {
                // if already favoured, unfavour it
                mPhotographDetailPresenter.setShootFavour(mTid, mPhotographDetailInfo.isFavour);
            }
        } else if (id == R.id.photograph_detail_comment || id == R.id.photograph_detail_comment_icon) {
            // Opening comments first checks connectivity. When offline, a network-settings dialog
            // is shown instead of starting the comment screen.
            if (!NetWorkUtil.isNetworkConnected(this)) {
                showNoNetTip();
            } else {
                if (!TextUtils.isEmpty(mTid)) {
                    Intent intent = new Intent(this, PhotographCommentActivity.class);
                    intent.putExtra(PHOTOGEAPH_ALBUM_ID, mTid);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPhotographDetailPresenter.onDestroy();
        // Detaching before dropping the reference makes any bitmap message still queued for this
        // handler a no-op.
        mHandler.detach();
        mHandler = null;
    }

    /**
     * Setup post info.
     *
     * @param photographDetailInfo PhotographDetailInfo
     */
    @Override
    public void setupPhotographInfo(PhotographDetailInfo photographDetailInfo) {
        // Stored first so that the author click listener, onClickLabel, share and setupFavourView
        // all read this album.
        mPhotographDetailInfo = photographDetailInfo;
        mAuthorView.setText(photographDetailInfo.author);
        // Tags are laid out inside the given container. Taps come back through onClickLabel.
        mHorizentalScrollTagView.setData(photographDetailInfo.tags.mSearchLabelList, mmHorizentalScrollTagContainer);
        mAuthorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIController.viewFriendInformation(PhotographDetailActivity.this, mPhotographDetailInfo.authorID);
            }
        });

        // An empty or null description hides the text view entirely instead of leaving a blank
        // line.
        if (!TextUtils.isEmpty(photographDetailInfo.description)) {
            mContentView.setVisibility(View.VISIBLE);
            mContentView.setText(photographDetailInfo.description);
        } else {
            mContentView.setVisibility(View.GONE);
        }

        mAvatar.setVisibility(View.VISIBLE);
        mDate.setText(TimeUtil.getFriendTime(photographDetailInfo.createOn, this));
        mCommentImageView.setVisibility(View.VISIBLE);
        mCommmentCountView.setVisibility(View.VISIBLE);

        // Counts above zero are formatted by Utils.getViewCount. Zero or negative counts show a
        // literal "0".
        if (photographDetailInfo.commentCount > 0) {
            mCommmentCountView.setText(Utils.getViewCount(photographDetailInfo.commentCount,
                    this));
        } else {
            mCommmentCountView.setText("0");
        }

        mFavoutView.setVisibility(View.VISIBLE);
        mFavourTextView.setVisibility(View.VISIBLE);

        if (photographDetailInfo.favourCount > 0) {
            mFavourTextView.setText(Utils.getViewCount(photographDetailInfo.favourCount, this));
        } else {
            mFavourTextView.setText("0");
        }

        // isFavour equal to 1 means the user already praised, so the view shows the CANCEL stage.
        // Any other value shows PRAISED. setStateNoAnimation avoids playing the praise animation
        // while the page loads.
        if (photographDetailInfo.isFavour == 1) {
            mFavoutView.setStateNoAnimation(PhotographDetailPraiseView.Stage.CANCEL);
        } else {
            mFavoutView.setStateNoAnimation(PhotographDetailPraiseView.Stage.PRAISED);
        }

        // Rebuilt on every call, so the network's imageList replaces the cached one.
        int defaultImage = BitmapUtil.isOnlyFromCache() ? R.drawable.flymebbs_postdetail_default_clickload_image
                : R.drawable.index_default;
        // In offline-cache-only mode the placeholder drawable is the click-to-load image;
        // otherwise it is the regular default. The same imageList is passed twice.
        mAdapter = new GalleryShowAdapter(getSupportFragmentManager(), photographDetailInfo.imageList,
                photographDetailInfo.imageList, true, defaultImage, false,
                mOnSingleClickListner, 4);
        // Gives the adapter the route back to BackgroundHandler, which is how the page bitmaps
        // reach the background layers.
        mAdapter.setmHandler(mHandler);
        mViewPager.setAdapter(mAdapter);
        mIndicator.setFades(false);
        // The underline indicator is attached only when there are at least two pages. A single
        // image shows no indicator.
        if (mAdapter.getCount() > 1) {
            mIndicator.setViewPager(mViewPager);
        }

        // RadioGroup and RadioButton 目前用不到后期如果用到请把下面的代码重新处理

        if (photographDetailInfo.imageList.size() > 1) {
            // Converts 4 dp to pixels for the current screen density. For example, at density 3.0
            // this gives 12 px.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                    getResources().getDisplayMetrics());
            int size = photographDetailInfo.imageList.size();
            for (int i = 0; i < size; i++) {
                RadioButton button = new RadioButton(this);
                button.setButtonDrawable(new ColorDrawable(getResources()
                        .getColor(R.color.transparent)));
                button.setBackgroundResource(R.drawable.photograph_detail_rb);
                button.setEnabled(false);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(getResources()
                        .getDimensionPixelOffset(R.dimen.user_name_margin_top),
                        getResources().getDimensionPixelOffset(R.dimen.user_name_margin_top));
                params.leftMargin = margin;
                params.rightMargin = margin;
            }
            // Jumps to the first image without animation whenever the album has more than one
            // image.
            mViewPager.setCurrentItem(0, false);
        }

        if (!photographDetailInfo.tags.mSearchLabelList.isEmpty()) {
        }
    }

    @Override
    public void onClickLabel(SearchLabelInfo info) {
        // Requires a loaded album with at least one image. mSelectedPosition indexes imageList, so
        // it must stay within the adapter's page range.
        if (info != null && mPhotographDetailInfo != null && mPhotographDetailInfo.imageList != null && mPhotographDetailInfo.imageList.size() > 0) {
            UIController.showTagPhotoList(this, info.getTag_name(), info.getTag_id(), mPhotographDetailInfo.imageList.get(mSelectedPosition).toString());
        }
    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        LogUtils.d("wxl", positionOffset + " " + mBezierInterpolator.getInterpolation(positionOffset));

        // Fades run only during a user drag. Scrolls from setCurrentItem or from settling do not
        // change the layers. During a drag, position is the left page of the visible pair.
        if (mViewPagerScrolling) {
            // position one below the current item means the previous page is coming in and
            // positionOffset falls toward 0. For example, with current item 3, position 2 and
            // offset 0.3, the left layer gets alpha interp(0.7) and the base tool strip gets
            // interp(0.3).
            if (mViewPager.getCurrentItem() - position == 1) {
                mViewPagerRightScrolling = true;
                mBackgroundAboveLeft.setAlpha(mBezierInterpolator.getInterpolation(1 - positionOffset));
                mToolLayoutAboveLeft.setAlpha(mBezierInterpolator.getInterpolation(1 - positionOffset));
                mToolLayoutBelow.setAlpha(mBezierInterpolator.getInterpolation(positionOffset));
            } else {
                // position equal to the current item means the next page is coming in. Its layer
                // rises with positionOffset while the base tool strip falls by the same eased
                // amount.
                mViewPagerLeftScrolling = true;
                mBackgroundAboveRight.setAlpha(mBezierInterpolator.getInterpolation(positionOffset));
                mToolLayoutAboveRight.setAlpha(mBezierInterpolator.getInterpolation(positionOffset));
                mToolLayoutBelow.setAlpha(mBezierInterpolator.getInterpolation(1 - positionOffset));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The page that is current when a drag begins is recorded so that the end of the drag can
        // tell whether the page actually changed.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            mViewPagerScrolling = true;
            mViewPagerPreindex = mViewPager.getCurrentItem();

        } else {
            // Any state other than dragging ends the cross-fade, and only the side recorded during
            // the drag is resolved.
            mViewPagerScrolling = false;
            if (mViewPagerLeftScrolling) {
                // When the page changed toward the right, the right layer's drawable becomes the
                // new base and the old base moves to the left layer, which is now the previous
                // page. Both above layers drop to alpha 0, so only the base shows.
                if (mViewPagerPreindex != mViewPager.getCurrentItem()) {
                    Drawable bg1 = mBackgroundBelow.getBackground();
                    mBackgroundBelow.setBackground(mBackgroundAboveRight.getBackground());
                    mBackgroundAboveRight.setAlpha(0.0f);
                    mBackgroundAboveLeft.setAlpha(0.0f);
                    mBackgroundAboveLeft.setBackground(bg1);


                    Drawable bg2 = mToolLayoutBelow.getBackground();
                    mToolLayoutBelow.setBackground(mToolLayoutAboveRight.getBackground());
                    mToolLayoutAboveRight.setAlpha(0.0f);
                    mToolLayoutAboveLeft.setAlpha(0.0f);
                    mToolLayoutAboveLeft.setBackground(bg2);
                }else {
                    // Drag cancelled with the page unchanged: the base is restored fully opaque
                    // and both neighbours are hidden again.
                    mBackgroundBelow.setAlpha(1.0f);
                    mBackgroundAboveLeft.setAlpha(0.0f);
                    mBackgroundAboveRight.setAlpha(0.0f);


                    mToolLayoutBelow.setAlpha(1.0f);
                    mToolLayoutAboveLeft.setAlpha(0.0f);
                    mToolLayoutAboveRight.setAlpha(0.0f);

                }

            }

            if (mViewPagerRightScrolling) {
                if (mViewPagerPreindex != mViewPager.getCurrentItem()) {
                    // Mirror of the right-swipe case. The left layer becomes the base and the old
                    // base moves to the right layer, which is now the next page.
                    Drawable bg = mBackgroundBelow.getBackground();
                    mBackgroundBelow.setBackground(mBackgroundAboveLeft.getBackground());
                    mBackgroundAboveLeft.setAlpha(0.0f);
                    mBackgroundAboveRight.setAlpha(0.0f);
                    mBackgroundAboveRight.setBackground(bg);

                    Drawable bg1 = mToolLayoutBelow.getBackground();
                    mToolLayoutBelow.setBackground(mToolLayoutAboveLeft.getBackground());
                    mToolLayoutAboveLeft.setAlpha(0.0f);
                    mToolLayoutAboveRight.setAlpha(0.0f);
                    mToolLayoutAboveRight.setBackground(bg1);
                }else {
                    mBackgroundBelow.setAlpha(1.0f);
                    mBackgroundAboveLeft.setAlpha(0.0f);
                    mBackgroundAboveRight.setAlpha(0.0f);


                    mToolLayoutBelow.setAlpha(1.0f);
                    mToolLayoutAboveLeft.setAlpha(0.0f);
                    mToolLayoutAboveRight.setAlpha(0.0f);

                }
            }

            // The base tool strip is always restored to full opacity, even when no drag side was
            // recorded.
            mToolLayoutBelow.setAlpha(1.0f);
            mViewPagerRightScrolling = false;
            mViewPagerLeftScrolling = false;
        }
        // overscrolled past the first page: open the previous album
        if (mViewPagerLeftEdge != null && !mViewPagerLeftEdge.isFinished()) {
            // An edge effect that is still running at any state change means the user pulled past
            // the first page. The previous album id is opened with a left slide, and this activity
            // finishes. At index 0 nothing happens.
            if (mAlbumIndex - 1 >= 0) {
                UIController.viewPhotographDetail(this, mAlbumIdList, mAlbumIndex - 1);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                finish();
            }
        }

        // overscrolled past the last page: open the next album
        if (mViewPagerRightEdge != null && !mViewPagerRightEdge.isFinished()) {
            // Pulling past the last page opens the next album id when one exists. With a single
            // album or no list, this bound fails.
            if (mAlbumIndex + 1 < mAlbumIdList.size()) {
                UIController.viewPhotographDetail(this, mAlbumIdList, mAlbumIndex + 1);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                finish();
            }
        }
    }

    /**
     * Hide loading view.
     */
    @Override
    public void hideLoadingView() {
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Show loading view.
     */
    @Override
    public void showLoadingView() {
        // Showing the loading view also clears both tip views, so only one state is visible at a
        // time.
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mNoNetView.setVisibility(View.GONE);
    }

    /**
     * Hide tip view.
     */
    @Override
    public void hideTipView() {
        mEmptyView.setVisibility(View.GONE);
        mNoNetView.setVisibility(View.GONE);
    }

    @Override
    public void showTipView() {
    }

    /**
     * 显示没有内容页面
     *
     * @param message
     */
    @Override
    public void showEmptyView(String message) {
        // Empty and no-network tips appear only while no album has loaded. Once data is shown, a
        // later empty callback leaves the screen unchanged.
        if (mEmptyView != null && mPhotographDetailInfo == null) {
            // no network
            if (!NetWorkUtil.isNetworkConnected(this)) {
                mNoNetView.setVisibility(View.VISIBLE);
                return;
            }

            // A null or empty message falls back to the generic no-content string.
            if (!TextUtils.isEmpty(message)) {
                mEmptyView.setText(message);
            } else {
                mEmptyView.setText(getString(R.string.my_photo_no_content_tip));
            }

            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void setupFavourView(int isFavour) {
        // Requires mPhotographDetailInfo to be loaded. A praise raises favourCount by one, an undo
        // lowers it, and a count at or below 0 still reads "0".
        mPhotographDetailInfo.isFavour = isFavour;
        if (isFavour == 1) {
            mPhotographDetailInfo.favourCount++;
            // The stage is checked first so the praise animation in setState plays only when the
            // state really changes.
            if (mFavoutView.getState() != PhotographDetailPraiseView.Stage.CANCEL) {
                mFavoutView.setState(PhotographDetailPraiseView.Stage.CANCEL);
            }
        } else {
            mPhotographDetailInfo.favourCount--;
            if (mFavoutView.getState() != PhotographDetailPraiseView.Stage.PRAISED) {
                mFavoutView.setState(PhotographDetailPraiseView.Stage.PRAISED);
            }
        }

        if (mPhotographDetailInfo.favourCount > 0) {
            mFavourTextView.setText(Utils.getViewCount(mPhotographDetailInfo.favourCount, this));
        } else {
            mFavourTextView.setText("0");
        }
    }

    /**
     * Load fail.
     */
    @Override
    public void onLoadFail() {
        // Callbacks that arrive after the activity began finishing are dropped.
        if (isFinishing()) {
            return;
        }
        mEmptyView.setVisibility(View.GONE);
        // A failure after data is already shown changes nothing visible. Without data, the
        // no-network view is shown in both branches; when connected, the base class's exception
        // view is switched to first.
        if (mPhotographDetailInfo == null) {
            if (!NetWorkUtil.isNetworkConnected(this)) {
                mNoNetView.setVisibility(View.VISIBLE);
            } else {
                switchToNetWorkExceptionView();
                mNoNetView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showNoNetTip() {
        // A single dialog is created on first need and reused for later calls.
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
    }

    @Override
    public void showNetErrorDialog() {
        if (mNetworkExceptionDialog == null) {
            mNetworkExceptionDialog = new NetworkExceptionDialog(this);
        }
        mNetworkExceptionDialog.show();
    }

    @Override
    public void loadPreviousAlbum() {
    }

    @Override
    public void loadNextAlbum() {
    }

    @Override
    public void refreshView() {
        // Fetches only when nothing is loaded yet and an id exists. Once an album has loaded,
        // refreshData and netWorkConnected do nothing.
        if (mPhotographDetailInfo == null && !TextUtils.isEmpty(mTid)) {
            mLoadingView.setVisibility(View.VISIBLE);
            mPhotographDetailPresenter.getShootDetailData(mTid);
        }
    }

    @Override
    public void refreshData() {
        refreshView();
    }


    @Override
    public void netWorkConnected() {
        refreshView();
    }

    /**
     * A single tap on any gallery page toggles the action bar, the tool layout and the status bar
     * together.
     */
    GalleryShowFragment.OnSingleClickListener mOnSingleClickListner = new GalleryShowFragment.OnSingleClickListener() {
        @Override
        public void onSingleClick() {
            if (isToolsVisible) {
                hideToolsView();
            } else {
                showToolsView();
            }
        }
    };

    /**
     * Starts true because the tools are visible when the screen opens.
     */
    private boolean isToolsVisible = true;

    /**
     * Sets the flag before animating so that a second tap during the 500 ms transition toggles
     * back the other way.
     */
    private void showToolsView() {
        isToolsVisible = true;
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.photograph_detail_tools_show);
        mActionBar.startAnimation(animUp);
        mToolLayout.startAnimation(animUp);
        ViewUtils.show(mToolLayout, 500);
        ViewUtils.show(mActionBar, 500);
        ViewUtils.showStatusBar(this);
    }

    /**
     * The action bar is set to gone while the tool layout is only hidden, both after the 500 ms
     * slide-down.
     */
    private void hideToolsView() {
        isToolsVisible = false;
        Animation animDown = AnimationUtils.loadAnimation(this, R.anim.photograph_detail_tools_hide);
        mActionBar.startAnimation(animDown);
        mToolLayout.startAnimation(animDown);
        ViewUtils.hide(mToolLayout, 500);
        ViewUtils.gone(mActionBar, 500);
        ViewUtils.hideStatusBar(this);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //                                 share
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private String mShareImagePath;
    /**
     * Set when a share starts and reset in onResume, along with the stored image path.
     */
    private boolean isShare = false;

    protected void share() {
        // Without loaded data, share does nothing. The description becomes the share title, with a
        // fixed community name as the fallback.
        if (mPhotographDetailInfo != null) {
            isShare = true;
            final String articleTitle = !TextUtils.isEmpty
                    (mPhotographDetailInfo.description) ? mPhotographDetailInfo.description : "flyme社区";
            // The first cached image is copied to the picture folder on each share. The path is
            // empty when the image is not cached or the copy fails.
            mShareImagePath = getShareImagePath();
            final String imagePath = mShareImagePath;
            ShareWeChatUtil.getInstance().setDecorActivity(this);
            CustomShareUtils.getInstance().share(this, "image/*", new CustomShareUtils
                    .OnCustomShareListener() {

                @Override
                public boolean onEscapeShare(ResolveInfo resolveInfo) {
                    // Returning true removes that target from the chooser: packages hidden in
                    // guest mode and two named system share packages.
                    boolean escape = false;
                    String packageName = resolveInfo.activityInfo.packageName;
                    if (CommonUtils.isPackageHiddenInGuestMode(packageName)) {
                        escape = true;
                    } else if ("com.meizu.mzsnssyncservice".equals(packageName)) {
                        escape = true;
                    } else if ("com.meizu.weiboshare".equals(packageName)) {
                        escape = true;
                    }
                    return escape;
                }

                @Override
                public void onCustomShare(Intent intent, ResolveInfo resolveInfo, int shareType) {
                    // Share types 1 to 3 get the custom title and image-path extras. Type 4 gets
                    // standard subject, text and stream extras. Other types get only the
                    // share_type marker.
                    switch (shareType) {
                        case 1:
                        case 2:
                        case 3:
                            setupShareWeChatExtras(intent, articleTitle, imagePath);
                            break;
                        case 4:
                            if ("com.android.bluetooth.opp.BluetoothOppLauncherActivity"
                                    .equals(resolveInfo.activityInfo.name)) {
                                intent.putExtra(Intent.EXTRA_TEXT, articleTitle);
                            } else {
                                intent.putExtra(Intent.EXTRA_TEXT, articleTitle);
                            }
                            intent.putExtra(Intent.EXTRA_SUBJECT, articleTitle);
                            // The file URI is attached only when the copy succeeded, so a failed
                            // copy still shares the text.
                            if (!TextUtils.isEmpty(imagePath)) {
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
                            }
                            break;
                        default:
                            break;
                    }
                    // Added for every share type, after the type-specific extras.
                    intent.putExtra("share_type", 1);
                }

                @Override
                public boolean onCreateChooser(List<Intent> intentList) {
                    if (intentList != null && !intentList.isEmpty()) {
                        CustomShareUtils.getInstance().createChooser(PhotographDetailActivity
                                .this, intentList);
                    }
                    // A null or empty list opens no chooser but is still reported as handled.
                    return true;
                }

                @Override
                public boolean onCreateChooserFailed() {
                    return false;
                }
            });
        }
    }

    private void setupShareWeChatExtras(Intent intent, final String articleTitle, final
    String shareImagePath) {
        intent.putExtra("share_image_path", shareImagePath);
        intent.putExtra("article_title", articleTitle);
    }

    /**
     * 从缓存中取第一张图片并复制到图片保存目录
     *
     * @return 复制后的图片路径, 失败时为空字符串
     */
    protected String getShareImagePath() {
        String imageMimeType;
        String imageExtension;
        File sourceImage;
        File destImage;
        String result = "";
        // An empty imageList or a missing cache file leaves result as the empty string. The
        // extension is read from the cached file's name, and ".jpg" is used when it has none.
        if (!mPhotographDetailInfo.imageList.isEmpty()) {
            String cacheFile = Constants.getUrlCacheFilePath(mPhotographDetailInfo.imageList.get(0).toString());
            sourceImage = new File(cacheFile);
            if (sourceImage.exists()) {
                imageMimeType = sourceImage.getName();
                imageExtension = Utils.getExtFromFileName(imageMimeType);
                if (TextUtils.isEmpty(imageExtension)) {
                    imageExtension = ".jpg";
                }
                destImage = Utils.getOutputMediaFile(AppConfig.PICTURE_SAVE_DIR, imageExtension);
                // The absolute path is returned only if Utils.copyFile reports success.
                if (Utils.copyFile(sourceImage, destImage)) {
                    result = destImage.getAbsolutePath();
                }
            }
        }
        return result;
    }

    /**
     * Listener that only records the selected page, the same way the activity's own onPageSelected
     * does.
     */
    private class GalleryPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the statistics session covers the time the screen
        // is in the foreground.
        Statistics.getInstance().onPageStart(TAG);
        // Returning to this screen clears the share flag and the copied image path from the last
        // share.
        isShare = false;
        mShareImagePath = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }
}
