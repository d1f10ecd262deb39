/*
 * Serves a list of fragments as ViewPager pages and keeps a PagerSlidingTabStrip in step with
 * them. The constructor registers the adapter as both the pager's adapter and its page-change
 * listener, then links the strip, so the pager and strip must exist before construction. Every
 * page event is passed on to the strip. Scroll callbacks record the current page, and when the
 * scroll state changes, that page's BaseFragment checks whether it has reached the bottom. Page
 * count, content and titles all come from the fragment list, while addTab only records TabInfo
 * entries.
 */
package com.meizu.flyme.flymebbs.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import com.meizu.flyme.flymebbs.bean.TabInfo;
import com.meizu.flyme.flymebbs.fragment.BaseFragment;
import com.meizu.flyme.flymebbs.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class TabsFragmentPagerAdapter extends FragmentPagerAdapter implements
        ViewPager.OnPageChangeListener{

    private static final String TAG = "TabsFragmentPagerAdapter";
    private final Context mContext;
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private final PagerSlidingTabStrip mTabStrip;
    private final ViewPager mViewPager;
    private List<Fragment> mFragments;
    /**
     * Page index last reported by onPageScrolled, read in onPageScrollStateChanged; it is 0 until
     * the first scroll callback.
     */
    int position;

    /**
     * Returns an empty view of zero minimum size for any tag, as TabHost tab content.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context ctxt) {
            mContext=ctxt;
        }

        @Override
        public View createTabContent(String tag) {
            View v=new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return(v);
        }
    }


    public TabsFragmentPagerAdapter(FragmentManager fm, PagerSlidingTabStrip strip,
                            ViewPager pager, List<Fragment> fragments) {
        super(fm);
        mContext = pager.getContext();
        mTabStrip = strip;

        // The caller's list is kept by reference, so later changes to it show up after
        // notifyDataSetChanged.
        mFragments = fragments;
        mViewPager = pager;
        // 设置适配器
        mViewPager.setAdapter(this);
        // 设置监听器
        mViewPager.setOnPageChangeListener(this);
        // 这儿一定要调用，需要传入一个mViewPager给它连接起来
        mTabStrip.setViewPager(mViewPager, false);
    }

    public void addTab(String tag, String title, Class<?> clss, Bundle args) {
        TabInfo info = new TabInfo(tag, title, clss, args);
        mTabs.add(info);
    }

    @Override
    public void notifyDataSetChanged() {
        // The strip is refreshed too, so its tabs match the new page count.
        super.notifyDataSetChanged();
        mTabStrip.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    // 该函数返回值用作 标题内容
    @Override
    public CharSequence getPageTitle(int position) {
        // Each fragment must be a BaseFragment, or this cast throws ClassCastException.
        return ((BaseFragment) (mFragments.get(position))).getTitle();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mTabStrip.onPageScrollStateChanged(state);
        // Uses the page recorded by the last onPageScrolled call, not the state argument.
        BaseFragment baseFragment = (BaseFragment)getItem(position);
        if (baseFragment != null) {
            baseFragment.checkHasReachBottom();
        }
    }

    @Override
    public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
        mTabStrip.onPageScrolled(pagePosition, positionOffset, positionOffsetPixels);
        // While dragging, pagePosition is the leftmost visible page, so this can be the page
        // before the one being moved to.
        position = pagePosition;
    }

    @Override
    public void onPageSelected(int selectedPosition) {
        // Selection is only passed to the strip; position is not updated here.
        mTabStrip.onPageSelected(selectedPosition);
    }
}
