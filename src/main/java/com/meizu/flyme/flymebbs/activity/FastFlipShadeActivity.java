/*
 * Overlay activity that closes with a result code telling the caller what happened:
 * CLICK_STATUS_BAR when the image is tapped or the move-home key is released, CLICK_EMPTY_VIEW for
 * a tap on the rest of the layout. Click listeners are attached only after a one-second delay, so
 * taps in that first second do nothing. Each exit path uses the fade animations.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.AsyncHandler;
import com.meizu.flyme.flymebbs.utils.StatusbarColorUtils;

public class FastFlipShadeActivity extends Activity implements View.OnClickListener{
    public static final int CLICK_EMPTY_VIEW = 0;
    public static final int CLICK_STATUS_BAR = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fast_flip_shade);
        // Because the listeners are attached after 1000 ms on the UI handler, early taps are not
        // handled.
        AsyncHandler.getUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.fast_flip_layout).setOnClickListener(FastFlipShadeActivity.this);
                findViewById(R.id.fast_flip_iv).setOnClickListener(FastFlipShadeActivity.this);

            }
        },1000);
        StatusbarColorUtils.setStatusBarDarkIcon(this, 0x80ffffff);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Releasing this key finishes with the same result as tapping the image; the event
            // still goes to super afterwards.
            case KeyEvent.KEYCODE_MOVE_HOME:
                setResult(CLICK_STATUS_BAR);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public void onClick(View v) {
        // The image and the surrounding layout share this listener; anything other than the image
        // counts as an empty-area tap.
        if(v.getId() == R.id.fast_flip_iv){
            setResult(CLICK_STATUS_BAR);
            finish();
        }else{
            setResult(CLICK_EMPTY_VIEW);
            finish();
        }

        // Called after finish so the fade replaces the default exit animation.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
