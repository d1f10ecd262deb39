/*
 * Settings screen with a no-image mode switch and an app version row that checks for updates. The
 * switch writes the persisted setting and the static AppConfig.wifiImageMode together, and logs
 * each change. Tapping the version row shows a network dialog when offline, or passes mHandler to
 * UpdateUtils for a manual check when online. In both cases the label reads "checking" for 3
 * seconds and then goes back to the version name. Any message 34 posted back to mHandler before
 * then shows the "latest" text.
 */
package com.meizu.flyme.flymebbs.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.common.widget.Switch;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UpdateUtils;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "SettingsActivity";
    Switch mSwitchView;
    RelativeLayout mAppVersionRl;
    TextView mAppversionTv;
    TextView mNonImageView;
    NetworkSettingDialog mNetworkSettingDialog;
    /**
     * mHandler is passed to UpdateUtils, so a message with this code posted there shows the
     * "latest version" text in the version label.
     */
    public static final int EVENT_SHOW_UPGRADE_NEWEST = 34;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case EVENT_SHOW_UPGRADE_NEWEST:
                    mAppversionTv.setText(getResources().getString(R.string.toast_latest));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initView();
    }

    @Override
    protected void setupTopTitle(TextView topTitle) {
        super.setupTopTitle(topTitle);
        topTitle.setText(getResources().getString(R.string.user_center_settings));
    }

    private void initView() {
        mNonImageView = (TextView) findViewById(R.id.non_image_mode_tv);
        mSwitchView = (Switch) findViewById(R.id.non_image_swtich);
        mAppVersionRl = (RelativeLayout) findViewById(R.id.checkversion_rl);
        mAppversionTv = (TextView) findViewById(R.id.appversion_detailinfo_tv);

        // Registered before setChecked runs in initView, so restoring a saved "on" state fires
        // this listener too, logging an event and rewriting the same value.
        mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map map = new HashMap();
                map.put("status", isChecked ? "on" : "off");
                Statistics.getInstance().onEvent("click_nopic_mode", TAG, map);
                // Writes the persisted setting and then the in-memory static field, so code
                // reading either one sees the new value.
                AppConfig.setWifiImageMode(SettingsActivity.this, isChecked);
                AppConfig.wifiImageMode = isChecked;
            }
        });

        mAppversionTv.setText(Utils.getAppVersionName(this));

        mAppVersionRl.setOnClickListener(this);

        mSwitchView.setChecked(AppConfig.wifiImageMode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkversion_rl:
                Utils.postClickInterval(mAppVersionRl, 3000);
                Statistics.getInstance().onEvent("action_click_checkversion", TAG);
                if (!NetWorkUtil.isNetworkConnected(this)) {
                    showNetworkSettingDialog();
                } else {
                    UpdateUtils.checkAndUpdateManual(mHandler, this, true);
                }

                // Set in both branches, so the "checking" text also appears while the offline
                // dialog is showing.
                mAppversionTv.setText(R.string.checking_update);
                // After 3000 ms the label reverts to the version name, replacing any "latest" text
                // that arrived earlier; once the activity is finishing it is left unchanged.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing())
                            mAppversionTv.setText(Utils.getAppVersionName(SettingsActivity.this));
                    }
                }, 3000);
                break;
        }
    }


    private void showNetworkSettingDialog() {
        // The dialog is created on first use and reused on every later tap.
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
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
