/*
 * Hosts a single tab that holds the user's photos. A MyPhotoFrament is created, titled and given
 * this activity as its context, then handed to a TabsFragmentPagerAdapter along with the tab strip
 * and pager. The adapter connects those views to the one-fragment list, and the pager is moved to
 * page 0.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.TabsFragmentPagerAdapter;
import com.meizu.flyme.flymebbs.fragment.MyPhotoFrament;
import com.meizu.flyme.flymebbs.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MyPhotosActivity extends BaseFragmentActivity {

    protected PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
    protected TabsFragmentPagerAdapter mTabsAdapter;
    private MyPhotoFrament mMyPhotoFrament;
    private final static  String TAG = "MyPhotosActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_photos);
        initView();
    }

    private void initView() {
        setTopViewGroupBackground(R.drawable.flymebbs_mypost_banner_bg);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);


        // The adapter takes a list of pages even though only one is added. More tabs would mean
        // adding more fragments here.
        List<Fragment> fragments = new ArrayList<>();
        mMyPhotoFrament = new MyPhotoFrament();
        mMyPhotoFrament.setTitle(getResources().getString(R.string.user_center_myphotograph));
        // The context is assigned to the fragment's field directly, before the adapter attaches
        // it, so it is set before the fragment runs.
        mMyPhotoFrament.mContext = this;
        fragments.add(mMyPhotoFrament);
        // The adapter is handed the strip, the pager and the pages together. notifyDataSetChanged
        // is then called so the strip shows the single title.
        mTabsAdapter = new TabsFragmentPagerAdapter(getSupportFragmentManager(), mTabStrip, mViewPager, fragments);
        mTabsAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(0);
    }

    @Override
    protected void setupTopRightButton(ImageButton mRightButton) {
        mRightButton.setVisibility(View.GONE);
    }
    @Override
    protected void setupTopTitle(TextView mTitle) {
        super.setupTopTitle(mTitle);
        mTitle.setText(R.string.user_center_myphotograph);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
