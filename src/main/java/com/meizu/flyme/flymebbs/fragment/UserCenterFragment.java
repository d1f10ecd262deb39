/*
 * Drives the user tab from the stored account. onResume and a regained network recheck login
 * through AccountUtil and switch between the login layout and the info layout. Then, if there is a
 * token and a network, they ask UserCenterPresenterImpl for the group, coins and unread counts.
 * The presenter answers through the IUserCenterView methods, each of which returns early when the
 * views are not bound yet. Clicks either act directly or go through openAfterLogin, which runs the
 * login flow first and then opens the requested page.
 */
package com.meizu.flyme.flymebbs.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.activity.MyCollectionsActivity;
import com.meizu.flyme.flymebbs.activity.MyCorrelationActivity;
import com.meizu.flyme.flymebbs.activity.MyDetailInfoActivity;
import com.meizu.flyme.flymebbs.activity.MyPhotosActivity;
import com.meizu.flyme.flymebbs.activity.MyPostsActivity;
import com.meizu.flyme.flymebbs.activity.SettingsActivity;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.UserCenterPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.view.IUserCenterView;
import com.meizu.flyme.flymebbs.widget.IncreaseCoinView;

/**
 * The user tab of MainActivity. Logged out it offers the login button; logged in it shows the
 * avatar, name, group, coins, the daily check-in and the unread counts, and opens the user's own
 * pages. A "signSuccessed" campaign task is reported once the user has checked in.
 */
public class UserCenterFragment extends BaseFragment implements IUserCenterView, View.OnClickListener {

    private static final String TAG = "UserCenterFragment";

    private UserCenterPresenterImpl mUserCenterPresenter;
    /**
     * Null when no campaign is pending. It is set through setmpaignTask and reset to null once
     * showUserRegisterView has used it.
     */
    private meizu.sdk.compaign.a mCompaignTask;

    private View mLoginLayout;
    private View mUserInfoLayout;
    private SimpleDraweeView mAvatarView;
    private TextView mNameTv;
    private TextView mGroupTv;
    private IncreaseCoinView mCoinView;
    private Button mCheckInBtn;
    private TextView mCorrelationUnreadTv;
    private ImageView mMessageRedDot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_center, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created with the view, so it is null before the first onViewCreated; onDestroy checks
        // for that.
        mUserCenterPresenter = new UserCenterPresenterImpl(this, getActivity());
        mLoginLayout = view.findViewById(R.id.user_center_login_layout);
        mUserInfoLayout = view.findViewById(R.id.user_center_info_layout);
        mAvatarView = (SimpleDraweeView) view.findViewById(R.id.user_center_avatar);
        mNameTv = (TextView) view.findViewById(R.id.user_center_name);
        mGroupTv = (TextView) view.findViewById(R.id.user_center_group);
        mCoinView = (IncreaseCoinView) view.findViewById(R.id.user_center_coins);
        mCheckInBtn = (Button) view.findViewById(R.id.user_center_checkin_btn);
        mCorrelationUnreadTv = (TextView) view.findViewById(R.id.user_center_correlation_unread);
        mMessageRedDot = (ImageView) view.findViewById(R.id.user_center_message_red_dot);

        view.findViewById(R.id.user_center_login_btn).setOnClickListener(this);
        mUserInfoLayout.setOnClickListener(this);
        mCheckInBtn.setOnClickListener(this);
        view.findViewById(R.id.user_center_message_rl).setOnClickListener(this);
        view.findViewById(R.id.user_center_correlation_rl).setOnClickListener(this);
        view.findViewById(R.id.user_center_collection_rl).setOnClickListener(this);
        view.findViewById(R.id.user_center_post_rl).setOnClickListener(this);
        view.findViewById(R.id.user_center_photo_rl).setOnClickListener(this);
        view.findViewById(R.id.user_center_settings_rl).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
        // Runs on every resume, so a login or logout done on another screen shows when the tab
        // comes back.
        refreshUserState();
    }

    @Override
    public void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mUserCenterPresenter != null) {
            mUserCenterPresenter.onDestroy();
        }
    }

    @Override
    public void netWorkConnected() {
        super.netWorkConnected();
        refreshUserState();
    }

    /**
     * Handed over by MainActivity when a campaign asks for a check-in ("signSuccessed").
     */
    public void setmpaignTask(meizu.sdk.compaign.a compaignTask) {
        mCompaignTask = compaignTask;
    }

    private void refreshUserState() {
        // mUserInfoLayout is bound in onViewCreated. Before that, for example when
        // netWorkConnected arrives early, there is nothing to update.
        if (mUserInfoLayout == null) {
            return;
        }
        if (AccountUtil.CheckUserLoginOrNot(getActivity())) {
            // The stored author shows at once; loadUserData only fills in the group, coins and
            // unread counts later.
            showUserLoginAfterView(AccountUtil.getAuthorInfo(getActivity()));
            loadUserData();
        } else {
            showUserLoginBeforeView();
        }
    }

    private void loadUserData() {
        String token = AppConfig.getAccessToken(getActivity());
        // Without a token or a connection nothing is requested, and the values already shown stay.
        if (token != null && NetWorkUtil.isNetworkConnected(getActivity())) {
            mUserCenterPresenter.getGroupAndGoldCoins(token);
            mUserCenterPresenter.getUnreadRecall(token);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_center_login_btn:
                login(null);
                break;
            case R.id.user_center_info_layout:
                Author author = AccountUtil.getAuthorInfo(getActivity());
                // getAuthorInfo may return null, and then the tap does nothing.
                if (author != null) {
                    Intent intent = new Intent(getActivity(), MyDetailInfoActivity.class);
                    intent.putExtra("com.meizu.flyme.bbs.intent.ser", author);
                    startActivity(intent);
                }
                break;
            case R.id.user_center_checkin_btn:
                // The connectivity check gives the offline case a toast instead of a request.
                if (!NetWorkUtil.isNetworkConnected(getActivity())) {
                    showToast(getString(R.string.network_error), 0);
                } else {
                    mUserCenterPresenter.showRegisterDays();
                }
                break;
            case R.id.user_center_message_rl:
                // The red dot is hidden on tap, before any login. It stays hidden even if the
                // login is then abandoned, until setUnread runs again.
                mMessageRedDot.setVisibility(View.GONE);
                // null selects the message list in openPage.
                openAfterLogin(null);
                break;
            case R.id.user_center_correlation_rl:
                mCorrelationUnreadTv.setVisibility(View.GONE);
                openAfterLogin(MyCorrelationActivity.class);
                break;
            case R.id.user_center_collection_rl:
                openAfterLogin(MyCollectionsActivity.class);
                break;
            case R.id.user_center_post_rl:
                openAfterLogin(MyPostsActivity.class);
                break;
            case R.id.user_center_photo_rl:
                openAfterLogin(MyPhotosActivity.class);
                break;
            case R.id.user_center_settings_rl:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
        }
    }

    /**
     * Opens one of the user's own pages (null: the message list), logging in first when needed.
     */
    private void openAfterLogin(final Class<?> page) {
        if (AccountUtil.CheckUserLoginOrNot(getActivity())) {
            openPage(page);
        } else {
            login(page);
        }
    }

    private void openPage(Class<?> page) {
        // Returns when the fragment is detached, for example when a login callback arrives after
        // the user has left.
        if (getActivity() == null) {
            return;
        }
        if (page == null) {
            UIController.viewAuthorWhisper(getActivity());
        } else {
            startActivity(new Intent(getActivity(), page));
        }
    }

    private void login(final Class<?> pageAfterLogin) {
        // The listener captures pageAfterLogin, so after a successful login the requested page
        // opens without a second tap; a failed login opens nothing.
        AccountUtil.login(getActivity(), new onLoginListener<Author>() {
            @Override
            public void onLoginSuccessed(Author author) {
                mUserCenterPresenter.onLoginSuccessed(author);
                // Loads the group, coins and unread counts right away instead of waiting for the
                // next onResume.
                loadUserData();
                if (pageAfterLogin != null) {
                    openPage(pageAfterLogin);
                }
            }

            @Override
            public void onLoginFailed(String errorString) {
                mUserCenterPresenter.onLoginFailed(errorString);
            }

            @Override
            public void onGetCodeSuccessed() {
                mUserCenterPresenter.onGetCodeSuccessed();
            }
        });
    }

    @Override
    public void setUnread(int count, boolean notice) {
        if (mCorrelationUnreadTv == null) {
            return;
        }
        // A count of 5 shows "5" and 150 shows "99+"; 0 or less hides the badge. notice controls
        // only the message red dot.
        mCorrelationUnreadTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mCorrelationUnreadTv.setText(count > 99 ? "99+" : String.valueOf(count));
        mMessageRedDot.setVisibility(notice ? View.VISIBLE : View.GONE);
    }

    /**
     * Arguments in the order the extra-info call gives them: group, credits, checked in today,
     * continuous check-in days.
     */
    @Override
    public void showUserExtraInfo(String group, String credits, boolean isCheckIn, String days) {
        // All views are bound together in onViewCreated, so checking one stands for all of them.
        if (mGroupTv == null) {
            return;
        }
        mGroupTv.setText(group);
        mGroupTv.setVisibility(TextUtils.isEmpty(group) ? View.GONE : View.VISIBLE);
        // Credits that are null or not numeric show as 0 through parseInt.
        mCoinView.setCoinNumber(parseInt(credits));
        showCheckInState(isCheckIn, days);
    }

    @Override
    public void showUserLoginBeforeView() {
        if (mLoginLayout == null) {
            return;
        }
        mLoginLayout.setVisibility(View.VISIBLE);
        mUserInfoLayout.setVisibility(View.GONE);
        // The check-in button and both unread markers are hidden so a signed-out user sees no old
        // counts.
        mCheckInBtn.setVisibility(View.GONE);
        mCorrelationUnreadTv.setVisibility(View.GONE);
        mMessageRedDot.setVisibility(View.GONE);
    }

    @Override
    public void showUserLoginAfterView(Author author) {
        if (mLoginLayout == null) {
            return;
        }
        mLoginLayout.setVisibility(View.GONE);
        mUserInfoLayout.setVisibility(View.VISIBLE);
        mCheckInBtn.setVisibility(View.VISIBLE);
        if (author != null) {
            mNameTv.setText(author.getAuthorname());
            // An empty avatar URL leaves whatever image the view already shows.
            if (!TextUtils.isEmpty(author.getAuthorimgurl())) {
                mAvatarView.setImageURI(Uri.parse(author.getAuthorimgurl()));
            }
        }
    }

    /**
     * Check-in done: the continuous days, and the credits it added (0 when the user had already
     * checked in today).
     */
    @Override
    public void showUserRegisterView(String days, int addedCredits) {
        if (mCheckInBtn == null) {
            return;
        }
        // Marks the button as checked in whether or not credits were added.
        showCheckInState(true, days);
        if (addedCredits > 0) {
            // the animation counts from the shown coins up to coins + added
            mCoinView.setAddTextNumber(addedCredits);
            mCoinView.startAnimation();
            showToast(String.format(getString(R.string.user_center_checkin_added), addedCredits), 0);
        }
        if (mCompaignTask != null) {
            // The task is cleared right after this call, so a later check-in result in this
            // fragment does not report it again.
            FlymebbsApplication.getCompaignTaskManager().a(mCompaignTask.a(), mCompaignTask.b(), null);
            mCompaignTask = null;
        }
    }

    private void showCheckInState(boolean isCheckIn, String days) {
        if (isCheckIn) {
            mCheckInBtn.setEnabled(false);
            // days is parsed for the format: "7" gives 7 and a bad value gives 0. The disabled
            // button blocks a second check-in from this screen.
            mCheckInBtn.setText(String.format(getString(R.string.user_center_checked_in), parseInt(days)));
        } else {
            mCheckInBtn.setEnabled(true);
            mCheckInBtn.setText(R.string.user_center_checkin);
        }
    }

    private static int parseInt(String value) {
        try {
            // Catching Exception covers null, text like "12a" and numbers beyond the int range;
            // all of these give 0.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
