/*
 * Splash screen that shows a launch image and, 1800 ms after each start, opens MainActivity unless
 * the jump has been cancelled. The presenter supplies the ad link, loads a locally stored image
 * and syncs a newer one, then reports back through showImage or showDefaultImage. JumpingRunnable
 * is posted in onStart and removed in onStop. Its flag is cleared when the user taps an image that
 * has a link or presses back.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.presenter.WelcomePresenter;
import com.meizu.flyme.flymebbs.presenter.WelcomePresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.view.IWelcomeView;

public class WelcomeActivity extends Activity implements IWelcomeView {


    public static final String TAG = "WelcomeActivity";
    /**
     * Sent as the "startType" extra when the splash image opens a post.
     */
    public static final int START_FROM_WELCOMEACTIVITY = 1;


    private WelcomePresenter mWelcomePresenter;
    private JumpingRunnable mJumpingRunnable;
    /**
     * Created on the main thread, so the delayed runnable also runs there.
     */
    private final Handler mHandler = new Handler();
    private String mLink_url;
    private String mImage_url;
    private ImageView containerImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AccountUtil.checkLoginButAuthorIdIsEmpty(this);
        // Color 0 is fully transparent.
        getWindow().getDecorView().setBackgroundColor(0);

        setContentView(R.layout.activity_welcome);
        mWelcomePresenter = new WelcomePresenterImpl(WelcomeActivity.this);

        initView();
        initData();
    }

    public void initView() {
        containerImageView = (ImageView) findViewById(R.id.container_imageview);
    }

    public void initData() {
        if(mWelcomePresenter != null) {
            mLink_url = mWelcomePresenter.getAdvertisementLinkUrl();
            mWelcomePresenter.loadLocalImage();
            mWelcomePresenter.syncImage();
        }
        // Created in onCreate; onStart, which runs afterwards, is the first place it is posted.
        mJumpingRunnable = new JumpingRunnable();
    }

    public void onImageClick(View view) {
        Statistics.getInstance().onEvent("action_click_LaunchScreen", "WelcomeActivity");
        // Without a link, a tap is only counted. With one, the pending jump is disabled first, so
        // MainActivity is not launched on top of the post.
        if (!TextUtils.isEmpty(mLink_url)) {
            mJumpingRunnable.setShouldShowMainPage(false);
            Intent intent = new Intent(WelcomeActivity.this, PostDetailActivity.class);
            //跳转到post detail
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(mLink_url));
            intent.putExtra("startType", START_FROM_WELCOMEACTIVITY);
            startActivity(intent);
            finish();

        }
    }

    @Override
    public void showImage(Bitmap bitmap) {
        if(containerImageView != null) {
            containerImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void showDefaultImage() {
        containerImageView.setImageResource(R.drawable.img_welcome_default);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mJumpingRunnable != null) mJumpingRunnable.setShouldShowMainPage(false);
            // The task is sent to the background instead of finishing. onStart re-enables and
            // reschedules the jump when the user comes back.
            moveTaskToBack(true);
            result = false;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(mJumpingRunnable != null) {
            // Each start re-arms the flag and restarts the full 1800 ms wait; removing any earlier
            // post first keeps only one jump pending.
            mJumpingRunnable.setShouldShowMainPage(true);
            mHandler.removeCallbacks(mJumpingRunnable);
            mHandler.postDelayed(mJumpingRunnable,1800);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mJumpingRunnable != null) {
            // Stops a pending jump from firing while the screen is not visible.
            mHandler.removeCallbacks(mJumpingRunnable);
        }
    }

    class JumpingRunnable implements Runnable {

        /**
         * Checked when run fires. Taps and back clear it, and onStart sets it again.
         */
        private boolean shouldShowMainPage = true;

        public void setShouldShowMainPage(boolean shouldShowMainPage) {
            this.shouldShowMainPage = shouldShowMainPage;
        }

        @Override
        public void run() {

            if(shouldShowMainPage) {
                Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
                WelcomeActivity.this.startActivity(intent);
                WelcomeActivity.this.finish();
            }
        }

    }

}
