/*
 * Runs the forum's main screen: a two-page ViewPager (home feed at index 0, user center at index
 * 1) whose tabs live in a custom action bar and move a TabScroller indicator. onCreate builds the
 * pager before the action bar and before parseTaskInfo, because parseTaskInfo calls into the
 * fragments the pager creates. It then handles a force-touch shortcut URI and any task intent, and
 * registers two broadcast receivers. Tab clicks and page scrolling keep the indicator in step and
 * fade the home fragment in or out. onDestroy unregisters those receivers and releases image,
 * input-method and GPU caches.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.common.util.TabScroller;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.FragmentListPagerAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.fragment.HomeFragment;
import com.meizu.flyme.flymebbs.fragment.UserCenterFragment;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.BitmapManager;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.UpdateUtils;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoManager;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.TabLayout;
import com.meizu.reflect.ReflectHelper;
import com.meizu.update.check.CheckInterval;
import com.meizu.update.push.UpdatePushManager;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class MainActivity extends BaseActionBarActivity {

    private static final String TAG = "MainActivity";

    private LinearLayout homefragmentTab;
    private FrameLayout usercenterfragmentTab;
    private ViewPager mViewPager;
    private ArrayList<Fragment> mFragmentList;
    private HomeFragment mHomeFragment;
    private UserCenterFragment mUserCenterFragment;
    /**
     * Receiver instances are kept in fields so onDestroy can unregister the same objects that
     * onCreate registered.
     */
    private RedDotBroadCastReceiver redDotBroadCastReceiver;
    private RPCommentBroadCastReceiver rpCommentBroadCastReceiver;
    /**
     * Comes from the custom action bar layout, so it stays null until initActionBar runs; both
     * red-dot setters check for that.
     */
    private ImageView reddot;
    /**
     * Created with the activity, so it posts to the main looper; onResume hands it to
     * UpdateUtils.checkAndUpdate.
     */
    private Handler mHandler = new Handler();
    /**
     * Built on first use by showNetworkSettingDialog and reused for later shortcut attempts while
     * offline.
     */
    private NetworkSettingDialog mNetworkSettingDialog;

    private TabLayout mTabLayout;

    private meizu.sdk.compaign.a mTaskInfo;

    ActionBar actionbar;
    private TabScroller mTabScroller;
    public static final String FEATURE_FORCETOUCH = "android.hardware.touchscreen.forcetouch";

    /**
     * Set only by parseTaskInfo for a recognised task action. While it is false, onKeyDown sends
     * the task to the back instead of letting Back reach the default handling.
     */
    private boolean isFromCompaignTask;

    /**
     * Holds the task only for the "commentHomePageRecommendPostSuccessed" action;
     * RPCommentBroadCastReceiver reads it when the comment-success broadcast arrives.
     */
    private meizu.sdk.compaign.a mCommentTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        PushManager.register(this);
        // Caches the stored Wi-Fi image preference in a static field so other screens can read it
        // without a Context.
        AppConfig.wifiImageMode = AppConfig.getWifiImageMode(this);
        // Must precede parseTaskInfo, which calls setmpaignTask on mHomeFragment and
        // mUserCenterFragment.
        initViewPager();
        initActionBar();
        Intent intent = getIntent();
        if (intent != null) {
            handlerForceTouchIntent(intent);
        }
        // Called even for a null intent, because parseTaskInfo does its own null and action
        // checks.
        parseTaskInfo(intent);
        registerRedDotBroadCastReceiver();
        registerRPCommentBroadCastReceiver();
        // Resets the stored last-check time and saves an empty skip version before onResume calls
        // UpdateUtils.checkAndUpdate.
        CheckInterval.clearLastCheckUpdateTime(this);
        UpdatePushManager.saveSkipVersion(this, "");
    }

    /**
     * Creates the dialog once and reuses it, so repeated offline shortcuts do not build new
     * dialogs.
     */
    private void showNetworkSettingDialog() {
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On the MOVE_HOME key, resets the home fragment's preMillis to the current time and mDy
        // to 0, and stores true for the green-hand introduce setting.
        if (keyCode == KeyEvent.KEYCODE_MOVE_HOME) {
            if (mHomeFragment != null) {
                mHomeFragment.preMillis = System.currentTimeMillis();
                mHomeFragment.mDy = 0;
            }
            AppConfig.setGreenHandIntroduce(this, true);
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Acts only when all three hold: the intent has a data URI, the device reports the force-touch
     * feature, and the scheme is "flyme_3dtouch". For "/newtopic", "/sharepic" and "/mymessage"
     * the same pattern applies: offline shows the network dialog; logged out starts a login and
     * runs the action in onLoginSuccessed; logged in runs it at once. "/clicksearch" opens search
     * with no network or login check. Any other path is ignored. The intent must be non-null,
     * because getData is called on it directly.
     */
    public void handlerForceTouchIntent(Intent intent) {
        Uri data = intent.getData();
        if (data != null) {
            if (hasForcetouchFeature()) {
                if (TextUtils.equals("flyme_3dtouch", data.getScheme())) {
                    if (TextUtils.equals("/newtopic", data.getPath())) {
                        if (!NetWorkUtil.isNetworkConnected(this)) {
                            showNetworkSettingDialog();
                        } else if (!AccountUtil.CheckUserLoginOrNot(this)) {

                            // Login failure shows a notice only when the message is non-empty and
                            // not "cancel", so a user cancelling the login sees nothing.
                            AccountUtil.login(this, new onLoginListener() {
                                @Override
                                public void onLoginFailed(final String message) {
                                    if (!TextUtils.isEmpty(message) && !message.equals("cancel")) {
                                        Utils.showNoticeDialog(MainActivity.this,
                                                MainActivity.this.getResources().getString(R.string.login_fail));
                                    }
                                }

                                @Override
                                public void onGetCodeSuccessed() {

                                }

                                @Override
                                public void onLoginSuccessed(Author author) {
                                    // Repeats the logged-in branch's call, so the shortcut
                                    // finishes after a successful login.
                                    UIController.newTopicByforceTouch(MainActivity.this, "88",
                                            AppConfig.getAccessToken(MainActivity.this), true);
                                }
                            });
                        } else {
                            UIController.newTopicByforceTouch(this, "88", AppConfig.getAccessToken(this), true);
                        }

                    } else if (TextUtils.equals("/sharepic", data.getPath())) {
                        if (!NetWorkUtil.isNetworkConnected(this)) {
                            showNetworkSettingDialog();
                        } else if (!AccountUtil.CheckUserLoginOrNot(this)) {

                            AccountUtil.login(this, new onLoginListener() {
                                @Override
                                public void onLoginFailed(final String message) {
                                    if (!TextUtils.isEmpty(message) && !message.equals("cancel")) {

                                    }
                                }

                                @Override
                                public void onGetCodeSuccessed() {

                                }

                                @Override
                                public void onLoginSuccessed(Author author) {
                                    UIController.enterNewAlbum(MainActivity.this);
                                }
                            });
                        } else {
                            UIController.enterNewAlbum(this);
                        }
                    } else if (TextUtils.equals("/mymessage", data.getPath())) {
                        if (!NetWorkUtil.isNetworkConnected(this)) {
                            showNetworkSettingDialog();
                        } else if (!AccountUtil.CheckUserLoginOrNot(this)) {
                            AccountUtil.login(this, new onLoginListener() {
                                @Override
                                public void onLoginFailed(final String message) {
                                    if (!TextUtils.isEmpty(message) && !message.equals("cancel")) {
                                        Utils.showNoticeDialog(MainActivity.this,
                                                MainActivity.this.getResources().getString(R.string.login_fail));
                                    }
                                }

                                @Override
                                public void onGetCodeSuccessed() {

                                }

                                @Override
                                public void onLoginSuccessed(Author author) {
                                    UIController.viewAuthorWhisper(MainActivity.this);
                                }
                            });
                        } else {
                            UIController.viewAuthorWhisper(this);
                        }
                    } else if (TextUtils.equals("/clicksearch", data.getPath())) {
                        // Opens the same search screen as the menu's action_search and logs the
                        // same "click_search_button" event.
                        Intent mIntent = new Intent(this, SearchRecommendActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(mIntent);
                        Statistics.getInstance().onEvent("click_search_button", "MainActivity");
                    }
                }
            }
        }
    }

    /**
     * Asks the PackageManager for the FEATURE_FORCETOUCH system feature; without it,
     * handlerForceTouchIntent ignores every shortcut URI.
     */
    private boolean hasForcetouchFeature() {
        return getPackageManager().hasSystemFeature(FEATURE_FORCETOUCH);
    }

    /**
     * Replaces the title with main_title_bar as a custom view. The tab views are looked up only
     * after setCustomView, because they belong to that layout.
     */
    public void initActionBar() {
        actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionbar.setCustomView(R.layout.main_title_bar);

        // 在自定义的ActionBar布局中找到控件
        homefragmentTab = (LinearLayout) findViewById(R.id.main_tab0);
        usercenterfragmentTab = (FrameLayout) findViewById(R.id.main_tab1);
        reddot = (ImageView) findViewById(R.id.red_dot);

        // 给TAB设置点击英响应函数
        homefragmentTab.setOnClickListener(new OnTabClickListener(0));
        // Tab positions 0 and 1 must match the fragment order in initViewPager and the indices
        // given to the TabScroller below.
        usercenterfragmentTab.setOnClickListener(new OnTabClickListener(1));

        mTabLayout = (TabLayout) findViewById(R.id.main_tab_container);
        mTabScroller = mTabLayout.getTabScroller();
        mTabScroller.addTabView(0, homefragmentTab);
        mTabScroller.addTabView(1, usercenterfragmentTab);
        // The indicator drawable is made from a color resource, and its height comes from a
        // dimension resource converted to pixels.
        mTabScroller.setTabIndicatorDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.color.tab_scroller_color));
        mTabScroller.setTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.fragment_tabindicatorheight));
    }

    /**
     * Each listener keeps a fixed page index. onClick smooth-scrolls the pager there. For index 0
     * it shows the home fragment without animation; for any other index it fades it out. The
     * TabScroller tab is set even when the pager is null.
     */
    private class OnTabClickListener implements View.OnClickListener {
        private int mPosition;

        public OnTabClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            if (mViewPager != null) {
                mViewPager.setCurrentItem(mPosition, true);
                if (mHomeFragment != null) {
                    if (mPosition == 0) {
                        mHomeFragment.setShowWithOutAnimation();
                    } else {
                        mHomeFragment.startFadeOut();
                    }
                }
            }

            mTabScroller.setCurrentTab(mPosition);
        }
    }

    /**
     * The list order sets the page indices: home is page 0 and user center is page 1. With two
     * pages, an offscreen limit of 1 keeps the page not on screen alive.
     */
    public void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mFragmentList = new ArrayList<Fragment>();

        mHomeFragment = new HomeFragment();
        mUserCenterFragment = new UserCenterFragment();

        mFragmentList.add(mHomeFragment);
        mFragmentList.add(mUserCenterFragment);

        FragmentListPagerAdapter mAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), mFragmentList);

        mViewPager.setAdapter(mAdapter);

        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mViewPager.setOffscreenPageLimit(1);

    }

    /**
     * onPageScrolled forwards the scroll fraction to the TabScroller so the indicator follows a
     * drag. While the current item is 0, an offset above 0.01 fades the home fragment out and a
     * smaller one fades it back in. For example, dragging from home with positionOffset 0.3 calls
     * startFadeOut; releasing back to offset 0 calls startFadeIn. onPageScrollStateChanged fades
     * it in again once scrolling goes idle on page 0.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (mViewPager.getCurrentItem() == 0) {
                    if (mHomeFragment != null) {
                        mHomeFragment.startFadeIn();
                    }

                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            mTabScroller.onTabScrolled(position, positionOffset);
            if (mViewPager.getCurrentItem() == 0) {
                if (positionOffset > 0.01F) {
                    if (mHomeFragment != null) {
                        mHomeFragment.startFadeOut();
                    }
                } else {
                    if (mHomeFragment != null) {
                        mHomeFragment.startFadeIn();
                    }
                }

            }
        }

        @Override
        public void onPageSelected(int position) {

        }
    }

    /**
     * Public, and called by RedDotBroadCastReceiver; the null check covers calls made before
     * initActionBar has found the view.
     */
    public void setReddotVisible() {
        if (reddot != null) {
            reddot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden dot takes no layout space in the tab.
     */
    public void setReddotINVisible() {
        if (reddot != null) {
            reddot.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the update check on each resume and starts the "MainActivity" page timer that onPause
     * ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mHandler != null) {
            UpdateUtils.checkAndUpdate(mHandler, this, false);
        }
        Statistics.getInstance().onPageStart("MainActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd("MainActivity");
    }

    /**
     * Pairs with onStart, so the network status receiver is registered only while the activity is
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        NetworkStatusManager.getInstance().unregisterReceiver();
    }

    /**
     * Drops both fragment references and unregisters the two receivers registered once in
     * onCreate. It then clears InputMethodManager references to this activity, shuts down Fresco
     * and BitmapManager, trims the GPU cache and requests a garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUserCenterFragment = null;
        mHomeFragment = null;
        unregisterRedDotBroadCastReceiver();
        unregisterRPCommentBroadCastReceiver();
        fixInputMethodManagerLeak(this);
        FrescoManager.shutDown();
        BitmapManager.close();
        trimGpuCache();
        System.gc();

    }

    @Override
    protected void onStart() {
        super.onStart();
        NetworkStatusManager.getInstance().registerReceiver();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles only action_search, returning true to consume it; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent mIntent = new Intent(this, SearchRecommendActivity.class);
                startActivity(mIntent);
                Statistics.getInstance().onEvent("click_search_button", "MainActivity");
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses reflection to get the WindowManagerGlobal instance through its static getInstance, then
     * calls its trimMemory(int) with 80. Any exception, such as a missing method, is printed and
     * ignored, so destruction continues.
     */
    private void trimGpuCache() {
        try {
            Object windowManagerGolbal = ReflectHelper.invokeStatic("android.view.WindowManagerGlobal", "getInstance", null);
            ReflectHelper.invoke(windowManagerGolbal,
                    "trimMemory",
                    new Class[] { Integer.TYPE },
                    new Object[] { Integer.valueOf(80) });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads three private InputMethodManager fields by reflection. A field holding a View whose
     * context is this activity or the application context is set to null; null or non-View values
     * are skipped. The loop stops at the first View that belongs to some other context. For
     * example, if mServedView holds another activity's view, mNextServedView is never examined. A
     * missing field or an access error is caught, and the loop moves on to the next name.
     */
    private void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };

        Field f = null;
        Object obj_get = null;
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = imm.getClass().getDeclaredField(param);
                if (f.isAccessible() == false) {
                    f.setAccessible(true);
                }
                obj_get = f.get(imm);
                if (obj_get != null && obj_get instanceof View) {
                    View v_get = (View) obj_get;
                    if (v_get.getContext() == destContext
                            || v_get.getContext() == destContext.getApplicationContext()) {
                        f.set(imm, null); // 置空，破坏掉path to gc节点
                    } else {
                        break;
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on a normal launch moves the whole task to the background, so this activity is kept
        // rather than finished. Launches from a recognised task intent get the default Back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFromCompaignTask) {
            moveTaskToBack(true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Acts only when the intent, its extras and its action are all non-null and the action equals
     * ACTION_ACTIVITY_COMPAIGN_EXECUTOR. The string from mTaskInfo.c() chooses the path.
     * "openFlymebbs" hands the object to the home fragment and shows page 0. "signSuccessed" hands
     * it to the user center and shows page 1. "commentHomePageRecommendPostSuccessed" stores it in
     * mCommentTask and shows page 0. Any other value leaves isFromCompaignTask false.
     */
    private void parseTaskInfo(Intent mIntent) {
        if (mIntent != null && mIntent.getExtras() != null && mIntent.getAction() != null) {
            if (mIntent.getAction().equals(ACTION_ACTIVITY_COMPAIGN_EXECUTOR)) {
                mTaskInfo = new meizu.sdk.compaign.a(mIntent);
                String action = mTaskInfo.c();

                if (action.equals("openFlymebbs")) {
                    mHomeFragment.setmpaignTask(mTaskInfo);
                    isFromCompaignTask = true;
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(0, true);
                    }
                } else if (action.equals("signSuccessed")) {
                    mUserCenterFragment.setmpaignTask(mTaskInfo);
                    isFromCompaignTask = true;
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(1, true);
                    }
                } else if (action.equals("commentHomePageRecommendPostSuccessed")) {
                    mCommentTask = mTaskInfo;
                    isFromCompaignTask = true;
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(0, true);
                    }
                }
            }
        }

    }

    /**
     * Intent action that parseTaskInfo requires before it reads any task data.
     */
    public static final String ACTION_ACTIVITY_COMPAIGN_EXECUTOR = "sdk.meizu.compaign.EXECUTOR";

    /**
     * Registered once from onCreate and unregistered in onDestroy, so it listens for the
     * activity's whole lifetime.
     */
    private void registerRPCommentBroadCastReceiver() {
        rpCommentBroadCastReceiver = new RPCommentBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meizu.flyme.flymebbs.HOMEPAGERECOMMENDPOSTCOMMENT_SUCCESSED_RECEIVER");
        registerReceiver(rpCommentBroadCastReceiver, filter);
    }

    private void unregisterRPCommentBroadCastReceiver() {
        unregisterReceiver(rpCommentBroadCastReceiver);
    }

    /**
     * These action strings must match exactly the literals compared in
     * RedDotBroadCastReceiver.onReceive.
     */
    private void registerRedDotBroadCastReceiver() {
        redDotBroadCastReceiver = new RedDotBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(" com.meizu.flyme.flymebbs.MSG_CHANGE_RECEIVER");
        filter.addAction(" com.meizu.flyme.flymebbs.CANCEL_RED_DOT_RECEIVER");
        registerReceiver(redDotBroadCastReceiver, filter);
    }

    private void unregisterRedDotBroadCastReceiver() {
        unregisterReceiver(redDotBroadCastReceiver);
    }

    /**
     * The message-change action shows the red dot on the user-center tab, and the cancel action
     * hides it.
     */
    class RedDotBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(" com.meizu.flyme.flymebbs.MSG_CHANGE_RECEIVER")) {
                setReddotVisible();

            } else if (intent.getAction().equals(" com.meizu.flyme.flymebbs.CANCEL_RED_DOT_RECEIVER")) {
                setReddotINVisible();
            }

        }
    }

    /**
     * Does something only if parseTaskInfo stored a comment task. It then passes mCommentTask.a()
     * and mCommentTask.b() with null to the application's task manager. The field is not cleared,
     * so each later broadcast repeats the call.
     */
    class RPCommentBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.meizu.flyme.flymebbs.HOMEPAGERECOMMENDPOSTCOMMENT_SUCCESSED_RECEIVER")) {
                if (mCommentTask != null) {
                    FlymebbsApplication.getCompaignTaskManager().a(mCommentTask.a(), mCommentTask.b(), null);
                }
            }
        }
    }
}
