/*
 * Per-activity helper that builds a common frame around an activity's own content view and then
 * drives it. It inflates a base layout holding a top bar and a container, moves the content into
 * that container, and finds the shared no-network, empty and loading views inside the content.
 * Calls have an order: onCreate stores the activity, requestFloatTopView picks the layout, and
 * initContentView builds it. The title, button and background setters then act on the top bar
 * bound there. It also keeps one reusable Toast, which onDestroy cancels.
 */
package com.meizu.flyme.flymebbs.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.widget.EmptyView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.widget.BaseTopBarView;

@SuppressLint("NewApi")
public class FlymebbsUIController implements FlymebbsUIInterface {

    private Activity mActivity;
    private BaseTopBarView mTopBarView;

    private ViewGroup mContainerView;
    private View mBaseContainerView;
    private View mMainView;
    private boolean isShowTopView = true;
    private boolean isShowTopLeftButton = true;
    private boolean isShowTopRightButton = true;

    /**
     * Read only in initContentView to choose the layout with a floating top bar, so setting it
     * afterwards has no effect.
     */
    private boolean isFloatTopView = false;

    public EmptyView mNoNetView;
    public TextView mEmptyView;
    public RelativeLayout mLoadingView;
    public EmptyView mEmptyCustomView;

    private Toast mToast = null;


    public void onCreate(Activity activity, Bundle bundle) {
        this.mActivity = activity;
        // API 19 or later gets a translucent status bar.
        if(Build.VERSION.SDK_INT>=19){
            Utils.setTranslucentStatus(activity, true);
        }
    }

    public void initContentView(View mainView, ViewGroup containerView){

        int layoutId = R.layout.flymebbs_base_layout;
        if(isFloatTopView){
            layoutId = R.layout.flymebbs_base_layout_float_top;
        }
        // When a container is given, the base layout becomes its first child and the container
        // itself becomes the root that findViewById searches. Otherwise the inflated layout is the
        // root, and nothing here attaches it to a window.
        if(containerView!=null) {
            containerView.addView(LayoutInflater.from(mActivity).inflate(layoutId,
                    null), 0);
            mBaseContainerView = containerView;
        } else {
            mBaseContainerView = LayoutInflater.from(mActivity).inflate(layoutId,
                    null);
        }
        mMainView = mainView;
        mTopBarView = (BaseTopBarView) findViewById(R.id.flymebbs_bottom_mmtopbarview);
        mContainerView = (ViewGroup) findViewById(R.id.flymebbs_base_container_layout);
        // The content view's background moves to the whole base layout and is cleared on the
        // content view; setBackground needs API 16, and older versions use setBackgroundDrawable.
        Drawable bgImg = mMainView.getBackground();
        if(bgImg!=null){
            if(Utils.hasJellyBean()){
                findViewById(R.id.flymebbs_base_layout).setBackground(bgImg);
                mMainView.setBackground(null);
            }else{
                findViewById(R.id.flymebbs_base_layout).setBackgroundDrawable(bgImg);
                mMainView.setBackgroundDrawable(null);
            }
        }

        // These views are searched in the content view, not the base layout, and stay null when it
        // lacks them, so the getters can return null.
        mNoNetView = (EmptyView) mMainView.findViewById(R.id.listview_no_internet_layout_textview);
        mEmptyView = (TextView) mMainView.findViewById(R.id.listview_empty_layout_textview);
        mLoadingView = (RelativeLayout) mMainView.findViewById(R.id.listview_loading_layout);

        if (mNoNetView != null) {
            // Tapping the no-network view opens system settings; switchToNetWorkExceptionView
            // later replaces this listener.
            mNoNetView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                    mActivity.startActivity(mIntent);
                }
            });
        }
        mEmptyCustomView = (EmptyView) mMainView.findViewById(R.id.listview_empty_layout_customview);
        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The content fills the container; the top bar visibility requested before this call is
        // applied now.
        mContainerView.addView(mMainView, rl);
        setViewVisibility(mTopBarView, isShowTopView);
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onDestroy() {
        // Cancels the reused Toast so it stops showing once the activity is gone.
        if(mToast!=null){
            mToast.cancel();
        }
    }

    /**
     * Returns false when initContentView has not bound a top bar yet.
     */
    public boolean setTitle(CharSequence title) {
        boolean ret = false;
        if (mTopBarView != null) {
            mTopBarView.getTopTextView().setText(title);
            ret = true;
        }
        return ret;
    }

    public boolean setTitle(int resId) {
        boolean ret = false;
        if (mTopBarView != null) {
            mTopBarView.getTopTextView().setText(resId);
            ret = true;
        }
        return ret;

    }

    public View getBaseContainerView() {
        return mBaseContainerView;
    }

    /**
     * Searches the base root, so it returns null before initContentView.
     */
    public View findViewById(int id) {
        View view = null;
        if (mBaseContainerView != null) {
            view = mBaseContainerView.findViewById(id);
        }
        return view;
    }

    public ViewGroup getContainerView() {
        return mContainerView;
    }

    public View getMainView() {
        return mMainView;
    }

    public BaseTopBarView getTopBarView() {
        return mTopBarView;
    }

    public boolean isShowTopView() {
        return isShowTopView;
    }

    @Override
    public void requestTopView(boolean isShow) {
        this.isShowTopView = isShow;
        setViewVisibility(mTopBarView, isShow);
        // The top shadow view follows the top bar's visibility.
        setViewVisibility(findViewById(R.id.flymebbs_top_shadowview), isShow);
    }

    private void setViewVisibility(View view, boolean visibility) {
        if (view != null) {
            int visible = visibility ? View.VISIBLE : View.GONE;
            view.setVisibility(visible);
        }

    }

    @Override
    public void requestFloatTopView(boolean isFloat) {
        this.isFloatTopView = isFloat;
    }

    @Override
    public void requestLeftButton(boolean show) {
        this.isShowTopLeftButton = show;
        // The top bar is dereferenced without a check, so initContentView must have run first; the
        // same holds for the right button.
        setViewVisibility(getTopBarView().getLeftButton(), show);
    }

    @Override
    public void requestRightButton(boolean show) {
        this.isShowTopRightButton = show;
        setViewVisibility(getTopBarView().getRightButton(), show);
    }

    @Override
    public boolean isAttachRootView() {
        return false;
    }

    @Override
    public void setTopViewGroupBackground(int resId) {
        if(mTopBarView!=null) {
            mTopBarView.getTopViewGroupLayout().setBackgroundResource(resId);
        }
    }

    /**
     * Returns null when the activity runs under another Application class.
     */
    FlymebbsApplication getFlymebbsApplication(){

        Application application=mActivity.getApplication();

        if(application instanceof FlymebbsApplication){

            return ((FlymebbsApplication)application);
        }else {
            return null;
        }

    }

    @Override
    public void refreshData() {

    }

    @Override
    public void switchToNetWorkExceptionView() {

        // Reuses the no-network view and does nothing if the content has none.
        EmptyView emptyCustomView = getNoNetView();
        if (emptyCustomView == null) {
            return;
        }
        emptyCustomView.setImageResource(R.drawable.mz_ic_empty_view_refresh);
        emptyCustomView.setTitle(getFlymebbsApplication().getApplicationContext().
                getString(R.string.network_exception));
        emptyCustomView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the tap opens settings; with one, it asks the activity to
                // reload, but only if the activity itself implements FlymebbsUIInterface.
                if (!NetWorkUtil.isNetworkConnected(mActivity)) {
                    Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                    mActivity.startActivity(mIntent);
                } else {
                    if(mActivity instanceof FlymebbsUIInterface){
                        ((FlymebbsUIInterface)mActivity).refreshData();
                    }
                }
            }
        });
    }

    @Override
    public void showToast(String msg,int duration) {
        // One Toast is reused, so a new message replaces the text of the one showing instead of
        // queuing behind it; the duration only applies when the Toast is first created.
        if(mToast==null){
            mToast = Toast.makeText(mActivity, msg, duration);
        }else{
            mToast.setText(msg);
        }
        mToast.show();
    }

    @Override
    public TextView getEmptyView(){
        return mEmptyView;
    }

    @Override
    public View getLoadingView(){
        return mLoadingView;
    }

    @Override
    public EmptyView getNoNetView(){
        return mNoNetView;
    }

    public EmptyView getEmptyCustomView(){
        return mEmptyCustomView;
    }
}
