/*
 * Shows the signed-in author's portrait, nickname and account, and logs the user out when the
 * logout row is tapped. onCreate reads an Author from the launching Intent, binds the views in
 * initView and only then fills them in initData, because initData writes into the fields that
 * initView sets. Logout clears the session both on the server and locally, sends broadcasts so
 * other screens can react, wipes stored user data and closes the screen. onResume and onPause
 * record page start and end with Statistics, using TAG as the page name.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsAsyncDBTask;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.BrocastController;
import com.meizu.flyme.flymebbs.utils.Statistics;

public class MyDetailInfoActivity extends BaseActivity implements View.OnClickListener{

    private static String TAG = "MyDetailInfoActivity";
    private SimpleDraweeView userPortraitView;
    private TextView userNickNameTv;
    private TextView userAccountTv;
    private LinearLayout userLogoutLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydetail_info);

        // The Author is read before the views exist but is used only after initView. initData
        // calls its getters directly, so whoever starts this screen must put an Author under this
        // key.
        Author loginInfo = (Author) getIntent().getSerializableExtra("com.meizu.flyme.bbs.intent.ser");
        initView();
        initData(loginInfo);
    }

    @Override
    protected void setupTopTitle(TextView mTitle) {
        super.setupTopTitle(mTitle);
        mTitle.setText(getResources().getString(R.string.user_detail_info));
    }

    public void initView()
    {
        userPortraitView= (SimpleDraweeView) findViewById(R.id.circle_image);
        userNickNameTv = (TextView) findViewById(R.id.user_nickname_tv);
        userAccountTv=(TextView) findViewById(R.id.user_accountinfo_tv);
        userLogoutLl = (LinearLayout) findViewById(R.id.user_logout_ll);
        // The row is the only view wired to onClick, so the switch below handles just its id.
        userLogoutLl.setOnClickListener(this);
    }

    public void initData(Author loginInfo)
    {
        // The portrait is set only for a non-empty URL. Otherwise the view keeps what the layout
        // gives it.
        if(!TextUtils.isEmpty(loginInfo.getAuthorimgurl()))
        {
            // Any Throwable from parsing or loading the URI is swallowed. A bad image address then
            // still lets the nickname and account lines below be filled.
            try {
                userPortraitView.setImageURI(Uri.parse(loginInfo.getAuthorimgurl()));
            }
            catch (Throwable throwable) {
            }
        }
        userNickNameTv.setText(loginInfo.getAuthorname());
        userAccountTv.setText(loginInfo.getAuthoraccount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_logout_ll:
                // The server logout call needs a token, so it is skipped when none is stored. The
                // local clean-up that follows runs either way.
                if(AppConfig.getAccessToken(MyDetailInfoActivity.this)!=null)
                {
                    AccountUtil.logout(AppConfig.getAccessToken(MyDetailInfoActivity.this));
                }
                // The local session is cleared before the data-change broadcast, so the broadcast
                // goes out after this process has already dropped the user.
                AccountUtil.UserLogout(getApplicationContext());
                BrocastController.sendUserDataChangeBroadcast(MyDetailInfoActivity.this);
                AccountUtil.DeleteUserCoinAndGroup(getApplicationContext());
                AccountUtil.DeleteUserRegister(getApplicationContext());
                FlymebbsAsyncDBTask.clearUserData(this);
                // finish() only marks the activity to close. The broadcast and the statistics
                // event below still run within this click.
                finish();
                sendBroadcast(new Intent(" com.meizu.flyme.flymebbs.CANCEL_RED_DOT_RECEIVER"));
                Statistics.getInstance().onEvent("action_click_logout",TAG);
                break;
        }
    }

    @Override
    protected void setupTopRightButton(ImageButton mRightButton) {
        mRightButton.setVisibility(View.GONE);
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
