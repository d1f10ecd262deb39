/*
 * Screen that shows a ForumFragment inside the activity_post layout and adds nothing else of its
 * own.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.fragment.ForumFragment;

public class ForumActivity extends BaseActionBarActivity{

    ForumFragment mForumFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post);
        initView();
    }

    /**
     * Each call builds a new fragment and replaces whatever is in R.id.container. commit is
     * asynchronous, so the fragment attaches after this returns, not straight away.
     */
    protected void initView(){
        mForumFragment = new ForumFragment();
        // begin a transaction, replace the container with the fragment and commit
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, mForumFragment);
        transaction.commit();
    }


}
