/*
 * Shows a two-tab pager of reply lists: page 0 holds replies received and page 1 holds replies
 * sent, under a white-styled PagerSlidingTabStrip. initView styles the strip, builds both
 * fragments and hands them, with the strip and pager, to TabsFragmentPagerAdapter.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.TabsFragmentPagerAdapter;
import com.meizu.flyme.flymebbs.fragment.MyCorrelationFragment;
import com.meizu.flyme.flymebbs.fragment.MyReplyFragment;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyCorrelationActivity extends BaseFragmentActivity {
    private static final String TAG = "MyCorrelationActivity";
    protected PagerSlidingTabStrip mTabStrip; // 头部Tab栏
    protected ViewPager mViewPager;

    private MyCorrelationFragment mMyCorrelationfragment;
    private MyReplyFragment mMyReplyFragment;
    protected TabsFragmentPagerAdapter mTabsAdapter;

    /**
     * Read once in initView during onCreate, so setCurrentItem has to be called before that to
     * change the opening page.
     */
    private int mCurrentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_correlation);
        initView();
    }

    private void initView() {
        setTitle(R.string.my_news_correlative);
        setTopViewGroupBackground(R.drawable.flymebbs_mypost_banner_bg);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);

        mTabStrip.setIndicatorColorResource(R.color.white);

        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setTextColorResource(R.color.white);
        mTabStrip.setSelectedTextColor(getResources().getColor(R.color.white));
        // Converts 14sp and 3dp to pixels for the current display. For example, at a scale of 3.0
        // they become 42 and 9 pixels.
        mTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension( // 指示器高度
                TypedValue.COMPLEX_UNIT_DIP, 3, dm));
        // Replaces the white indicator color set earlier, so the indicator ends up white_50.
        mTabStrip.setIndicatorColorResource(R.color.white_50);
        mTabStrip.setUnderlineHeight(0);
        mTabStrip.setUnderlineColorResource(R.color.transparent);
        mTabStrip.setShouldExpand(true);
        mTabStrip.setAllCaps(false);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);

        mMyCorrelationfragment = new MyCorrelationFragment();
        mMyReplyFragment = new MyReplyFragment();
        mMyCorrelationfragment.setTitle(getResources().getString(R.string.my_received_reply));
        mMyReplyFragment.setTitle(getResources().getString(R.string.my_sent_reply));
        
        // Both fragments receive this activity directly as their mContext field.
        mMyReplyFragment.mContext = this;
        mMyCorrelationfragment.mContext = this;
        // List order sets the tab order: received replies first, sent replies second.
        List<Fragment> fragList = new ArrayList<Fragment>();
        fragList.add(mMyCorrelationfragment);
        fragList.add(mMyReplyFragment);
        mTabsAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager(), mTabStrip, mViewPager, fragList);

        mTabsAdapter.notifyDataSetChanged();

        mViewPager.setCurrentItem(mCurrentItem);
        // ViewPager treats limits below 1 as 1, so the other page is still kept in memory.
        mViewPager.setOffscreenPageLimit(0);
    }

    @Override
    protected void setupTopRightButton(ImageButton topRightButton) {
        topRightButton.setVisibility(View.GONE);
    }

    @Override
    protected void setupTopTitle(TextView title) {
        super.setupTopTitle(title);
        // The top bar shows my_topics_activity_title, set after the base class has set up the
        // view.
        title.setText(R.string.my_topics_activity_title);
    }

    /**
     * Returns -1 when the pager has not been created yet.
     */
    public int getCurrentItem() {
        return mViewPager != null ? mViewPager.getCurrentItem() : -1;
    }

    /**
     * Only stores the value; the pager does not move unless initView runs afterwards.
     */
    public void setCurrentItem(int currentItem) {
        this.mCurrentItem = currentItem;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart("MyCorrelationActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd("MyCorrelationActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMyReplyFragment = null;
        mMyCorrelationfragment = null;
    }

}
