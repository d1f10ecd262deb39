/*
 * Base activity that, once its content is set, keeps the optional loading, empty and no-network
 * views found in that layout, and watches connectivity broadcasts so subclasses can react when the
 * network comes back. Both setContentView overloads end in the View version, which looks up the
 * views, records the current connection state, registers the receiver and then hands the view to
 * the superclass. Subclasses override refreshData and netWorkConnected. onDestroy unregisters the
 * receiver and tolerates it never having been registered.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.EmptyView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;

public class BaseAppCompatActivity extends AppCompatActivity{

    /**
     * The receiver is registered for this broadcast action only.
     */
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public RelativeLayout mLoadingView;
    public EmptyView mNoNetView;
    public TextView mEmptyView;
    public EmptyView mEmptyCustomView;
    /**
     * Set in setContentView before the receiver is registered, so the first broadcast compares
     * against the real state rather than this default.
     */
    public boolean isConnected = false;

    /**
     * isConnected tracks the last known state, so this fires netWorkConnected only when the
     * network goes from disconnected to connected.
     */
    public BroadcastReceiver mNetWorkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetWorkUtil.isNetworkConnected(context);
            boolean wasConnected = isConnected;
            isConnected = connected;
            if (connected && wasConnected != connected) {
                netWorkConnected();
            }
        }
    };

    /**
     * Replaces the click listener from setContentView. While offline, a click opens system
     * settings; once online it calls refreshData. mNoNetView is not null-checked here, so call
     * this only after setContentView has found that view.
     */
    public void switchToNetWorkExceptionView(){
        mNoNetView.setImageResource(R.drawable.mz_ic_empty_view_refresh);
        mNoNetView.setTitle(getString(R.string.network_exception));
        mNoNetView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!NetWorkUtil.isNetworkConnected(BaseAppCompatActivity.this)){
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }else{
                    refreshData();
                }
            }
        });
    }

    /**
     * Empty hook; subclasses override it to reload their content when the no-network view is
     * tapped while online.
     */
    public void refreshData(){

    }

    @Override
    public void setContentView(View view) {
        // Lookups run on the passed view before it is attached, and each one is null when the
        // layout lacks that id; only mNoNetView is checked below.
        mNoNetView = (EmptyView)view.findViewById(R.id.listview_no_internet_layout_textview);
        mEmptyView= (TextView)view.findViewById(R.id.listview_empty_layout_textview);
        mLoadingView = (RelativeLayout) view.findViewById(R.id.listview_loading_layout);
        mEmptyCustomView = (EmptyView)view.findViewById(R.id.listview_empty_layout_customview);
        if(mNoNetView != null){
            // Default behaviour: every tap opens settings, whatever the network state, until
            // switchToNetWorkExceptionView swaps the listener.
            mNoNetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                }
            });
        }
        isConnected = NetWorkUtil.isNetworkConnected(this);
        registerNetWorkReceiver();
        super.setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }


    public void registerNetWorkReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
        registerReceiver(mNetWorkStatusReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNetWorkStatusReceiver != null) {
            try {
                unregisterReceiver(mNetWorkStatusReceiver);
            } catch (IllegalArgumentException e) {
                // unregisterReceiver throws this when the receiver was never registered, for
                // example when setContentView was never called, so only that message is swallowed.
                if (e.getMessage().contains("Receiver not registered")) {
                    // Ignore this exception. This is exactly what is desired
                } else {
                    // unexpected, re-throw
                    throw e;
                }
            }
        }
    }

    /**
     * Empty hook, called from the receiver on an offline-to-online change.
     */
    public void netWorkConnected() {

    }
}
