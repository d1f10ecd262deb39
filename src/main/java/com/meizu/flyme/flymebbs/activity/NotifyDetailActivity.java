/*
 * Detail screen for a notification: it inflates the same layout and title string as the
 * notifications list, adds no views of its own, and reports its visible time to Statistics between
 * onResume and onPause.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.Statistics;

public class NotifyDetailActivity extends BaseActivity {

    /**
     * Page name distinct from the list screen's, so the two pages are counted separately; start
     * and end must pass this same value.
     */
    private static final String TAG = "NotifyDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifies);
    }

    @Override
    protected void setupTopTitle(TextView mTopTitle) {
        super.setupTopTitle(mTopTitle);
        mTopTitle.setText(getResources().getString(R.string.my_news_notify));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }
}
