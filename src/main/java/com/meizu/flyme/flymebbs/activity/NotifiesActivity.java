/*
 * Shows the notifications screen. onCreate inflates the layout, hands the list view the activity's
 * adapter field and sends every row click to the notification detail screen. setupTopTitle sets
 * the notify title, and the onResume/onPause pair reports the page's visible time to Statistics.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.MyMessageAdapter;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.widget.RefreshListView;

public class NotifiesActivity extends BaseActivity {

    private static final String TAG = "NotifiesActivity";
    private RefreshListView mNotifiesLv;
    private MyMessageAdapter mNewsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifies);
        mNotifiesLv = (RefreshListView) findViewById(R.id.notify_lv);
        mNotifiesLv.setAdapter(mNewsAdapter);
        // The clicked position and id are not used, so every row opens the same detail screen
        // through UIController.
        mNotifiesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UIController.viewNotifyDetail(NotifiesActivity.this);
            }
        });
    }

    @Override
    protected void setupTopTitle(TextView mTopTitle) {
        super.setupTopTitle(mTopTitle);
        // The title is read from the string resource, so it follows the device language like the
        // other screens that use it.
        mTopTitle.setText(getResources().getString(R.string.my_news_notify));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same TAG, so both calls must keep
        // using the same name.
        Statistics.getInstance().onPageStart(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }
}
