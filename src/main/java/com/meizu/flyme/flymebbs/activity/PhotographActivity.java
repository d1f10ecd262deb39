/*
 * Hosts the photograph section: a ViewPager with a chosen tab and a latest tab, and a floating
 * button that opens the system image picker once the user is online and logged in. Picked images
 * come back through onActivityResult as file paths for UIController.createAlbum. The album
 * screen's result is built into a PhotoGraph and passed to the latest tab. When launched with the
 * campaign executor action, parseTaskInfo keeps a task in compaignTask or commentCompaignTask,
 * which later goes to the application's task manager after an album result or on the comment
 * broadcast received by the receiver registered in onCreate and unregistered in onDestroy.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.TabsFragmentPagerAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.fragment.PhotoGraphLatestFragment;
import com.meizu.flyme.flymebbs.fragment.PhotographChosenFragment;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.receiver.NetworkStatusManager;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.PagerSlidingTabStrip;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotographActivity extends BaseFragmentActivity implements View.OnClickListener {
    private static final String TAG = "PhotographActivity";
    public static final String PHOTOGRAPH_PHOTO_LIST = "photograph_list";

    /**
     * Intent action that makes parseTaskInfo read a task from the launching intent; with any other
     * action both task fields stay null.
     */
    public static final String ACTION_ACTIVITY_COMPAIGN_EXECUTOR = "sdk.meizu.compaign.EXECUTOR";

    /**
     * Request codes told apart in onActivityResult; only BYALBUM and FROM_NEWALBUM are handled
     * there, so a result under BYCAMERA falls through with no effect.
     */
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    public static final int REQUEST_CODE_GETIMAGE_BYALBUM = 2;
    public static final int REQUEST_CODE_GETPHOTO_FROM_NEWALBUM = 3;  //「创建相册」
    /**
     * Tab index read by initView when the pager is built; 0 is the chosen tab and 1 the latest
     * tab, following the order the fragments are added.
     */
    private int mCurrentItem = 0;

    protected PagerSlidingTabStrip mTabStrip;
    protected ViewPager mViewPager;
    protected TabsFragmentPagerAdapter mTabsAdapter;

    private FloatingActionButton mCreatePhotoGraphButton;
    private PhotoGraphLatestFragment mPhotoGraphLatestFragment;
    private PhotographChosenFragment mPhotographChosenFragment;
    private NetworkSettingDialog mNetworkSettingDialog;
    /**
     * Held from parseTaskInfo until an album result arrives, then cleared so the task manager is
     * called once for it.
     */
    private meizu.sdk.compaign.a compaignTask;//创建相册任务
    /**
     * Kept for the activity's lifetime and never cleared, so each matching broadcast uses it
     * again.
     */
    private meizu.sdk.compaign.a commentCompaignTask;//创建评论任务

    private CommentBroadCastReceiver commentBroadCastReceiver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph);
        initView();
        // Warns only when the Wi-Fi-only image setting is on while the device is on mobile data;
        // on Wi-Fi, or with the setting off, no dialog appears.
        if(AppConfig.wifiImageMode && NetworkStatusManager.getInstance().isMobileNetwork()){
            showNoImageModeNoticeDialog();
        }
        // Only the launching intent is parsed for a task, after the views exist so showNoNetDialog
        // can be shown.
        parseTaskInfo(getIntent());
        // Paired with the unregister call in onDestroy; the receiver must be registered before a
        // comment broadcast can use commentCompaignTask.
        registerCommentBroadCastReceiver();
    }

    private void showNoImageModeNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        builder.setTitle(R.string.photograph_no_image_mode_dialog_title);
        builder.setMessage(R.string.photograph_no_image_mode_dialog_message);
        builder.setPositiveButton(R.string.no_image_mode_notice_shut, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Turns the setting off both through AppConfig.setWifiImageMode and in the static
                // field that onCreate checks.
                AppConfig.setWifiImageMode(PhotographActivity.this, false);
                AppConfig.wifiImageMode = false;
            }
        });

        builder.setNegativeButton(R.string.mc_cancel_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Button colors are set after show() because an AlertDialog's buttons are not available
        // through getButton before the dialog is shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.current_maintext_color));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.new_topic_exit_positive));
    }

    private void initView() {
        setTitle(R.string.photograph_title);
        setTopViewGroupBackground(R.drawable.flymebbs_mypost_banner_bg);
        DisplayMetrics displayMetrics = this.getResources()
                .getDisplayMetrics();
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabstrip);
        mCreatePhotoGraphButton = (FloatingActionButton) findViewById(R.id.create_photograph_btn);
        mCreatePhotoGraphButton.setOnClickListener(this);
        mTabStrip.setIndicatorColorResource(R.color.white);
        mTabStrip.setDividerColorResource(R.color.transparent);
        mTabStrip.setTextColorResource(R.color.white);
        mTabStrip.setSelectedTextColor(getResources().getColor(R.color.white));
        // The 14sp text size and 3dp indicator height are converted to pixels with the screen
        // metrics; at density 3.0 and default font scale, 14sp becomes 42px and 3dp becomes 9px.
        mTabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, displayMetrics));
        mTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 3, displayMetrics));
        // Replaces the white indicator color set above, since the last call wins.
        mTabStrip.setIndicatorColorResource(R.color.white_50);
        mTabStrip.setUnderlineHeight(0);
        mTabStrip.setUnderlineColorResource(R.color.transparent);
        mTabStrip.setShouldExpand(true);
        mTabStrip.setAllCaps(false);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mPhotographChosenFragment = new PhotographChosenFragment();
        mPhotoGraphLatestFragment = new PhotoGraphLatestFragment();
        mPhotographChosenFragment
                .setTitle(getResources().getString(R.string.photograph_chosen));//设置标题
        mPhotoGraphLatestFragment
                .setTitle(getResources().getString(R.string.photograph_latest));
        // List order fixes tab positions, chosen at 0 and latest at 1, which onPageSelected relies
        // on.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(mPhotographChosenFragment);
        fragments.add(mPhotoGraphLatestFragment);
        mTabsAdapter = new TabsFragmentPagerAdapter(
                getSupportFragmentManager(), mTabStrip, mViewPager, fragments);
        mTabsAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(mCurrentItem);
        // Latest data is requested whenever tab 1 is selected, not when the pager is built;
        // selecting it again calls initLatestPhotoGraphData again.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 1) {
                    if(mPhotoGraphLatestFragment != null) {
                        mPhotoGraphLatestFragment.initLatestPhotoGraphData();
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    @Override
    protected void setupTopRightButton(ImageButton topRightButton) {
        // This screen offers no top-right action, so the base class's button is hidden.
        topRightButton.setVisibility(View.GONE);
    }

    @Override
    protected void setupTopTitle(TextView topTitle) {
        super.setupTopTitle(topTitle);
        // Replaces the title applied by the base setup.
        topTitle.setText(R.string.my_topics_activity_title);
    }


    /**
     * Contract for handing a newly created PhotoGraph to a listener.
     */
    public interface OnCreateNewData{
        public void onCreateNewData(PhotoGraph photograph);
    }

    /**
     * Returns the pager's live page, or -1 before initView has created the pager.
     */
    public int getCurrentItem () {
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        } else {
            return -1;
        }
    }

    /**
     * Only stores the index; the pager sees it when initView next calls setCurrentItem.
     */
    public void setCurrentItem(int position){
        mCurrentItem = position;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in onPause under the same name, so each visible period
        // forms one start/end pair.
        Statistics.getInstance().onPageStart("PhotographActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd("PhotographActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the fragment references are dropped after it.
        unregisterCommentBroadCastReceiver();
        mPhotoGraphLatestFragment = null;
        mPhotographChosenFragment = null;
        overridePendingTransition(R.anim.mz_edit_new_close_enter,
                R.anim.mz_edit_new_close_exit);
    }

    @Override
    public void onClick(View view) {
        // No network shows the settings dialog; online but logged out starts login and opens the
        // picker on success; already logged in opens the picker at once.
        if(view.getId() == R.id.create_photograph_btn) {
            Statistics.getInstance().onEvent("click_newphotos", "PhotographActivity");
            if (NetWorkUtil.isNetworkConnected(this)) {
                if (!AccountUtil.CheckUserLoginOrNot(PhotographActivity.this)) {
                    AccountUtil.login(PhotographActivity.this, new onLoginListener() {
                        @Override
                        public void onGetCodeSuccessed() {

                        }

                        @Override
                        public void onLoginSuccessed(Author author) {

                            insertPic();
                            // Same 2000 value as the logged-in branch, so both paths treat the
                            // button alike after opening the picker.
                            Utils.postClickInterval(mCreatePhotoGraphButton, 2000);
                        }

                        @Override
                        public void onLoginFailed(String errorStr) {
                            // A null, empty or "cancel" error shows nothing, so backing out of
                            // login brings no failure notice.
                            if (!TextUtils.isEmpty(errorStr) && !errorStr.equals("cancel")) {
                                Utils.showNoticeDialog(PhotographActivity.this, getResources().getString(R.string.login_fail));
                            }
                        }
                    });
                } else {
                    insertPic();
                    Utils.postClickInterval(mCreatePhotoGraphButton, 2000);
                }
            } else {
                showNoNetDialog();
            }
        } else {
            Utils.postClickInterval(mCreatePhotoGraphButton, 2000);
            showNoNetDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled picker, is ignored.
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE_GETIMAGE_BYALBUM) {
                // The network is checked again since it may have dropped while the picker was
                // open; offline, the album flow does not start.
                if (!NetWorkUtil.isNetworkConnected(this)) {
                    showNoNetDialog();
                    return;
                }
                ArrayList<String> paths = new ArrayList<String>();
                ArrayList<Uri> uris = new ArrayList<Uri>();
                // Multi-select pickers return a "fileList" extra of Uris; otherwise the single Uri
                // from getData is used, so one tapped image gives a list of one.
                ArrayList<Uri> ulist = data.getParcelableArrayListExtra("fileList");
                if (ulist != null) {
                    uris.addAll(ulist);
                } else {
                    uris.add(data.getData());
                }
                for (Uri uri : uris) {
                    // A path can be null when the provider's cursor has no DATA value; such
                    // entries are skipped below.
                    paths.add(getImagePath(uri, this));
                }
                ArrayList<String> cropPaths = new ArrayList<String>();
                for (int i = 0; i < paths.size(); i++) {
                    String path = paths.get(i);
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    // Only paths that exist on disk are passed on, so the album can start with
                    // fewer images than were picked, or with none.
                    if (file.exists()) {
                        cropPaths.add(path);
                    }
                }
                UIController.createAlbum(this, cropPaths);
            } else if (requestCode == REQUEST_CODE_GETPHOTO_FROM_NEWALBUM) {
                if (!NetWorkUtil.isNetworkConnected(this)) {
                    showNoNetDialog();
                    return;
                }
                PhotoGraph photograph = new PhotoGraph();
                try {
                    // The album screen returns a JSON array string in "photos"; only its first
                    // element supplies width, height and image address. A missing or malformed
                    // string throws into the catch, leaving the address unset.
                    JSONArray jsonArray = new JSONArray(data.getStringExtra("photos"));
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject jsonObj = jsonArray.optJSONObject(0);
                        photograph.setWidth(jsonObj.optInt("width"));
                        photograph.setHeight(jsonObj.optInt("height"));
                        photograph.setImgUrl("http://image.res.example/get/flymebbs/bbs_app/"
                                + jsonObj.optString("image_url"));
                    }
                } catch (Exception e) {

                }
                // The new entry starts unliked with a like count of zero.
                photograph.setAlbumId(data.getStringExtra("albumId"));
                photograph.setIsLike(0);
                photograph.setLikeCount(0L);
                // Only an entry with an image address reaches the latest tab; an empty "photos"
                // array leaves the address null and skips the call.
                if (photograph != null && photograph.getImgUrl() != null){
                    mPhotoGraphLatestFragment.onCreateNewData(photograph);
                }
                // The album task is used once: the field is cleared after the manager call so a
                // later album result does not repeat it.
                if(compaignTask != null) {
                    FlymebbsApplication.getCompaignTaskManager().a(compaignTask.a(), compaignTask.b(), null);
                    compaignTask = null;
                }
            }
        }
    }

    private void insertPic() {

        try {
            // Below API 19 the picker is reached through ACTION_GET_CONTENT, from 19 on through
            // ACTION_PICK on MediaStore external images; both ask for multi-select and return
            // under REQUEST_CODE_GETIMAGE_BYALBUM.
            if (Build.VERSION.SDK_INT < 19) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra("no-rotate", true);
                intent.setType("image/*");
                intent.putExtra("gallery-multi-select", true);
                startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYALBUM);
            } else {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                intent.putExtra("gallery-multi-select", true);
                startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYALBUM);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    // 网络出错，弹出重设网络页面对话框
    private void showNoNetDialog() {
        // Created on first need and reused for every later network error.
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
    }

    /**
     * Reads the DATA column of the first row, or null when it has none. Without a cursor, the
     * Uri's own string is returned in place of a path.
     */
    public static String getImagePath(Uri uri, Activity activity) {
        String selectedImagePath;

        String[] filePathColumn = { MediaStore.Images.Media.DATA };
        // Queries only the DATA column for the picked Uri.
        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                // getColumnIndex returns -1 when the provider does not expose DATA, and
                // moveToFirst fails on an empty cursor; both give null.
                selectedImagePath = (columnIndex >= 0 && cursor.moveToFirst()) ? cursor.getString(columnIndex) : null;
            } finally {
                // Closed in finally so the cursor is released even if reading throws.
                cursor.close();
            }
        } else {
            selectedImagePath = uri.toString();
        }

        return selectedImagePath;
    }

    private void parseTaskInfo(Intent paramIntent) {
        // Needs both an intent with extras and the campaign executor action; otherwise no task is
        // stored.
        if (paramIntent != null && paramIntent.getExtras() != null) {
            if (paramIntent.getAction() != null
                    && paramIntent.getAction().equals(
                    ACTION_ACTIVITY_COMPAIGN_EXECUTOR)) {

                // Offline, the task is dropped after the network dialog is shown and is not picked
                // up again later.
                if (!NetWorkUtil
                        .isNetworkConnected(this)) {
                    showNoNetDialog();
                } else if (paramIntent != null) {
                    final meizu.sdk.compaign.a taskInfo = new meizu.sdk.compaign.a(
                            paramIntent);

                    // The type string decides where the task goes: "newalbumSuccessed" to
                    // compaignTask, "mpCommentSuccessed" to commentCompaignTask; any other type is
                    // discarded.
                    final String taskType = taskInfo.c();
                    //登陆验证
                    if (!AccountUtil.CheckUserLoginOrNot(PhotographActivity.this)) {
                        // When logged out, the task is stored only after login succeeds; a failed
                        // or cancelled login leaves both fields unchanged.
                        AccountUtil.login(PhotographActivity.this, new onLoginListener() {
                            @Override
                            public void onGetCodeSuccessed() {

                            }

                            @Override
                            public void onLoginSuccessed(Author author) {
                                if (taskType.equals("newalbumSuccessed")) {
                                    compaignTask = taskInfo;
                                }
                                if (taskType.equals("mpCommentSuccessed")) {
                                    commentCompaignTask = taskInfo;
                                }
                            }

                            @Override
                            public void onLoginFailed(String errorStr) {
                                if (!TextUtils.isEmpty(errorStr) && !errorStr.equals("cancel")) {
                                    Utils.showNoticeDialog(PhotographActivity.this, getResources().getString(R.string.login_fail));
                                }
                            }
                        });
                    } else {
                        if (taskType.equals("newalbumSuccessed")) {
                            compaignTask = taskInfo;
                        }
                        if (taskType.equals("mpCommentSuccessed")) {
                            commentCompaignTask = taskInfo;
                        }
                    }
                }
            }
        }
    }

    private void registerCommentBroadCastReceiver() {
        commentBroadCastReceiver = new CommentBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter action must match the string checked in onReceive character for character,
        // leading space included, or the receiver never fires.
        intentFilter.addAction(" com.meizu.flyme.flymebbs.PHOTOGRAPHCOMMENT_SUCCESSED_RECEIVER");
        registerReceiver(commentBroadCastReceiver, intentFilter);
    }

    private void unregisterCommentBroadCastReceiver() {
        // Called from onDestroy; onCreate set the field, so it is present by then.
        unregisterReceiver(commentBroadCastReceiver);
    }

    /**
     * Inner (non-static) class so it can read commentCompaignTask from the activity.
     */
    class CommentBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            // Does nothing until a comment task has been stored; after that, every matching
            // broadcast calls the manager with the same task.
            if(paramIntent.getAction().equals(" com.meizu.flyme.flymebbs.PHOTOGRAPHCOMMENT_SUCCESSED_RECEIVER") && commentCompaignTask != null){
                FlymebbsApplication.getCompaignTaskManager().a(commentCompaignTask.a(), commentCompaignTask.b(), null);
            }
        }

    }

}
