/*
 * A ViewPager that pages through seven EmojiFragment grids and sets its own height to match the
 * soft keyboard, storing that height in AppConfig so later calls can reuse it. Call init with a
 * FragmentManager before display: it builds the fragment and title lists, attaches the adapter,
 * then applies the stored height.
 */
package com.meizu.flyme.flymebbs.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.fragment.EmojiFragment;
import com.meizu.flyme.flymebbs.interfaces.OnInsertEmojiListener;
import com.meizu.flyme.flymebbs.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EmojiViewPager extends ViewPager{

    List<Fragment> mFragmentList = new ArrayList<Fragment>();
    List<String> mTitleList = new ArrayList<String>();

    public EmojiViewPager(Context context) {
        super(context);
    }

    public EmojiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 保持表情界面和输入法对齐
     */
    public void alignInputMehtod(int inputMehtodHeight) {
        int height;
        // A zero argument means no new keyboard height is known, so the stored height is used;
        // nothing changes if none is stored or it is already applied.
        if(inputMehtodHeight == 0){
            height =  AppConfig.getInputMethodHeight(getContext());
            if(height == 0 || height == getLayoutParams().height){
                return;
            }
        } else {
            // A known keyboard height is reduced by 40dp, e.g. 800px at density 2 gives 800 - 80 =
            // 720px, which is stored only when it differs.
            height = inputMehtodHeight - DensityUtil.dip2px(getContext(), 40);
            if(AppConfig.getInputMethodHeight(getContext()) != height){
                AppConfig.setInputMethodHeight(getContext(), height);
            }
            if(getLayoutParams().height == height){
                return;
            }
        }

        // The existing layout params are changed in place and requestLayout makes the new height
        // take effect; this needs the view to have layout params already.
        getLayoutParams().height = height;
        requestLayout();
    }

    public void init(FragmentManager fragmentManager, OnInsertEmojiListener emojiClickListener){
        // Each fragment gets a start index and a count of 28, so the seven pages cover indices 0
        // to 195.
        mFragmentList.add(EmojiFragment.newInstance(emojiClickListener, 0, 28));
        mFragmentList.add(EmojiFragment.newInstance(emojiClickListener, 28, 28));
        mFragmentList.add(EmojiFragment.newInstance(emojiClickListener, 56, 28));
        mFragmentList.add(EmojiFragment.newInstance(emojiClickListener, 84, 28));
        mFragmentList.add(EmojiFragment.newInstance(emojiClickListener, 112, 28));
        mFragmentList.add(EmojiFragment.newInstance(emojiClickListener, 140, 28));
        mFragmentList.add(EmojiFragment.newInstance(emojiClickListener, 168, 28));

        mTitleList.add("title " + 1 + " ");
        mTitleList.add("title " + 2 + " ");
        mTitleList.add("title " + 3 + " ");
        mTitleList.add("title " + 4 + " ");
        mTitleList.add("title " + 5 + " ");
        mTitleList.add("title " + 6 + " ");
        mTitleList.add("title " + 7 + " ");

        // ViewPager raises limits below 1 to its default of 1, so neighbouring pages still stay
        // loaded.
        setOffscreenPageLimit(0);
        setAdapter(new myPagerAdapter(fragmentManager, mFragmentList, mTitleList));

        // Passing 0 applies the stored keyboard height right after setup.
        alignInputMehtod(0);
    }

    class myPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;
        private List<String> titleList;

        public myPagerAdapter(FragmentManager fragmentManager,List<Fragment> fragmentList,List<String> titleList) {
            super(fragmentManager);
            // The adapter keeps the pager's own list objects, not copies.
            this.fragmentList = fragmentList;
            this.titleList = titleList;
        }

        @Override
        public Fragment getItem(int position) {
            if(fragmentList == null || fragmentList.size() == 0){
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions with no title get an empty string.
            return titleList.size()>position?titleList.get(position):"";
        }

        @Override
        public int getCount() {
            return fragmentList==null?0:fragmentList.size();
        }

    }

}
