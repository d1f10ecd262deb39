/*
 * Shows a user's profile with a collapsing header above two paged lists of that user's posts and
 * replies. onCreate inflates the layout, reads the "uid" extra and asks UserInfoPresenter for the
 * profile, which comes back through the IFriendInfoView callbacks. showFriendInfo fills the header
 * and builds the pager's two fragments. onScrollChanged takes scroll positions from the visible
 * page's list, drives the header animation from them and copies the position to the other page.
 * spreadWithAnimation eases the header back to fully expanded, and onResume/onPause report page
 * start and end to Statistics.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.TabsFragmentPagerAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.FriendInfo;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.fragment.BaseFragment;
import com.meizu.flyme.flymebbs.fragment.UserPhotoFragment;
import com.meizu.flyme.flymebbs.fragment.UserPostsFragment;
import com.meizu.flyme.flymebbs.fragment.UserReplyFragment;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.UserInfoPresenter;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IFriendInfoView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.PagerSlidingTabStrip;
import com.meizu.flyme.flymebbs.widget.RefreshObservableRecyclerView;
import com.meizu.flyme.flymebbs.widget.observableView.Scrollable;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener, IFriendInfoView {
    private static final String TAG = "UserInfoActivity";
    /**
     * Last clamped scroll position applied to the header; spreadWithAnimation starts its roll-back
     * from this value.
     */
    private int mAdjustedScrollY = 0;
    private Context mContext;
    private UserInfoPresenter mFriendInfoPresenter;
    private UserPostsFragment userPostsFragment;
    private UserReplyFragment userReplyFragment;
    private UserPhotoFragment userPhotoFragment;
    private String mUid;
    private PagerSlidingTabStrip mTabStrip;
    private TabsFragmentPagerAdapter mTabsAdapter;
    private ViewPager mViewPager;
    // View
    private ImageView mAvatarBackground;
    private SimpleDraweeView mAvatar;
    private RelativeLayout mFriendInfoLayout;
    private TextView mFriendName;
    private ImageView mFriendGender;
    private TextView mFriendIdentity;
    private LinearLayout mFriendInfoLayout2;
    private TextView mFriendCrediets;
    private TextView mFriendFans;
    private TextView mFriendFollow;
    private RelativeLayout mFriendInfoRl;
    private PagerSlidingTabStrip mFriendInfoTabstrip;
    private TextView mFriendNameTop;
    private ImageView mBack;
    private TextView mFollow;
    private TextView mSend;
    private FrameLayout mAvatarFrameLayout;
    // Animation
    private FrameLayout mHeader;
    private LinearLayout mStickHeader;
    private int mFlexibleSpaceHeight;

    private int mTabHeight;
    /**
     * These four are static and are overwritten from dimension resources in every initView call,
     * so all instances share the last values read.
     */
    private static int FLEXIBLE_SPACE_HEIGHT = 0;
    private static int SCROLL_STOP_HEIGHT = 0;
    private static int SCROLL_SPACE_HEIGHT = 0;
    private static int TAB_HEIGHT = 0;
    /**
     * The 200 default is replaced in onCreate by 33.3dp converted to pixels. doAnimation subtracts
     * this offset so the header content finishes fading before the header finishes collapsing.
     */
    private int ALPHA_SPEED = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Runs after initView, so the static heights are already loaded when this offset is taken.
        ALPHA_SPEED = DensityUtil.dip2px(this,33.3f);
        mContext = this;
        mUid = getIntent().getStringExtra("uid");
        mFriendInfoPresenter = new UserInfoPresenter(this, this);
        // The profile arrives asynchronously through showFriendInfo. Until then the pager has no
        // adapter, and onScrollChanged returns early.
        mFriendInfoPresenter.getFriendInfo(mUid);
    }

    protected void initView() {
        requestTopView(false);
        setContentView(R.layout.activity_user_info);
        mViewPager = (ViewPager) findViewById(R.id.friend_info_viewpager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.friend_info_tabstrip);
        mAvatarFrameLayout = (FrameLayout) findViewById(R.id.circle_image_68dp_layout);
        mFriendNameTop = (TextView) findViewById(R.id.friend_name_top);
        mBack = (ImageView) findViewById(R.id.back);
        mSend = (TextView) findViewById(R.id.send);
        mFollow = (TextView) findViewById(R.id.follow);
        // Follow and send start hidden, and showFriendInfo keeps them hidden.
        mFollow.setVisibility(View.GONE);
        mSend.setVisibility(View.GONE);
        mFriendInfoRl = (RelativeLayout) findViewById(R.id.friend_info_rl);
        mAvatar = (SimpleDraweeView) findViewById(R.id.circle_image_68dp);
        mAvatarBackground = (ImageView) findViewById(R.id.circle_image_background);
        mFriendInfoLayout = (RelativeLayout) findViewById(R.id.friend_info_layout);
        mFriendName = (TextView) findViewById(R.id.friend_name);
        mFriendGender = (ImageView) findViewById(R.id.friend_gender);
        mFriendIdentity = (TextView) findViewById(R.id.friend_identity);
        mFriendGender.setVisibility(View.GONE);
        mFriendIdentity.setVisibility(View.GONE);
        mFriendInfoLayout2 = (LinearLayout) findViewById(R.id.friend_info_layout2);
        mFriendCrediets = (TextView) findViewById(R.id.friend_crediets);
        mFriendFans = (TextView) findViewById(R.id.friend_fans);
        mFriendFollow = (TextView) findViewById(R.id.friend_follow);
        mFriendInfoTabstrip = (PagerSlidingTabStrip) findViewById(R.id.friend_info_tabstrip);

        //initial click
        mBack.setOnClickListener(this);
        //initial animation
        mHeader = (FrameLayout) findViewById(R.id.frame_header);
        // Heights come back in pixels: getDimensionPixelSize rounds and getDimensionPixelOffset
        // truncates. The instance copies below are the values onScrollChanged clamps against.
        FLEXIBLE_SPACE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.flexible_space_height);
        TAB_HEIGHT = getResources().getDimensionPixelOffset(R.dimen.tab_height);
        SCROLL_STOP_HEIGHT = getResources().getDimensionPixelSize(R.dimen.scroll_stop_height);
        mFlexibleSpaceHeight = FLEXIBLE_SPACE_HEIGHT;
        mTabHeight = TAB_HEIGHT;
        // SCROLL_SPACE_HEIGHT only mirrors the flexible height and is not read anywhere in this
        // class.
        SCROLL_SPACE_HEIGHT = FLEXIBLE_SPACE_HEIGHT;
        final DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabStrip.setIndicatorColorResource(R.color.white);
        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setTextColorResource(R.color.white);
        mTabStrip.setSelectedTextColor(getResources().getColor(R.color.white));
        mTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // A second indicator colour call overrides the white set above, so the indicator ends up
        // white_50.
        mTabStrip.setIndicatorColorResource(R.color.white_50);
        mTabStrip.setUnderlineHeight(0);
        mTabStrip.setUnderlineColorResource(R.color.transparent);
        mTabStrip.setShouldExpand(true);
        mTabStrip.setAllCaps(false);
        // A limit of 2 keeps both tab pages alive, so propagateScroll can reach the off-screen
        // page's view.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; the send button gets its own listener in
        // showFriendInfo.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * The large header views fade with alpha while the small top name fades inversely. doAnimation
     * passes its bounce progress here, which can fall below 0 once the header is nearly collapsed.
     */
    private void updateViewAlpha(float alpha) {
        mAvatar.setAlpha(alpha);
        mFriendInfoLayout.setAlpha(alpha);
        mFriendInfoLayout2.setAlpha(alpha);
        mFriendNameTop.setAlpha(1.0f - alpha);
        mAvatarFrameLayout.setAlpha(alpha);
    }

    private void updateViewScale(float scale) {
        mAvatarBackground.setScaleX(scale);
        mAvatar.setScaleX(scale);
        mAvatarBackground.setScaleY(scale);
        mAvatar.setScaleY(scale);
    }

    /**
     * Only the X offset is applied. The avatar and the info texts all slide together by the same
     * amount.
     */
    private void updateViewTranslate(float transX, float translationY) {
        mAvatar.setTranslationX(transX);
        mFriendName.setTranslationX(transX);
        mFriendGender.setTranslationX(transX);
        mFriendIdentity.setTranslationX(transX);
        mFriendCrediets.setTranslationX(transX);
        mFriendFans.setTranslationX(transX);
        mAvatarFrameLayout.setTranslationX(transX);
    }

    /**
     * Returns max(SCROLL_STOP_HEIGHT, FLEXIBLE_SPACE_HEIGHT - scrollY). With flexible 600 and stop
     * 200, a scrollY of 100 gives 500, and a scrollY of 500 or more gives 200.
     */
    private float getHeaderTranslationY(float scrollY) {
        float newTranslationY = SCROLL_STOP_HEIGHT;
        if (newTranslationY < -scrollY + FLEXIBLE_SPACE_HEIGHT) {
            newTranslationY = -scrollY + FLEXIBLE_SPACE_HEIGHT;
        }
        return newTranslationY;
    }

    /**
     * Returns null until showFriendInfo has built the adapter. Otherwise it asks the adapter for
     * the fragment at the pager's current position.
     */
    private Fragment getCurrentFragment() {
        if (mTabsAdapter == null)
            return null;
        return (Fragment) mTabsAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    }

    /**
     * When logged in, this opens the whisper screen. When logged out and online, it starts the
     * login flow; when offline, it shows the network settings dialog.
     */
    private void checkAndLogin(final FriendInfo friendInfo) {
        if (!AccountUtil.CheckUserLoginOrNot(mContext)) {
            if (NetWorkUtil.isNetworkConnected(mContext)) {
                AccountUtil.login(((Activity) mContext), new onLoginListener() {
                    @Override
                    public void onLoginSuccessed(Author account) {
                        // After a successful login, only the send button is hidden; the whisper
                        // screen is not opened from this callback.
                        if (!TextUtils.equals(friendInfo.uid, AppConfig.getAuthorUid(mContext))) {
                        }
                        mSend.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoginFailed(String errorMsg) {
                        // Failure messages are shown unless they are empty or exactly "cancel".
                        if (!TextUtils.isEmpty(errorMsg) && !errorMsg.equals("cancel"))
                            Utils.showNoticeDialog(mContext, errorMsg);
                    }

                    @Override
                    public void onGetCodeSuccessed() {

                    }
                });
            } else {
                (new NetworkSettingDialog(this)).show();
            }
        } else {
            UIController.viewWhisper(mContext, friendInfo);
        }
    }


    @Override
    public void setFollowStatus(boolean isFollow) {
    }


    @Override
    public void followFail(int code, String errMsg) {
        // Lets the user tap follow again after a failed attempt.
        mFollow.setClickable(true);
    }

    @Override
    public void showFriendInfo(final FriendInfo friendInfo) {
        // Logged on every delivery of profile data, not once per activity.
        Statistics.getInstance().onEvent("enter_userinfoactivity", "UserInfoActivity");
        if (!TextUtils.isEmpty(AppConfig.getAccessToken(mContext)) && !TextUtils.equals(friendInfo.uid, AppConfig.getAuthorUid(mContext))) {
        }
        // Whatever the token and uid check decides, both buttons stay hidden.
        mSend.setVisibility(View.GONE);
        mFollow.setVisibility(View.GONE);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndLogin(friendInfo);
            }
        });
        mFriendCrediets.setText(friendInfo.group);
        // Gender codes 1 and 2 map to male and female, and any other value shows the "secret"
        // string. The label ends up in the view held by mFriendFans.
        if (friendInfo.gender == 1) {
            mFriendFans.setText(R.string.male);
        } else if (friendInfo.gender == 2) {
            mFriendFans.setText(R.string.female);
        } else {
            mFriendFans.setText(R.string.secret);
        }
        // The credits value is inserted into the friend_points format string.
        mFriendFollow.setText(String.format(getResources().getString(R.string.friend_points), friendInfo.credits));

        mFriendNameTop.setText(friendInfo.nickName);
        mFriendName.setText(friendInfo.nickName);
        mAvatar.setImageURI(Uri.parse(friendInfo.avatar));

        userPostsFragment = new UserPostsFragment();
        userReplyFragment = new UserReplyFragment();
        // Both fragments receive the same Bundle instance. A value propagateScroll puts into one
        // fragment's arguments is therefore seen by the other.
        Bundle bundle = new Bundle();
        bundle.putString("uid", mUid);
        userPostsFragment.setArguments(bundle);
        userReplyFragment.setArguments(bundle);
        userPostsFragment.setTitle(getResources().getString(R.string.search_post));
        userReplyFragment.setTitle(getResources().getString(R.string.comment));
        userPostsFragment.mContext = this;
        userReplyFragment.mContext = this;
        userPostsFragment.mUid = mUid;
        userReplyFragment.mUid = mUid;
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(userPostsFragment);
        fragments.add(userReplyFragment);
        // The adapter is created last. Once it exists, getCurrentFragment and onScrollChanged
        // start working.
        mTabsAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager(), mTabStrip, mViewPager, fragments);
    }

    /**
     * Ignores positions from any Scrollable other than the current page's list, so an off-screen
     * page cannot move the header. Then it clamps, animates, remembers and propagates, in that
     * order.
     */
    public void onScrollChanged(int scrollY, Scrollable who) {
        Fragment fragment = getCurrentFragment();
        if (fragment == null)
            return;
        View view = fragment.getView();
        if (view == null)
            return;
        Scrollable scrollable = ((Scrollable) view.findViewById(R.id.base_recyeview));
        if (scrollable == null || scrollable != who) {
            return;
        }
        // The scroll is capped so the header never collapses past the tabs. For example, with
        // flexible 600 and tab 100, a scrollY of 800 becomes 500.
        scrollY = Math.min(scrollY, mFlexibleSpaceHeight - mTabHeight);
        doAnimation(scrollY);
        mAdjustedScrollY = scrollY;
        propagateScroll(scrollY);
    }

    /**
     * The roll-back is posted to the UI handler and reads mAdjustedScrollY only when it runs. Over
     * 200ms it feeds decreasing positions into onScrollChanged.
     */
    public void spreadWithAnimation(final RefreshObservableRecyclerView recyclerView) {
        AsyncHandler.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                final int adjustedScrollY = mAdjustedScrollY;
                Animation a = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        // The last frame forces exactly 0, so rounding in the interpolated cast
                        // cannot leave the header short of fully open.
                        if (interpolatedTime == 1) {
                            onScrollChanged(0, recyclerView);
                        } else {
                            // The position falls linearly from the start value. For example, from
                            // 300 at interpolatedTime 0.5 it gives 150.
                            onScrollChanged((int) (adjustedScrollY - adjustedScrollY * interpolatedTime), recyclerView);
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {
                        return true;
                    }
                };
                a.setDuration(200);
                recyclerView.startAnimation(a);
            }
        });
    }

    private void doAnimation(final float scrollY) {
        // Progress runs from 1 when expanded to 0 when the header reaches the stop height. With
        // flexible 600, stop 200 and scrollY 100, the translation is 500 and progress is 300/400 =
        // 0.75.
        float mHeaderProgress = (getHeaderTranslationY(scrollY) - SCROLL_STOP_HEIGHT) / (FLEXIBLE_SPACE_HEIGHT - SCROLL_STOP_HEIGHT);
        // The same ratio with ALPHA_SPEED taken off both sides. With ALPHA_SPEED 100 and the
        // figures above, it gives 200/300 ≈ 0.67. It reaches 0 before progress does and goes
        // negative after that.
        float mHeaderProgressBounce = (getHeaderTranslationY(scrollY) - SCROLL_STOP_HEIGHT-ALPHA_SPEED) / (FLEXIBLE_SPACE_HEIGHT - SCROLL_STOP_HEIGHT-ALPHA_SPEED);
        float mTextOffset = getResources().getDisplayMetrics().density * (7 * (1.0f - mHeaderProgress));
        // The avatar and texts shift by up to 120dp as progress drops to 0.
        float mTransX = DensityUtil.dip2px(mContext, 120) * (1.0f - mHeaderProgress);
        updateViewAlpha(mHeaderProgressBounce);
        // The avatar scales from 1.0 when expanded down to 0.65 when collapsed.
        updateViewScale(0.65f + (float) 0.35 * mHeaderProgress);
        // The header moves up by up to 180dp while the back arrow, top name and action buttons
        // move down by the same amount.
        mHeader.setTranslationY(-DensityUtil.dip2px(mContext, 180) * (1.0f - mHeaderProgress));
        mBack.setTranslationY(DensityUtil.dip2px(mContext, 180) * (1.0f - mHeaderProgress));
        mFriendNameTop.setTranslationY(DensityUtil.dip2px(mContext, 180) * (1.0f - mHeaderProgress));
        mSend.setTranslationY(DensityUtil.dip2px(mContext, 180) * (1.0f - mHeaderProgress));
        mFollow.setTranslationY(DensityUtil.dip2px(mContext, 180) * (1.0f - mHeaderProgress));
        // Hidden only at exactly zero progress, which needs a translation equal to the stop
        // height.
        mFriendInfoLayout.setVisibility(mHeaderProgress == 0 ? View.INVISIBLE : View.VISIBLE);
        mFriendInfoLayout2.setVisibility(mHeaderProgress == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void propagateScroll(int scrollY) {
        // getCurrentFragment is non-null here because onScrollChanged already checked it. The
        // position is written into the shared argument bundle.
        getCurrentFragment().getArguments().putInt("ARG_SCROLL_Y", scrollY);
        for (int i = 0, len = mTabsAdapter.getCount(); i < len; ++i) {
            // The visible page already has this scroll. Each other page that has a view is moved
            // to match it and told to update its flexible space.
            if (i == mViewPager.getCurrentItem()) continue;
            BaseFragment fragment = (BaseFragment) mTabsAdapter.getItem(i);
            if (fragment == null || fragment.getView() == null) continue;
            fragment.setScrollY(scrollY, mFlexibleSpaceHeight);
            fragment.updateFlexibleSpace(scrollY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is ended in onPause.
        Statistics.getInstance().onPageStart("UserInfoActivity");
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd("UserInfoActivity");
    }
}
