package com.meizu.flyme.flymebbs.core;

import android.view.View;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.widget.BaseTopBarView;

/**
 * What a screen built on FlymebbsUIController offers: the top bar switches, the base list views
 * and the refresh hooks.
 */
public interface FlymebbsUIInterface {

    void switchToNetWorkExceptionView();

    void refreshData();

    BaseTopBarView getTopBarView();

    boolean isShowTopView();

    void requestTopView(boolean show);

    void requestFloatTopView(boolean isFloat);

    void requestLeftButton(boolean show);

    void requestRightButton(boolean show);

    boolean isAttachRootView();

    void setTopViewGroupBackground(int resId);

    void showToast(String content, int duration);

    TextView getEmptyView();

    View getLoadingView();

    View getNoNetView();
}
