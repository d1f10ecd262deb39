/*
 * Shows one forum thread or, failing that, a plain web page in a single container, and picks which
 * one from the launching intent. onCreate sets the layout and title, then parseIntent calls
 * showTopic when it finds a thread id and showLink otherwise. The id comes either from a "tid"
 * extra or from a VIEW link on one of two known hosts. Each path replaces the container's
 * fragment, keeps it in a field and registers it for key events, and the share menu item later
 * forwards to whichever fragment was shown. A startType of 1 on a VIEW intent makes both Up and
 * Back open MainActivity instead of returning to the caller.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.fragment.BBSWebViewFragment;
import com.meizu.flyme.flymebbs.fragment.PostDetailFragment2;
import com.meizu.flyme.flymebbs.interfaces.IPostWebView;
import com.meizu.flyme.flymebbs.interfaces.OnClickTopBarListener;
import com.meizu.flyme.flymebbs.utils.UriUtil;
import com.meizu.flyme.flymebbs.view.IPostDetailView;

public class PostDetailActivity extends BaseActionBarActivity {

    public static final String TAG = "PostDetailActivity";
    private static String VIEW_ACTION = "android.intent.action.VIEW";

    private boolean isFromHomePageRecommendPost;
    private PostDetailFragment2 mPostDetailFragment;
    private String mTid = "";
    private OnClickTopBarListener mOnClickTopBarListener;
    private IPostDetailView mIPostDetailView;
    private BBSWebViewFragment mBBSWebViewFragment;
    /**
     * Read only for VIEW intents. For every other intent it keeps its default of 0, so the
     * MainActivity redirect never applies.
     */
    private int mStartType;

    private String receive_action;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(R.string.activity_top_title);
        }
        parseIntent();

    }

    /**
     * A VIEW intent whose "from" extra is missing or is anything other than "push" is treated as a
     * link. Every other intent, push ones included, is read as carrying a thread id in the "tid"
     * extra.
     */
    private void parseIntent() {
        Intent mIntent = getIntent();
        receive_action = mIntent.getAction();
        String mFrom = mIntent.getStringExtra("from");
        isFromHomePageRecommendPost = mIntent.getBooleanExtra("isFromHomePageRecommendPost", false);
        if (VIEW_ACTION.equals(receive_action) && (mFrom == null || !mFrom.equals("push"))) {
            Uri uri = null;
            String tid = null;

            if (Intent.ACTION_VIEW.equalsIgnoreCase(receive_action)) {
                uri = getIntent().getData();
                mStartType = getIntent().getIntExtra("startType", -1);
            } else {
                String url = getIntent().getStringExtra("url");
                uri = Uri.parse(url);
            }


            if (uri != null) {
                // Only links on these two hosts are searched for a thread id. If the host differs
                // or UriUtil finds no id, control falls through to showLink and the page opens in
                // the web fragment instead.
                if ("bbs.flyme.cn".equals(uri.getAuthority()) || "forum.flymeos.com".equals(uri.getAuthority())) {
                    tid = UriUtil.parseTidFromUri(uri);
                    if (tid != null) {
                        showTopic(tid);
                        return;
                    }
                }
                showLink(uri);
            }

        } else {
            // If the extra is absent, mTid is null and showTopic does nothing, so no fragment is
            // added.
            mTid = mIntent.getStringExtra("tid");
            showTopic(mTid);
        }
    }

    protected void initViews() {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_post_detail, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so the share case reports the item as handled even when neither fragment
        // exists.
        boolean supResult = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mStartType == 1) {
                    Intent logoIntent = new Intent(PostDetailActivity.this, MainActivity.class);
                    startActivity(logoIntent);
                    finish();
                } else {
                    supResult = super.onOptionsItemSelected(item);
                }
                break;
            case R.id.action_post_share:
                // Sharing goes to the thread fragment when one was shown and otherwise to the web
                // fragment. parseIntent shows at most one of the two.
                if (mIPostDetailView != null) {
                    mIPostDetailView.sharePost();
                } else if (mBBSWebViewFragment != null && mBBSWebViewFragment instanceof IPostWebView) {
                    mBBSWebViewFragment.sharePost();
                }
                break;
            default:
                supResult = super.onOptionsItemSelected(item);
        }
        return supResult;
    }

    /**
     * When the thread fragment is hidden, it is shown again and the web fragment is hidden. When
     * it is visible, the activity finishes. With no thread fragment, nothing happens.
     */
    private void back2FragmentOrExit() {
        FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (mPostDetailFragment != null) {
    /*
     * 如果已经隐藏了，就显示PostFragment，并隐藏网页Fragment
     */
            if (mPostDetailFragment.isHidden()) {
                mFragmentTransaction.show(mPostDetailFragment);
                mFragmentTransaction.hide(mBBSWebViewFragment);
                mFragmentTransaction.commitAllowingStateLoss();
            } else {
                finish();
            }
        }

    }


    public void showTopic(String tid) {
        if (tid != null) {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Before it is added, the fragment gets the home-page recommend flag and a direct
            // reference to this activity. It is also kept as mIPostDetailView so the share item
            // can reach it.
            mPostDetailFragment = PostDetailFragment2.newInstance(tid);
            if (isFromHomePageRecommendPost) {
                mPostDetailFragment.setIsFromHomePageRecommendPost(true);
            } else {
                mPostDetailFragment.setIsFromHomePageRecommendPost(false);
            }
            mPostDetailFragment.mContext = this;

            if (mPostDetailFragment instanceof IPostDetailView) {
                mIPostDetailView = mPostDetailFragment;
            }
            mFragmentTransaction.replace(R.id.container, mPostDetailFragment);
            mFragmentTransaction.commit();
            registerKeyEvent(mPostDetailFragment);
        }
    }

    private void showLink(Uri uri) {
        if (uri != null) {
            FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
            mBBSWebViewFragment = BBSWebViewFragment.newInstance(uri);
            mFragmentTransaction.replace(R.id.container, mBBSWebViewFragment);
            mFragmentTransaction.commit();
            registerKeyEvent(mBBSWebViewFragment);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the key-event registration that showTopic made.
        if (mPostDetailFragment != null) {
            unregisterKeyEvent(mPostDetailFragment);
        }
        if (mOnClickTopBarListener != null) {
            mOnClickTopBarListener = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For this case the superclass handler is skipped: MainActivity is opened and this screen
        // is finished instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && mStartType == 1) {
            Intent logoIntent = new Intent(PostDetailActivity.this, MainActivity.class);
            startActivity(logoIntent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
