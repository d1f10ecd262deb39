/*
 * Shows search results in two swipeable tabs, posts first and users second, under a search box
 * pre-filled from the launching intent's "keyword" extra. A new query from the top-bar button or
 * the keyboard's search action is trimmed and passed to resetAndSearch on both fragments. Both
 * fragments also receive the shared search button and edit text. Emptying the box, by deleting
 * text or tapping the clear icon, starts a fresh SearchRecommendActivity and finishes this one.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.meizu.common.widget.SearchEditText;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.TabsFragmentPagerAdapter;
import com.meizu.flyme.flymebbs.fragment.SearchPostResultFragment;
import com.meizu.flyme.flymebbs.fragment.SearchUserResultFragment;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.widget.BaseTopBarView;
import com.meizu.flyme.flymebbs.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseFragmentActivity{

    private static final String TAG = "SearchResultActivity";
    ViewPager mViewPager;
    PagerSlidingTabStrip mTabStrip;
    ImageView mVoiceIcon;
    ImageView mClearIcon;
    TextView mSearchTextButton;
    /**
     * Public, and also handed to both result fragments in onCreate.
     */
    public SearchEditText mSearchEditText;
    SearchPostResultFragment mPostFragment;
    SearchUserResultFragment mFriendFragment;
    TabsFragmentPagerAdapter mTabsAdapter;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mContext = this;
        // mContext must be set before initViews, because initViews fills the box from the intent
        // and the text watcher reads mContext when that happens.
        initViews();
        // ARGB 0xffffffff is opaque white behind the whole window.
        getWindow().getDecorView().setBackgroundColor(0xffffffff);
        mPostFragment = new SearchPostResultFragment();
        mFriendFragment = new SearchUserResultFragment();
        // Both fragments get the same button and edit text, so either can read or change the
        // toolbar state.
        mPostFragment.setmSearchToolbarVIew(mSearchTextButton, mSearchEditText);
        mFriendFragment.setmSearchToolbarVIew(mSearchTextButton,mSearchEditText);
        mPostFragment.setTitle(getString(R.string.search_post));
        mFriendFragment.setTitle(getString(R.string.search_user));
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(mPostFragment);
        fragments.add(mFriendFragment);
        // List order is tab order: index 0 is posts and index 1 is users, so setCurrentItem(0)
        // opens on the posts tab.
        mTabsAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager(),mTabStrip, mViewPager, fragments);
        mTabsAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        mSearchEditText = (SearchEditText) findViewById(R.id.mc_search_edit);
        mVoiceIcon = (ImageView) findViewById(R.id.mc_voice_icon);
        mClearIcon = (ImageView)findViewById(R.id.mc_search_icon_input_clear);
        mVoiceIcon.setVisibility(View.GONE);
        mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = TextUtils.isEmpty(s.toString());
                mClearIcon.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                int enableColor = mContext.getResources().getColor(R.color.white_30);
                int disableColor = mContext.getResources().getColor(R.color.white);
                mSearchTextButton.setTextColor(isEmpty?enableColor:disableColor);
                mSearchTextButton.setEnabled(!isEmpty);
                // An empty box cannot stay on this screen; deleting the last character sends the
                // user back to the recommend screen.
                if (isEmpty) {
                    returnToSearchRecommendActivity();
                }
            }
        });
        mSearchEditText.setHint(R.string.search_edit_text_hint);
        mSearchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        mSearchEditText.setOnEditorActionListener(onEditorActionListener);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabStrip.setIndicatorColorResource(R.color.white);
        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setTextColorResource(R.color.white);
        mTabStrip.setSelectedTextColor(getResources().getColor(R.color.white));
        // 14 sp and 3 dp become pixels; at density 3.0 and default font scale that is 42 px text
        // and a 9 px indicator.
        mTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // The indicator colour is set twice; this later white_50 call is the one in effect.
        mTabStrip.setIndicatorColorResource(R.color.white_50);
        mTabStrip.setUnderlineHeight(0);
        mTabStrip.setUnderlineColorResource(R.color.transparent);
        mTabStrip.setShouldExpand(true);
        mTabStrip.setAllCaps(false);
        // The launching intent must carry a "keyword" string extra, because trim() is called on it
        // directly; the text watcher already exists and reacts to this text.
        mSearchEditText.setText(getIntent().getStringExtra("keyword").trim());
        mSearchEditText.clearFocus();
        mClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToSearchRecommendActivity();
            }
        });
        // Hides the keyboard 200 ms after setup, after focus has been cleared above.
        hideInputMethod(200);
    }

    private void returnToSearchRecommendActivity() {
        // Starts a new recommend screen instead of going back, since the recommend screen finished
        // itself when it opened this one.
        Intent intent = new Intent(SearchResultActivity.this,SearchRecommendActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.mz_search_activity_open_enter_alpha,R.anim.mz_search_activity_open_exit_alpha);
    }

    @Override
    protected void setupTopBarView(BaseTopBarView topBarView) {
        topBarView.setLayout(R.layout.search_top_view);
        mSearchTextButton = (TextView)topBarView.findViewById(R.id.search_textview);
        mSearchTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSearchEditText != null) {
                    // Disabled on each click; the text watcher enables it again on the next edit
                    // that leaves text in the box.
                    mSearchTextButton.setEnabled(false);
                    String mSearchText = mSearchEditText.getText().toString().trim();
                    // Emptiness is checked after trim, so whitespace-only input is not sent to
                    // the fragments.
                    if (!TextUtils.isEmpty(mSearchText)) {
                        // Hides the keyboard right away, then runs the trimmed query in both tabs.
                        hideInputMethod(0);
                        mFriendFragment.resetAndSearch( mSearchText);
                        mPostFragment.resetAndSearch( mSearchText);
                    }
                }
            }
        });
    }

    @Override
    protected void setupTopLeftButton(ImageButton topLeftButton) {
        super.setupTopLeftButton(topLeftButton);
    }

    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            String mSearchText;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (mSearchEditText != null) {
                    mSearchText = mSearchEditText.getText().toString();
                    // The check runs before trim, so whitespace-only text passes, trims to "" and
                    // is searched; writing "" back then empties the box, and the watcher returns
                    // to the recommend screen.
                    if (!TextUtils.isEmpty(mSearchText)) {
                        hideInputMethod(0);
                        mSearchText = mSearchText.trim();
                        mFriendFragment.resetAndSearch( mSearchText);
                        mPostFragment.resetAndSearch( mSearchText);
                        // Writing back the trimmed text fires the watcher again, which keeps the
                        // button and clear icon in step.
                        mSearchEditText.setText(mSearchText);
                    }
                }
                handled = true;
            }
            return handled;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.mz_search_activity_close_enter_alpha,R.anim.mz_search_activity_close_exit_alpha);
    }

    InputMethodManager imm;

    private void hideInputMethod(final long needDelayedTime) {
        // The manager is looked up again on every call; any exception is swallowed, leaving the
        // keyboard as it is.
        imm = null;
        try {
            if (imm == null) {
                imm = (InputMethodManager) mSearchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Only when the input method is active does it post a task to the UI handler; a delay
            // of 0 runs it on a later pass of the message loop.
            if (imm.isActive()) {
                AsyncHandler.getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Focus is cleared before hiding, so the box does not keep its caret or
                        // pull the keyboard back up.
                        mSearchEditText.clearFocus();
                        imm.hideSoftInputFromWindow(mSearchEditText.getApplicationWindowToken(), 0);
                    }
                }, needDelayedTime);
            }
        } catch (Exception e) {
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
