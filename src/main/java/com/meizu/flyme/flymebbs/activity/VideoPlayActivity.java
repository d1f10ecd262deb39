/*
 * Plays the video named by the launching Intent's data URI, either in a VideoView or in a WebView.
 * loadData picks the view: URIs ending in .wmv, .mov, .flv or .mp4 go to the VideoView, and any
 * other URI is opened as a page in a JavaScript-enabled WebView. On the web path, the chrome
 * client moves fullscreen custom views into a separate container and forces the orientation. A
 * sensor listener shares the mClick/mIsLand/mClickLand/mClickPort flags with clickFullScreenBtn,
 * so a forced orientation holds until the device is physically turned to match it. Network changes
 * pause or resume whichever view is visible, and downloads are handed to another activity before
 * this one finishes.
 */
package com.meizu.flyme.flymebbs.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.meizu.common.widget.EmptyView;
import com.meizu.common.widget.LoadingView;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.utils.LogUtils;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.gslb.util.NetworkUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoPlayActivity extends BaseFragmentActivity{
	private WebView			mWebView;
	private LoadingView  	mLoadingView;
	private VideoView 		mVideoView;
	private EmptyView 		mEmptyView;//加载失败
	private Uri			  	mUri;
	/**
	 * Set true as soon as loadData runs, not when a page finishes, and never reset; onResume uses
	 * it to retry only while loadData has never run.
	 */
	private boolean     	isLoadFlag = false;//表示上一次是否加载成功
	
    // 横竖屏标识
    private boolean mIsLand = false;

    // 控制是否响应传感器旋转屏幕
    private boolean mClick = false;

    // 在竖屏下控制是否可以跳转到横屏
    private boolean mClickLand = true;

    // 横屏下控制是否可以跳转到竖屏
    private boolean mClickPort = true;
    // 旋转开始时
    private int startRotation;

    // 是否启动自旋转
    private OrientationEventListener mOrientationListener;
    
    /**
     * Kept as a field so netWorkChange can call onHideCustomView directly on disconnect; it stays
     * null on the VideoView path.
     */
    private MyWebviewChromeClient mWebviewChromeClient;
    private NetworkSettingDialog mNetworkSettingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestTopView(false);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_play);
		initView();
        mUri = getIntent().getData();
		// With network, loadData sets isLoadFlag here, so the onResume that follows only resumes
		// the WebView; without network the flag stays false and onResume checks again.
		if (NetWorkUtil.isNetworkConnected(this)) {
			loadData();
		} else {
			mEmptyView.setVisibility(View.VISIBLE);
		}
	}
	
	protected void initView() {

		mWebView = (WebView)findViewById(R.id.play_webview);
        mVideoView = (VideoView)findViewById(R.id.play_videoview);
        mLoadingView = (LoadingView) findViewById(R.id.play_loadingview);
        mEmptyView = (EmptyView)getNoNetView();
        mEmptyView.setTitleColor(getResources().getColor(R.color.white_50));
	}
	
	protected void loadData() {
		LogUtils.d("loadData");
		isLoadFlag = true;
		mEmptyView.setVisibility(View.GONE);
		// A null URI loads nothing, yet the flag is already set and the empty view already hidden,
		// so onResume will not retry.
		if(mUri != null) {
			String path = mUri.toString();
			// The test is case-sensitive and runs on the whole URI string, so "a.mp4" goes to the
			// VideoView but "a.MP4" or "a.mp4?t=1" goes to the WebView.
			if(path.endsWith(".wmv") || path.endsWith(".mov") || path.endsWith(".flv") || path.endsWith(".mp4")) {
				setVideoViewConfig();
				loadVideoViewData(mUri);
			}else {
				setWebViewConfig();
				loadWebViewData(mUri);
			}
		}
	}
	
    /**
     * Replaces mOrientationListener with a new enabled listener each time it runs; onDestroy and
     * orientationHandler act on whichever instance the field holds.
     */
    private final void startListener( ) {
        mOrientationListener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
                // Angles 0–30, 150–210 and 330–359 count as portrait, 50–130 and 230–310 as
                // landscape; the gaps between them and the unknown reading of -1 change nothing.
                if ((orientation >= 0 && orientation <= 30) || orientation >= 330
                        || (orientation >= 150 && orientation <= 210)) {
                    // After clickFullScreenBtn(true) sets mIsLand true and mClickLand false,
                    // holding the device upright fails this test, so the forced landscape stays in
                    // place.
                    if (mClick) {
                        if (!mIsLand || mClickLand) {
                            mClickPort = true;
                            mClick = false;
                            mIsLand = false;
                        }
                    } else {
                        // Without a pending click, turning back to portrait from landscape returns
                        // orientation control to the sensor.
                        if (mIsLand) {
                        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                        	 mIsLand = false;
                        	 mClick = false;
                        	
                        }
                    }
                } else if ((orientation >= 230 && orientation <= 310)
                        || (orientation >= 50 && orientation <= 130)) {
                    if (mClick) {
                        if (mIsLand || mClickPort) {
                            mClickLand = true;
                            mClick = false;
                            mIsLand = true;
                        }
                    } else {
                        if (!mIsLand) {
                        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                             mIsLand = true;
                             mClick = false;
                        }
                    }
                }
            }
        };

        mOrientationListener.enable();
    }
    
    @SuppressWarnings("deprecation")
	protected void setWebViewConfig() {
    		// The loading view stays up until onProgressChanged reports 100.
    		mWebView.setVisibility(View.VISIBLE);
    		mLoadingView.setVisibility(View.VISIBLE);
    		mVideoView.setVisibility(View.GONE);
            mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            mWebView.setBackgroundColor(0);
            final WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            settings.setUseWideViewPort(true);
            startListener();

            // setLoadWithOverviewMode is only called on API level 7 and above; the call is routed
            // through an anonymous object.
            if (Build.VERSION.SDK_INT >= 7) {
                new Object() {
                    public void setLoadWithOverviewMode(boolean overview) {
                        settings.setLoadWithOverviewMode(overview);
                    }
                }.setLoadWithOverviewMode(true);
            }
            
            mWebView.setWebViewClient(new WebViewClient() {

                // Every navigation is loaded in this same WebView instead of going to an outside
                // browser.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    LogUtils.d("shouldOverrideUrlLoading Url:" + url);
                    view.loadUrl(url);
                    return true;
                }

                public void onReceivedError(WebView view, int errorCode, String description,
                        String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    mEmptyView.setTitle(getString(R.string.loading_error));
                    mEmptyView.setVisibility(View.VISIBLE);
                    LogUtils.d("onReceivedError errorCode:" + errorCode + " des:" + description
                            + " failingUrl:" + failingUrl);
                }
  
                public void onReceivedSslError(WebView webView, SslErrorHandler handler,
                        SslError sslerror) {
                    // Cancelling aborts the load of any page with a certificate error; the empty
                    // view is not shown for it.
                    handler.cancel();
                    LogUtils.d("onReceivedSslError " + sslerror);
                }

                public void onPageStarted(WebView webview, String s, Bitmap bitmap) {
                    super.onPageStarted(webview, s, bitmap);
                    LogUtils.d("onPageStarted url:" + s);
                }

                public void onPageFinished(WebView webview, String s) {
                    super.onPageFinished(webview, s);
                    LogUtils.d("onPageFinished url:" + s);
                }
            });

            mWebviewChromeClient = new MyWebviewChromeClient();
          
            mWebView.setWebChromeClient(mWebviewChromeClient);
            mWebView.setDownloadListener(new DownloadListener() {
                public void onDownloadStart(String url, String userAgent,
                        String contentDisposition, String mimetype, long contentLength) {
                	LogUtils.d("url="+url);
                	LogUtils.d("userAgent="+userAgent);
                	LogUtils.d("contentDisposition="+contentDisposition);
                	LogUtils.d("mimetype="+mimetype);
                	LogUtils.d("contentLength="+contentLength);
                    Uri uri = Uri.parse(url);
                    // Example: "video/mp4" with a null or "inline" disposition goes to the player,
                    // while "application/sdp" with "Attachment; filename=x" does not, because the
                    // first 10 characters match "attachment" without regard to case.
                    if (mimetype != null && 
                       (		mimetype.toLowerCase(Locale.getDefault()).startsWith("video/") || 
        					mimetype.toLowerCase(Locale.getDefault()).equals("application/sdp")) &&
        					(contentDisposition==null || !contentDisposition.regionMatches(true, 0, "attachment", 0, 10))){
                    	Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Targets one specific player activity by package and class; the extras
                        // below are read by that activity.
                        intent.setClassName("com.meizu.media.video", "com.meizu.media.video.player.ui.VideoWindowActivity");
                        intent.putExtra("playSource", 7);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
					    String title = mWebView.getTitle();
					    if(!TextUtils.isEmpty(title)){
					    	intent.putExtra("video_title", title);
					    }
					    Map<String, String> headers = new HashMap<String, String>(); 
					    headers.put("User-Agent", mWebView.getSettings().getUserAgentString());
					    intent.putExtra("http_headers", (HashMap<String, String>)headers);
					    try {
							startActivity(intent);
						} catch (ActivityNotFoundException  e) {
							// Without that player installed, the same URL is offered to any
							// activity that handles ACTION_VIEW.
							intent =new Intent(Intent.ACTION_VIEW);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setData(uri);
						    startActivity(intent);
						    LogUtils.e("com.meizu.media.video.player.ui.VideoWindowActivity ActivityNotFoundException");
						}
                    }else{
                    	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    	startActivity(intent);
                    }
                    // Runs on both branches, so any download attempt ends this activity.
                    finish();
                }
            });
    }
    
    protected void setVideoViewConfig() {
    		// Keeps the screen on only for the VideoView path; the WebView path leaves it unset.
    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    		mWebView.setVisibility(View.GONE);
    		mVideoView.setVisibility(View.VISIBLE);
    		mLoadingView.setVisibility(View.GONE);
    		// Each call attaches a new MediaController.
    		mVideoView.setMediaController(new MediaController(this));
    }
    
	/**
	 * 点击全屏后处理逻辑
	 */
	private void clickFullScreenBtn(boolean landscape) {
		// Tells the sensor listener that the orientation requested next was forced, so it waits
		// for the device to match before giving control back.
		mClick = true;
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mIsLand = true;
			// Blocks the listener's portrait branch from clearing the click until the device has
			// reached landscape.
			mClickLand = false;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mIsLand = false;
			mClickPort = false;
		}
	}
	
	class MyWebviewChromeClient extends WebChromeClient {
		CustomViewCallback customViewCallback;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The loading indicator is hidden only at exactly 100 and shown again for any lower
			// value, for example when a new navigation begins.
			if (newProgress == 100) {
				mLoadingView.setVisibility(View.GONE);
			} else {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onShowCustomView(View view,CustomViewCallback callback) {
			super.onShowCustomView(view, callback);
			LogUtils.d("onShowCustomView");
			// The callback is saved so onHideCustomView can tell the page that fullscreen has
			// ended.
			customViewCallback = callback; 
				if (mWebView != null) {
					mWebView.setVisibility(View.GONE);
				}
					FrameLayout videoFullscreen = (FrameLayout) findViewById(R.id.video_fullscreent);
					videoFullscreen.setVisibility(View.VISIBLE);
					// The container is cleared first so it holds only the current custom view.
					videoFullscreen.removeAllViews();
					videoFullscreen.addView(view);				
					// clickFullScreenBtn(true) requests landscape again and sets the flags that
					// stop the sensor listener from undoing it.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					clickFullScreenBtn(true);
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			LogUtils.d("onHideCustomView");
			// netWorkChange also calls this method on disconnect when no custom view may be
			// showing; the container is then just emptied and portrait is still forced.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
			}
			FrameLayout videoFullscreen = (FrameLayout) findViewById(R.id.video_fullscreent);
			videoFullscreen.removeAllViews();
			videoFullscreen.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if (mWebView != null) {
				mWebView.setVisibility(View.VISIBLE);
			}
			clickFullScreenBtn(false);
		}
	}

	protected void loadWebViewData(Uri mUri) {
		LogUtils.d("url:" + mUri.toString());
		// Loading progress and errors are then reported through the clients set in
		// setWebViewConfig.
		mWebView.loadUrl(mUri.toString());
	}
	
	protected void loadVideoViewData(Uri uri) {
		mVideoView.setVideoURI(uri);
		// Playback starts at once; the MediaController from setVideoViewConfig gives the user
		// control.
		mVideoView.start();
		mVideoView.requestFocus();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig){
	  	super.onConfigurationChanged(newConfig);
	  	LogUtils.d("onConfigurationChanged");
	  }

    @Override
    public void onDestroy(){
        super.onDestroy();
		if(mWebView != null){
			// Loading is stopped and data cleared before destroy(); the field is then nulled so
			// the null checks in onPause and onResume skip it.
			mWebView.stopLoading();
			mWebView.clearFormData();
			mWebView.clearCache(true);
			mWebView.clearHistory();
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
		}
		if(mVideoView != null) {
			mVideoView.pause();
			mVideoView = null;
		}
		if(mOrientationListener != null) {
			// Stops sensor callbacks so the listener no longer changes the requested orientation
			// after the activity is gone.
			mOrientationListener.disable();
		}
    }
	@Override
	public void onResume() {
		super.onResume();
		if (!isLoadFlag && NetWorkUtil.isNetworkConnected(this)) {// 如果上次没有加载成功，再次加载
			loadData();
		} else {
			 // Runs whenever a load has already been attempted or there is no network.
			 if(mWebView != null) mWebView.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mWebView != null) mWebView.onPause();
	}
	
	/**
	 * 网络状态改变
	 */
	@Override
	public void netWorkChange() {
	  	super.netWorkChange();
	  	
	  	LogUtils.d(" mWebView.isActivated() "+mWebView.isActivated());
	  	// The availability check and the Wi-Fi check come from two different utility classes.
	  	if(NetworkUtil.isNetworkAvailable(getApplication())) {
	  		
			if (NetWorkUtil.isWifiActive(getApplication())) {
				// Only one view is visible at a time after loadData, so on each path just the
				// active view is resumed or paused.
				if(mWebView.getVisibility() == View.VISIBLE){
					mWebView.onResume();
				}else if(mVideoView.getVisibility() == View.VISIBLE){
					mVideoView.resume();
				}
				LogUtils.d("wifi网络");
			} else {
				LogUtils.d("非wifi网络");
				if(mWebView.getVisibility() == View.VISIBLE){
					mWebView.onPause();
					LogUtils.d("FullScreenWebView onpause");
				}else if(mVideoView.getVisibility() == View.VISIBLE){
					mVideoView.pause();
					LogUtils.d("VideoView onpause");
				}
				// On a non-Wi-Fi connection, playback is paused and the user is shown a notice
				// instead of continuing.
				Utils.showNoticeDialog(VideoPlayActivity.this,
						getResources().getString(R.string.network_change_mobile));
				
			}
		}else {// 断网

			if(mWebviewChromeClient != null){
				// Leaves fullscreen video first so the page is back in its normal layout before it
				// is paused.
				mWebviewChromeClient.onHideCustomView();
				
			}
			if(mWebView.getVisibility() == View.VISIBLE){
				mWebView.onPause();
				LogUtils.d("webview onpause");
			}else if(mVideoView.getVisibility() == View.VISIBLE){
				mVideoView.pause();
				LogUtils.d("VideoView onpause");
			}
			LogUtils.d("断网 " + NetWorkUtil.isMoblieActive(getApplication()));
		}
	  }
	 
	  protected void showNetworkSettingDialog() {
			// Created once and reused for every later call.
			if (mNetworkSettingDialog == null) {
				mNetworkSettingDialog = new NetworkSettingDialog(this);
			}

			mNetworkSettingDialog.show();
	  }
	  
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		  boolean result;
		  if (keyCode == KeyEvent.KEYCODE_BACK  && event.getAction() == KeyEvent.ACTION_DOWN) {
			  // A blank document replaces the page before finish, so whatever the page was playing
			  // is unloaded.
			  mWebView.loadData("", "text/html; charset=UTF-8", null); 
			  VideoPlayActivity.this.finish();
			  result = true;
		  }else {
			  // Other keys, and the back key's ACTION_UP, fall through to the base class.
			  result =  super.onKeyDown(keyCode, event);
		  }
		  return result;
	  }
	  
		// 使屏幕随方向传感器转动角度
		Handler orientationHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Any message, whatever its contents, resets startRotation to -2 and re-enables
				// the listener held in mOrientationListener.
				startRotation = -2;
				mOrientationListener.enable();
			};
		};
}
