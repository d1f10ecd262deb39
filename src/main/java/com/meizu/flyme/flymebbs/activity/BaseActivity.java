package com.meizu.flyme.flymebbs.activity;

import com.meizu.common.widget.EmptyView;
import com.meizu.flyme.flymebbs.R;

/**
 * Base of the screens with the app's own top bar (FlymebbsUIController): adds the custom empty
 * view and the "no network" state to BaseFragmentActivity.
 */
public class BaseActivity extends BaseFragmentActivity {

    @Override
    public EmptyView getNoNetView() {
        return mFlymebbsUIController.getNoNetView();
    }

    public EmptyView getEmptyCustomView() {
        return mFlymebbsUIController.getEmptyCustomView();
    }

    /** The no-network view in its "not connected" form (the exception form is switchToNetWorkExceptionView). */
    public void switchToNoNetView() {
        EmptyView noNetView = getNoNetView();
        if (noNetView != null) {
            noNetView.setImageResource(R.drawable.mz_ic_empty_view_no_network);
            noNetView.setTitle(getString(R.string.network_error));
        }
    }
}
