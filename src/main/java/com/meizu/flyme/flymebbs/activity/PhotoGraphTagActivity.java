/*
 * Shows the photo albums of one tag in a staggered grid under a collapsing header, and lets a
 * signed-in user start a new album from gallery images. The tag id, name and image url arrive as
 * intent extras. onResume, pull-down refresh and refreshData ask PhotoGraphLatestPresenterImpl for
 * the tag's albums, and pull-up asks for the page after the last loaded album id. The presenter
 * answers through the IPhotoGraphLatestView callbacks, which fill or extend
 * PhotoGraphLatestAdapter and switch the list among data, empty and no-network views, while scroll
 * callbacks drive doAnimation to move and fade the header.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.meizu.common.widget.PullRefreshLayout;
import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.PhotoGraphLatestAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.core.ApiClient;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.PhotoGraphLatestPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.StatusbarColorUtils;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.IPhotoGraphLatestView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.RefreshObservableRecyclerView;
import com.meizu.flyme.flymebbs.widget.observableView.ObservableScrollViewCallbacks;
import com.meizu.flyme.flymebbs.widget.observableView.ScrollState;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贴吧相册模块的二级页面（某个贴吧的相册） 某个热门话题下的热门相册）
 */

public class PhotoGraphTagActivity extends BaseActionBarActivity implements
        View.OnClickListener,
        IPhotoGraphLatestView,
        RefreshObservableRecyclerView.OnLoadMoreListener,
        ObservableScrollViewCallbacks,
        MzRecyclerView.OnItemClickListener {
    private static final String TAG = "PhotoGraphTagActivity";
    /**
     * Intent extra keys read in onCreate; a missing tag id becomes 0 and a missing name or url
     * becomes null.
     */
    public static final String PHOTOGRAPH_TAG_ID = "photograph_tag_id";
    public static final String PHOTOGRAPH_TAG_NAME = "photograph_tag_name";
    public static final String PHOTOGRAPH_TAG_URL = "photograph_tag_url";
    public static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    /**
     * Request code of the gallery picker opened by insertPic; onActivityResult turns its result
     * into file paths for UIController.createAlbum.
     */
    public static final int REQUEST_CODE_GETIMAGE_BYALBUM = 2;
    /**
     * A result with this code carries the new album's photo JSON and album id, which
     * onActivityResult turns into one card added to the adapter.
     */
    public static final int REQUEST_CODE_GETPHOTO_FROM_NEWALBUM = 3;


    private RefreshObservableRecyclerView mPhotoListView;
    private List<PhotoGraph> mPhotoGraphList;
    private Context mContext;
    private FloatingActionButton mCreatePhotoGraphButton;
    private ImageView mBackKey;
    private View headerView;
    private SimpleDraweeView mTagBackGround;
    private TextView mTagTitle, mTagContent;
    private PhotoGraphLatestPresenterImpl mPhotoGrapPresenter;
    private PhotoGraphLatestAdapter mAdapter;
    private PhotoGraph mNewPhotoGraph = new PhotoGraph();
    /**
     * Header background url: a value from the intent takes precedence, otherwise setPhotoGraphData
     * fills it from the first response that supplies one.
     */
    private String mImgUrl;
    private int mTabId;//进入二级值第一次的id
    private String mTagName;
    private NetworkSettingDialog mNetworkSettingDialog;
    private View mTopBackgroundView;
    private FrameLayout mHeader;
    /**
     * Set once the header image has been loaded, so later refreshes do not load it again.
     */
    private boolean mBackgroundHasSet = false;

    /**
     * Upper bound for the scroll offset; onScrollChanged clamps scrollY to it before calling
     * doAnimation.
     */
    private int mFlexibleSpaceHeight;// Fixed to translate the recyclerview content
    private int flexibleSpaceImageHeight;
    /**
     * Static, yet filled from dimension resources in initView each time the activity is created;
     * doAnimation and getHeaderTranslationY read them, so initView must run before any scroll
     * callback arrives.
     */
    private static int SCROLL_STOP_HEIGHT;
    private static int FLEXIBLE_SPACE_HEIGHT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photograph_tab);
        mContext = this;
        mPhotoGrapPresenter = new PhotoGraphLatestPresenterImpl(this, this);
        // The layout supplies its own header with back key and title, so the action bar is hidden.
        getSupportActionBar().hide();
        // Extras are read before initView, which puts mTagName into the title view.
        mTabId = getIntent().getIntExtra(PHOTOGRAPH_TAG_ID, 0);
        mTagName = getIntent().getStringExtra(PHOTOGRAPH_TAG_NAME);
        mImgUrl = getIntent().getStringExtra(PHOTOGRAPH_TAG_URL);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Statistics.getInstance().onPageStart(TAG);
        if (mPhotoGrapPresenter != null) {
            // Loads only when the adapter holds at most one item without a header, or at most two
            // with one; otherwise returning to this screen keeps the current list instead of
            // reloading it.
            if (mAdapter.getHeaderView() == null && mAdapter.getItemCount() <= 1) {
                mPhotoListView.notifyFirstRefresh();
                mPhotoGrapPresenter.onGetTagPhotoGraph(mTabId, NetWorkUtil.isNetworkConnected(mContext));
            } else if (mAdapter.getHeaderView() != null && mAdapter.getItemCount() <= 2) {
                mPhotoListView.notifyFirstRefresh();
                mPhotoGrapPresenter.onGetTagPhotoGraph(mTabId, NetWorkUtil.isNetworkConnected(mContext));
            }
        }
        // Logged on every resume, not only the first entry.
        Statistics.getInstance().onEvent("enter_pgtagactivity", TAG);
    }

    protected void initView() {
        PullRefreshLayout waterfallPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.waterfall_pullrefreshlayout);
        mCreatePhotoGraphButton = (FloatingActionButton) findViewById(R.id.create_photograph_btn);
        mPhotoListView = (RefreshObservableRecyclerView) findViewById(R.id.waterfall_recyeview);
        mTagBackGround = (SimpleDraweeView) findViewById(R.id.tag_background);
        mTagTitle = (TextView) findViewById(R.id.tag_name);
        mTagContent = (TextView) findViewById(R.id.tag_content);
        mBackKey = (ImageView) findViewById(R.id.tag_back);
        mTopBackgroundView = findViewById(R.id.overlay_background);
        mHeader = (FrameLayout) findViewById(R.id.photograph_tag_header);
        mTagTitle.setText(mTagName);
        // Both heights must be set before the scroll callbacks are registered below, because
        // doAnimation divides by their difference.
        FLEXIBLE_SPACE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.photograph_tag_flexible_space_height);
        SCROLL_STOP_HEIGHT = getResources().getDimensionPixelSize(R.dimen.photograph_tag_scroll_stop_height);
        mFlexibleSpaceHeight = FLEXIBLE_SPACE_HEIGHT;
        mPhotoListView.setStaggeredGridLayout();
        mPhotoListView.setScrollViewCallbacks(this);
        // Inflated without a parent, so its height is set explicitly to the flexible space height;
        // this blank header row reserves room for the collapsing header above the first cards.
        headerView = LayoutInflater.from(this).inflate(R.layout.recycler_header, null);
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.photograph_tag_flexible_space_height);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, flexibleSpaceImageHeight));
        mPhotoListView.setOnItemClickListener(this);
        mPhotoListView.setOnLoadMoreListener(this);
        mCreatePhotoGraphButton.setOnClickListener(this);
        waterfallPullRefreshLayout.setPromptTextColor(getResources().getColor(R.color.black_60));
        waterfallPullRefreshLayout.setRingColor(getResources().getColor(R.color.list_view_header_ring));
        // The refresh layout and the inherited empty, loading and no-network views are handed to
        // the list, which later switches among them through changeUnexpectedView.
        mPhotoListView.setHeader(waterfallPullRefreshLayout, mEmptyView, mLoadingView, mNoNetView);
        // Pushes the pull-to-refresh layout down by the same header height.
        waterfallPullRefreshLayout.setOffset(flexibleSpaceImageHeight);
        mEmptyView.setVisibility(View.GONE);
        mEmptyView.setOnClickListener(this);
        mBackKey.setOnClickListener(this);
        mEmptyView.setText(R.string.photograph_none);
        mAdapter = new PhotoGraphLatestAdapter(mContext, this);
        // The header is set before the adapter is attached, and setHasHeaderVIew(1) tells the list
        // that one header row comes before the data.
        mAdapter.setHeaderView(headerView);
        mPhotoListView.setAdapter(mAdapter);
        mPhotoListView.setHasHeaderVIew(1);
    }

    @Override
    public void onPullDown2Refresh() {
        // The request is sent even when offline, with the connectivity flag passed along; the
        // network settings dialog is shown in addition when there is no connection.
        mPhotoGrapPresenter.onGetTagPhotoGraph(mTabId, NetWorkUtil.isNetworkConnected(mContext));
        if (!NetWorkUtil.isNetworkConnected(this))
            showNoNetDialog();
    }

    @Override
    public void onPullUp2LoadMore() {
        // With a count of 2 or less nothing is requested. Otherwise the item at count minus 2 is
        // taken as the last loaded album, and its album id tells the presenter where the next page
        // starts; for example, a count of 12 reads the item at 10.
        if (mAdapter != null && mAdapter.getItemCount() > 2) {
            PhotoGraph item = mAdapter.getItem(mAdapter.getItemCount() - 2);
            if (item != null) {
                mPhotoGrapPresenter.onPullUp2LoadMoreforTag(mTabId, item.getAlbumId(),
                        NetWorkUtil.isNetworkConnected(mContext)
                );
            }
        }
    }

    @Override
    public void onItemClick(RecyclerView parent, View itemView, int position, long id) {
        // Collects the album ids of every loaded item in adapter order as strings and passes them
        // with the clicked position, so the detail screen can page through all loaded albums.
        if (mAdapter != null && mAdapter.getItem(position) != null) {
            ArrayList<String> groupIds;
            groupIds = new ArrayList<>();
            for (PhotoGraph photoGraph : mAdapter.getList()) {
                groupIds.add("" + photoGraph.getAlbumId());
            }
            UIController.viewPhotographDetail(mContext, groupIds, position);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the create button and the back key are handled; the empty view is registered for
        // clicks but falls through both branches.
        if (v.getId() == R.id.create_photograph_btn) {
            Statistics.getInstance().onEvent("click_newphotos", "PhotographActivity");
            // When offline, the button is throttled for 2000 ms through Utils.postClickInterval
            // and the network dialog is shown.
            if (NetWorkUtil.isNetworkConnected(this)) {
                if (NetWorkUtil.isNetworkConnected(this)) {
                    // A signed-in user goes straight to the picker; otherwise login runs first and
                    // onLoginSuccessed opens the picker. Either way the button is then throttled
                    // for 2000 ms to absorb repeated taps.
                    if (AccountUtil.CheckUserLoginOrNot(this)) {
                        insertPic();
                        Utils.postClickInterval(mCreatePhotoGraphButton, 2000L);
                    } else {
                        //登陆
                        AccountUtil.login(this, new onLoginListener() {
                            @Override
                            public void onLoginSuccessed(final Author user) {
                                insertPic();
                                Utils.postClickInterval(mCreatePhotoGraphButton, 2000L);
                            }

                            @Override
                            public void onLoginFailed(String msg) {
                                // An empty message or "cancel" is treated as the user backing out,
                                // so no failure dialog appears.
                                if (!TextUtils.isEmpty(msg) && !msg.equals("cancel")) {
                                    Utils.showNoticeDialog(PhotoGraphTagActivity.this, getResources().getString(R.string.login_fail));
                                }
                            }

                            @Override
                            public void onGetCodeSuccessed() {
                            }
                        });
                    }
                } else {
                    showNoNetDialog();
                }
            } else {
                Utils.postClickInterval(mCreatePhotoGraphButton, 2000L);
                showNoNetDialog();
            }
        } else if (v.getId() == R.id.tag_back) {
            finish();
        }
    }

    @Override
    public void setPhotoGraphData(List<PhotoGraph> PhotoGraphData, String tagTitle, String tagContent, String imgUrl) {
        // Replaces the whole list. A missing adapter is created with the header row and attached;
        // an existing one is cleared before the new page is added.
        if (mAdapter == null) {
            mAdapter = new PhotoGraphLatestAdapter(this, this);
            mAdapter.setHeaderView(headerView);
            mPhotoListView.setAdapter(mAdapter);
            mAdapter.addPhotoGraphList(PhotoGraphData);
        } else {
            mAdapter.clearPhotoGraphData();
            mAdapter.addPhotoGraphList(PhotoGraphData);
        }
        mPhotoListView.changeUnexpectedView(mEmptyView);
        mTagContent.setText(tagContent);
        // The intent url is kept when present; the server's imgUrl is used only when none was
        // given.
        if (mImgUrl == null) {
            mImgUrl = imgUrl;
        }
        // The background is loaded at most once per activity, and only once some url is known.
        if (!mBackgroundHasSet && mImgUrl != null) {
            mTagBackGround.setImageURI(Uri.parse(mImgUrl));
            mBackgroundHasSet = true;
        }
    }

    @Override
    public void showEmptyView(int code) {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            // No network takes precedence over the code. Code -1 shows the server error text, and
            // any other code shows the no-photos text.
            if (!NetWorkUtil.isNetworkConnected(this)) {
                mPhotoListView.changeUnexpectedView(mNoNetView);
            } else if (code == -1) {
                mEmptyView.setText(getString(R.string.server_error));
                mPhotoListView.changeUnexpectedView(mEmptyView);
            } else {
                mEmptyView.setText(getString(R.string.photograph_none));
                mPhotoListView.changeUnexpectedView(mEmptyView);
            }
        }

    }

    @Override
    public void hideEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideListviewFooter() {

    }

    @Override
    public void hideListviewHeader() {
        if (mPhotoListView != null) {
            // Ends the pull-down refresh indicator on the list.
            mPhotoListView.onLoadRefreshDone();
        }
    }

    @Override
    public void onLoadMoreData(List<PhotoGraph> list) {
        // Creates and attaches an adapter with the header row if none exists, so a page can be
        // appended even before a first load.
        if (mAdapter == null) {
            mAdapter = new PhotoGraphLatestAdapter(this, this);
            mAdapter.setHeaderView(headerView);
            mPhotoListView.setAdapter(mAdapter);
        }
        // New items are appended to the existing ones, then the list is told the load-more has
        // finished so it can accept the next pull-up.
        mAdapter.addPhotoGraphList(list);
        mPhotoListView.onLoadMoreDone();
    }

    @Override
    public void onLoadNoMoreData() {
        if (mPhotoListView != null) {
            mPhotoListView.onLoadNoMoreDone();
        }
    }

    @Override
    public void onLoadNoMoreDone() {

    }

    @Override
    public int getListViewDataSize() {
        // Returns the adapter's item count unchanged, or 0 when there is no adapter yet.
        return mAdapter != null ? mAdapter.getItemCount() : 0;
    }

    @Override
    public boolean hasHeadView() {
        return mAdapter.getHeaderView() != null;
    }

    @Override
    public void clearData() {

    }

    private void insertPic() {
        try {
            // Below API 19, ACTION_GET_CONTENT is used; from 19 on, ACTION_PICK on the external
            // images store. Both request multi-select through the "gallery-multi-select" extra and
            // report back under REQUEST_CODE_GETIMAGE_BYALBUM.
            if (Build.VERSION.SDK_INT < 19) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.putExtra("no-rotate", true);
                intent.setType("image/*");
                intent.putExtra("gallery-multi-select", true);
                startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYALBUM);
            } else {
                Intent getImageByalbum = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getImageByalbum.setType("image/*");
                getImageByalbum.putExtra("gallery-multi-select", true);
                startActivityForResult(getImageByalbum, REQUEST_CODE_GETIMAGE_BYALBUM);
            }
        } catch (ActivityNotFoundException anfe) {
            // If no app can handle the intent, the exception is only printed and no picker opens.
            anfe.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_GETIMAGE_BYALBUM) { // 发送本地图片
                if (!NetWorkUtil.isNetworkConnected(this)) {
                    showNoNetDialog();
                } else {

                    /* 取得相册 */
                    ArrayList<String> files;
                    ArrayList<Uri> imageUris;
                    files = new ArrayList<>();
                    imageUris = new ArrayList<>();

                    // A multi-select picker returns a "fileList" of uris; otherwise the single uri
                    // from getData is used.
                    if (data.getParcelableArrayListExtra("fileList") != null) {
                        imageUris.addAll(data.<Uri>getParcelableArrayListExtra("fileList"));
                    } else {
                        imageUris.add(data.getData());
                    }
                    for (Uri uri : imageUris) {
                        // Each uri is resolved through getImagePath, which falls back to the uri's
                        // own string when no MediaStore path is found.
                        files.add(getImagePath(uri, this));
                    }

                    ArrayList<String> filePaths = new ArrayList<>();

                    // Null paths and paths with no existing file are dropped, so a fallback uri
                    // string survives only if a file exists at that literal path. For example,
                    // three picks where one resolves to null and one to a deleted file leave one
                    // path.
                    for (int i = 0; i < files.size(); i++) {
                        if (files.get(i) == null) {
                            continue;
                        }
                        File file = new File(files.get(i));
                        if (file.exists()) {
                            filePaths.add(files.get(i));
                        }
                    }

                    /* 发送相册 */
                    UIController.createAlbum(this, filePaths, mTabId);
                }
            } else if (requestCode == REQUEST_CODE_GETPHOTO_FROM_NEWALBUM) {
                if (!NetWorkUtil.isNetworkConnected(this)) {
                    showNoNetDialog();
                } else {
                    PhotoGraph pg = new PhotoGraph();
                    try {
                        // Only the first element of the "photos" array sets the card's width,
                        // height and image url; the url is its image_url appended to a fixed host
                        // path. Any parse error is swallowed and leaves the url null.
                        JSONArray array = new JSONArray(data.getStringExtra("photos"));
                        if (array != null && array.length() > 0) {
                            JSONObject json = array.optJSONObject(0);
                            pg.setWidth(json.optInt("width"));
                            pg.setHeight(json.optInt("height"));
                            pg.setImgUrl("http://images.example/get/flymebbs/bbs_app/" + json.optString("image_url"));
                        }
                    } catch (Exception e) {

                    }
                    // The new card starts unliked with a like count of zero.
                    pg.setAlbumId(data.getStringExtra("albumId"));
                    pg.setIsLike(0);
                    pg.setLikeCount(0L);
                    // The card is added only when an image url was parsed and an adapter exists,
                    // so a failed parse adds nothing.
                    if (pg != null && pg.getImgUrl() != null && mAdapter != null) {
                        mAdapter.addPhotoGrap(pg);
                    }
                }
            }
        }
    }

    /**
     * Looks up the MediaStore DATA column for the uri. When the cursor has no row or lacks that
     * column, the uri's string form is returned instead, and the cursor is closed in finally on
     * every path.
     */
    public static String getImagePath(Uri uri, Activity activity) {
        String image_path;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn,
                null, null, null);
        // Without a cursor the uri itself is used as the path
        if (cursor != null) {
            try {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                image_path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : uri.toString();
            } finally {
                cursor.close();
            }
        } else {
            image_path = uri.toString();
        }
        return image_path;
    }

    @Override
    public void setItemFavour(String albumId, int isFavour) {
        // Passes the request to the presenter; its results arrive through the two favour callbacks
        // below, which flip the matching album's state in the adapter.
        mPhotoGrapPresenter.onFavour(albumId, isFavour);
    }

    @Override
    public void onFavourCancelSuccessed(String tid) {
        mAdapter.onFavourStateChange(tid, false);
    }

    @Override
    public void onFavourSuccessed(String tid) {
        mAdapter.onFavourStateChange(tid, true);
    }

    @Override
    public void showNetErrorDialog() {

    }


    @Override
    public void onLoadFail(int errorType, String msg) {
        // Callbacks that arrive while the activity is finishing are dropped, so no views of a
        // closing screen are touched.
        if (isFinishing())
            return;
        mPhotoListView.onLoadRefreshDone();
        // -2 shows the no-network view. -1 also switches the base class to its network exception
        // view. Any other type puts msg, or a default text when msg is empty, into the empty view,
        // and shows the type's message in a notice dialog only if the empty view is not visible.
        if (errorType == -2) {
            mPhotoListView.changeUnexpectedView(mNoNetView);
        } else if (errorType == -1) {
            switchToNetWorkExceptionView();
            mPhotoListView.changeUnexpectedView(mNoNetView);
        } else {
            String errorMsg = TextUtils.isEmpty(msg) ? getString(R.string.non_response_code_msg) : msg;
            mEmptyView.setText(errorMsg);
            mPhotoListView.changeUnexpectedView(mEmptyView);
            if (mEmptyView.getVisibility() != View.VISIBLE) {
                Utils.showNoticeDialog(mContext, ApiClient.ErrorMsg.getMsg(errorType));
            }
        }
    }

    @Override
    public void refreshDataAfterLogin() {
        onPullDown2Refresh();
    }

    @Override
    public void showNoNetDialog() {
        // Created on first use and reused afterwards, so repeated calls show the same dialog.
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Starts the refresh indicator first; the request is then sent only when the presenter
        // exists.
        mPhotoListView.notifyFirstRefresh();
        if (mPhotoGrapPresenter != null) {
            mPhotoGrapPresenter.onGetTagPhotoGraph(mTabId, NetWorkUtil.isNetworkConnected(mContext));
        }
    }

    @Override
    public void exitActivity() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd(TAG);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate overlay and image
        if (mPhotoListView != null && mHeader != null) {
            // Clamps the scroll to the flexible height, so the header stops changing once it has
            // fully collapsed.
            int scrollTop = Math.min(scrollY, mFlexibleSpaceHeight);
            doAnimation(scrollTop);
        }
    }

    private void doAnimation(float f) {
        // Progress is 1 when the header is fully open and 0 once it reaches the stop height. With
        // a flexible height of 600 and a stop height of 200, a scroll of 200 gives a header
        // position of 400 and progress (400-200)/(600-200) = 0.5. A negative scroll would push
        // progress above 1, hence the clamps.
        float animProgress = (getHeaderTranslationY(f) - SCROLL_STOP_HEIGHT) / (FLEXIBLE_SPACE_HEIGHT - SCROLL_STOP_HEIGHT);
        if (animProgress > 1f) {
            animProgress = 1f;
        }
        if (animProgress < 0f) {
            animProgress = 0f;
        }
        // At progress 0 the header moves up 116 px while the back key, title and content move down
        // 109 px; at progress 1 all of them sit at their laid-out positions.
        mHeader.setTranslationY(-(116 * (1 - animProgress)));
        mBackKey.setTranslationY(109 * (1 - animProgress));
        mTagTitle.setTranslationY(109 * (1 - animProgress));
        mTagContent.setTranslationY(109 * (1 - animProgress));

        // Slides title and content left by the gap between the title's left edge and the back
        // key's right edge, less 45 px, scaled by 1 - progress. Fully collapsed, they start 45 px
        // right of the back key.
        mTagTitle.setTranslationX(-(1 - animProgress) * (mTagTitle.getLeft() - mBackKey.getRight() - 45));
        mTagContent.setTranslationX(-(1 - animProgress) * (mTagTitle.getLeft() - mBackKey.getRight() - 45));
        // The overlay, background image and content text fade out together as the header
        // collapses.
        mTopBackgroundView.setAlpha(animProgress);
        mTagBackGround.setAlpha(animProgress);
        mTagContent.setAlpha(animProgress);
        // Above the halfway point the header is mostly image, so the status bar gets light icons
        // and the title turns white; below it they turn dark.
        if (animProgress > 0.5f) {
            StatusbarColorUtils.setStatusBarDarkIcon(this, false);
            mTagTitle.setTextColor(Color.WHITE);
        } else {
            StatusbarColorUtils.setStatusBarDarkIcon(this, true);
            mTagTitle.setTextColor(Color.BLACK);
        }
        // The black back arrow is used only when the header is almost fully collapsed.
        if (animProgress < 0.1) {
            mBackKey.setImageResource(R.drawable.back_black);
        } else {
            mBackKey.setImageResource(R.drawable.back);
        }
        // Title alpha dips at the midpoint and returns at both ends, with a floor of 0.2. Progress
        // 0.5 gives 0, raised to 0.2, and 0.8 gives 0.6, so the white/black swap at 0.5 happens
        // while the title is faint.
        float alpha = Math.abs(animProgress - 0.5f) * 2;
        if (alpha < 0.2) {
            alpha = 0.2f;
        }
        mTagTitle.setAlpha(alpha);
    }

    private float getHeaderTranslationY(float scrollY) {
        float headerTranslationY;
        // Returns the flexible height minus the scroll, but never less than the stop height. With
        // heights of 600 and 200, a scroll of 450 gives 150, so 200 is returned.
        if (SCROLL_STOP_HEIGHT > -scrollY + FLEXIBLE_SPACE_HEIGHT) {
            headerTranslationY = SCROLL_STOP_HEIGHT;
        } else {
            headerTranslationY = -scrollY + FLEXIBLE_SPACE_HEIGHT;
        }
        return headerTranslationY;
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
