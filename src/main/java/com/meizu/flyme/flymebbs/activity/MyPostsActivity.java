/*
 * Shows the user's posts by placing a MyPostsFragment in the container view, with a fixed title
 * and no right-hand button.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.fragment.MyPostsFragment;

public class MyPostsActivity extends BaseFragmentActivity {

    private MyPostsFragment mMyPostsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_posts);

        mMyPostsFragment = new MyPostsFragment();
        // The context field is set before the transaction is committed, so the fragment has it
        // when it attaches.
        mMyPostsFragment.mContext = this;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, mMyPostsFragment).commit();
    }

    @Override
    protected void setupTopRightButton(ImageButton mRightButton) {
        mRightButton.setVisibility(View.GONE);
    }

    @Override
    protected void setupTopTitle(TextView mTitle) {
        super.setupTopTitle(mTitle);
        mTitle.setText(R.string.my_topics_activity_title);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared after super.onDestroy so the activity no longer holds the
        // fragment.
        mMyPostsFragment = null;
    }


}
