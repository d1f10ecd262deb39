/*
 * Base fragment activity that hands its screen chrome (top bar, title, empty, loading and
 * no-network views, toasts) to a FlymebbsUIController and adds connectivity tracking, a slide-in
 * network notice and key forwarding to fragments. onCreate starts the controller, records the
 * connection state and registers the receiver. Every setContentView overload ends in the
 * three-argument one, which wraps the layout in the controller's container, runs the overridable
 * top-bar hooks and builds the slide notice. Fragments that register themselves form a stack, and
 * the most recent one gets first chance at key-down events.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meizu.common.app.SlideNotice;
import com.meizu.common.widget.ContentToastLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.core.FlymebbsUIController;
import com.meizu.flyme.flymebbs.core.FlymebbsUIInterface;
import com.meizu.flyme.flymebbs.fragment.BaseFragment;
import com.meizu.flyme.flymebbs.utils.DensityUtil;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;
import com.meizu.flyme.flymebbs.widget.BaseTopBarView;

import java.util.Stack;

public class BaseFragmentActivity extends FragmentActivity implements FlymebbsUIInterface {
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Created with the activity, so the interface methods below can delegate to it even before
     * onCreate, although its views exist only after initContentView.
     */
    FlymebbsUIController mFlymebbsUIController = new FlymebbsUIController();

    public boolean isConnected = false;
    /**
     * Passed to the controller in setContentView, so setupRootView must be called before
     * setContentView to have any effect.
     */
    private ViewGroup mRootView;
    public SlideNotice notice;
    public ContentToastLayout toastLayout;

    public void registerNetWorkReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
        registerReceiver(mNetWorkStatusReceiver, mIntentFilter);
    }

    @Override
    public void switchToNetWorkExceptionView(){
        mFlymebbsUIController.switchToNetWorkExceptionView();
    }

    @Override
    public void refreshData(){

    }

    /**
     * netWorkChange runs on every broadcast. netWorkConnected runs once each time the connection
     * comes back after the last recorded state was offline.
     */
    public BroadcastReceiver mNetWorkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Logs the previously recorded state, before this broadcast updates it.
            LogUtils.d("isConnected = "+ isConnected);
            netWorkChange();
            // Example: if isConnected is false and the network is now up, netWorkConnected runs; a
            // later broadcast that is still online finds isConnected true and skips it.
            if (NetWorkUtil.isNetworkConnected(context) && isConnected != NetWorkUtil.isNetworkConnected(context)) {
                LogUtils.d("onReceive network is connected...");
                netWorkConnected();
            }
            // Updated after the comparison, so the check above always sees the previous
            // broadcast's state.
            isConnected = NetWorkUtil.isNetworkConnected(context);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the controller and before any subclass code that follows super.onCreate.
        FrescoUtils.checkFrescoInitialize();
        mFlymebbsUIController.onCreate(this, savedInstanceState);
        // Seeded before registering so the first broadcast has a real previous state to compare
        // with.
        isConnected = NetWorkUtil.isNetworkConnected(this);
        registerNetWorkReceiver();

    }

    @Override
    public void setContentView(int layoutId) {
        setContentView(getLayoutInflater().inflate(layoutId, null));
    }

    @Override
    public void setContentView(View view) {
        // Full-size params, so the layout's own root params never reach the superclass.
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A null argument is ignored and keeps any earlier root.
     */
    protected void setupRootView(ViewGroup rootView) {
        if (rootView != null) {
            mRootView = rootView;
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Order matters: the controller must wrap the view first, because super receives its
        // container and setupView reads the top bar from it.
        mFlymebbsUIController.initContentView(view, mRootView);
        super.setContentView(mFlymebbsUIController.getBaseContainerView(), params);
        setupView();
        initSlideNotice();
    }

    private void setupView() {
        // The top bar is dereferenced without a null check; each hook receives one part of it.
        BaseTopBarView topBarView = mFlymebbsUIController.getTopBarView();
        setupTopBarView(topBarView);
        setupTopTitle(topBarView.getTopTextView());
        setupTopLeftButton(topBarView.getLeftButton());
        setupTopRightButton(topBarView.getRightButton());
    }

    private void initSlideNotice(){
        notice = new SlideNotice(this);
        toastLayout = new ContentToastLayout(this);
        toastLayout.setToastType(1);
        toastLayout.setText(getResources().getString(R.string.network_error));
        notice.setCustomView(toastLayout);
        // The top offset goes through DensityUtil.dip2px before setTop.
        int top = DensityUtil.dip2px(this, 73);
        notice.setTop(top);
        notice.setOnClickNoticeListener(new SlideNotice.OnClickNoticeListener() {
            // Opens system settings and slides the notice away in the same tap.
            @Override public void onClick(SlideNotice notice) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                notice.slideToCancel();

            }
        });

    }
    /**
     * Shows only while offline and not already showing; before the first setContentView notice is
     * null and nothing happens.
     */
    public void showSlideNotice(){
        if(!NetWorkUtil.isNetworkConnected(this)){
            if(notice != null && !notice.isShowing()) {
                notice.slideToShow(true);
            }
        }
    }

    public void hideSlideNotice(){
        if(notice != null && notice.isShowing()){
            notice.slideToCancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFlymebbsUIController.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFlymebbsUIController.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFlymebbsUIController.onDestroy();
        if (mNetWorkStatusReceiver != null) {
            try {
                unregisterReceiver(mNetWorkStatusReceiver);
            } catch (IllegalArgumentException e) {
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected, re-throw
                    throw e;
                }
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // A false return means the controller did not take the title, so the window title is set
        // instead.
        if (!mFlymebbsUIController.setTitle(title)) {
            super.setTitle(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (!mFlymebbsUIController.setTitle(titleId)) {
            super.setTitle(titleId);
        }
    }

    protected void setupTopTitle(TextView textView) {

    }

    /**
     * Default left button closes the activity; a subclass that overrides this loses that unless it
     * sets its own listener.
     */
    protected void setupTopLeftButton(ImageButton leftButton) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setupTopRightButton(ImageButton rightButton) {

    }

    protected void setupTopBarView(BaseTopBarView topBarView) {

    }

    @Override
    public BaseTopBarView getTopBarView() {
        return mFlymebbsUIController.getTopBarView();
    }

    @Override
    public boolean isShowTopView() {
        return mFlymebbsUIController.isShowTopView();
    }

    @Override
    public void requestTopView(boolean show) {
        mFlymebbsUIController.requestTopView(show);
    }

    @Override
    public void requestFloatTopView(boolean isFloat) {
        mFlymebbsUIController.requestFloatTopView(isFloat);
    }

    @Override
    public void requestLeftButton(boolean show) {
        mFlymebbsUIController.requestLeftButton(show);
    }

    @Override
    public void requestRightButton(boolean show) {
        mFlymebbsUIController.requestRightButton(show);
    }

    @Override
    public boolean isAttachRootView() {
        return mFlymebbsUIController.isAttachRootView();
    }

    @Override
    public void setTopViewGroupBackground(int background) {
        mFlymebbsUIController.setTopViewGroupBackground(background);
    }

    @Override
    public void showToast(String content, int duration) {
        mFlymebbsUIController.showToast(content, duration);
    }

    @Override
    public TextView getEmptyView() {
        return mFlymebbsUIController.getEmptyView();
    }

    @Override
    public View getLoadingView() {
        return mFlymebbsUIController.getLoadingView();
    }

    @Override
    public View getNoNetView() {
        return mFlymebbsUIController.getNoNetView();
    }

    /**
     * Created on first registration and stays null until then.
     */
    private Stack<BaseFragment> mFragmentStack;
    /**
     * No duplicate check: registering the same fragment twice pushes it twice, and
     * unregisterKeyEvent removes only the first match.
     */
    public void registerKeyEvent(BaseFragment baseFragment) {
        if (mFragmentStack == null) {
            mFragmentStack = new Stack<BaseFragment>();
        }
        mFragmentStack.push(baseFragment);
    }

    public void unregisterKeyEvent(BaseFragment baseFragment) {
        if (mFragmentStack != null) {
            mFragmentStack.remove(baseFragment);
        }
    }

    /**
     * Only the top fragment is asked; if it returns false, lower fragments are not consulted, and
     * the result falls back to the activity.
     */
    protected boolean onFragmentKeyEvent(int keyCode, KeyEvent event) {
        boolean onFragmentKeyDown = false;
        if ((mFragmentStack != null) && (mFragmentStack.size() != 0)) {
            BaseFragment baseFragment = mFragmentStack.peek();
            onFragmentKeyDown = (baseFragment == null) ? false : baseFragment.onKeyDown(keyCode, event);
        }
        return onFragmentKeyDown;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An unhandled key, such as back, goes through normal activity handling.
        if (!onFragmentKeyEvent(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Runs on every trim level that reaches this callback.
        System.gc();
        System.runFinalization();
    }


    public void netWorkConnected() {

    }

    /**
     * Empty hook, called on every connectivity broadcast before the reconnect check.
     */
    public void netWorkChange(){

    }
}
