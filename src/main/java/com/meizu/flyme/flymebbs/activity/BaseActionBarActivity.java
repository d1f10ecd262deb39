package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.common.widget.EmptyView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.fragment.BaseFragment;
import com.meizu.flyme.flymebbs.utils.fresco.FrescoUtils;

import java.util.Stack;

/**
 * Base of the screens with an action bar: Up closes the screen, fragments can take key events,
 * and the base list views (empty, loading, no network) come from BaseAppCompatActivity. The
 * main screen's search item (menu_main) is inflated here; MainActivity handles its click.
 */
public class BaseActionBarActivity extends BaseAppCompatActivity {

    private Toast mToast;
    /** Fragments registered for key events; the most recent one gets keys first. */
    private Stack<BaseFragment> mFragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrescoUtils.checkFrescoInitialize();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /** The main screen's bar offers search; the other screens bring their own menus. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (this instanceof MainActivity) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public TextView getEmptyView() {
        return mEmptyView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public EmptyView getNoNetView() {
        return mNoNetView;
    }

    public EmptyView getEmptyCustomView() {
        return mEmptyCustomView;
    }

    /** One toast for the screen: a new text replaces the one showing. */
    public void showToast(String content, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(this, content, duration);
        } else {
            mToast.setText(content);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /** Pushes even if already present, so a fragment registered twice needs two unregister calls. */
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

    /** Only the top fragment is asked; an empty stack counts as not handled. */
    protected boolean onFragmentKeyEvent(int keyCode, KeyEvent event) {
        if (mFragmentStack != null && !mFragmentStack.isEmpty()) {
            BaseFragment baseFragment = mFragmentStack.peek();
            return baseFragment != null && baseFragment.onKeyDown(keyCode, event);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onFragmentKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mToast != null) {
            mToast.cancel();
        }
        super.onDestroy();
    }
}
