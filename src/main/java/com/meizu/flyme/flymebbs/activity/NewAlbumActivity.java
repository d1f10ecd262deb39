/*
 * Builds the screen for composing and publishing a photo album post. The starting image paths come
 * from a single shared stream or from a "photograph_list" extra, and paths inside the app's own
 * data directory are dropped. The user can add more images from the system gallery up to nine,
 * toggle tags and write a description. Send validates the input, then checks network and login
 * before handing images, tag ids and text to the presenter. The presenter reports back through the
 * view callbacks: tag list loaded, publish succeeded or failed, and loading dialog shown or
 * hidden. mTagIdSet and mPhotoListAdapter are the shared state that validation, the send icon and
 * the exit check all read.
 */
package com.meizu.flyme.flymebbs.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.adapter.PhotoListAdapter;
import com.meizu.flyme.flymebbs.bean.Author;
import com.meizu.flyme.flymebbs.bean.SearchLabelInfo;
import com.meizu.flyme.flymebbs.interfaces.onLoginListener;
import com.meizu.flyme.flymebbs.presenter.NewAlbumPresenter;
import com.meizu.flyme.flymebbs.presenter.NewAlbumPresenterImpl;
import com.meizu.flyme.flymebbs.utils.AccountUtil;
import com.meizu.flyme.flymebbs.utils.BitmapUtil;
import com.meizu.flyme.flymebbs.utils.NetWorkUtil;
import com.meizu.flyme.flymebbs.utils.Statistics;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.utils.Utils;
import com.meizu.flyme.flymebbs.view.INewAlbumView;
import com.meizu.flyme.flymebbs.widget.CustomLoadingDialog;
import com.meizu.flyme.flymebbs.widget.EmojiEditText;
import com.meizu.flyme.flymebbs.widget.ImagePreviewGridView;
import com.meizu.flyme.flymebbs.widget.NetworkSettingDialog;
import com.meizu.flyme.flymebbs.widget.SearchLabelView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NewAlbumActivity extends BaseActionBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener, INewAlbumView, SearchLabelView.Customize {

    private static final String TAG = NewAlbumActivity.class.getSimpleName();


    /**
     * Starting image paths. This can be replaced by the intent's list (possibly null) or by a
     * subList view when trimmed to the maximum, so code reading it must allow for null.
     */
    private  List<String> mPhotoList = new ArrayList<>();

    private LinearLayout mContainerLayout;

    /**
     * Shown by showSettingDialog when sending without a network; created lazily and reused.
     */
    NetworkSettingDialog mSettingDialog;

    /**
     * Separate lazily created dialog used only by showNoNetDialog.
     */
    NetworkSettingDialog mNetworkSettingDialog;

    private EmojiEditText mDescriptionEdittext;

    private ImagePreviewGridView mPhotoGraphPreview;

    private SearchLabelView mSearchLabelView;

    private ScrollView mScrollView;

    private Context mContext;
    MenuItem mSendItem;
    AlertDialog mAlertDialog;
    AlertDialog mUploadImgDialog;
    Dialog mDialog;
    /**
     * Ids of the tags the user has selected. Being a set, toggling the same tag twice cannot
     * duplicate an id, and its size drives validation, the send icon and the exit check.
     */
    Set<Integer> mTagIdSet = new HashSet<>();

    private PhotoListAdapter mPhotoListAdapter;

    private static final int REQUEST_CODE_GETIMAGE_BYALBUM = 2;

    /**
     * Upper bound on images per album, enforced at launch, on tapping the add cell and when
     * merging gallery results.
     */
    public static final int IMAX_PHOTO_LIST_LENGTH = 9;

    private View mDecorView;

    NewAlbumPresenter mNewAlbumPresenter;

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mTagIdSet.clear();
        setContentView(R.layout.activity_create_photograph);
        mNewAlbumPresenter = new NewAlbumPresenterImpl(this, this);
        mIntent = getIntent();
        Bundle extras = mIntent.getExtras();
        // A share intent carries one image in EXTRA_STREAM, either as a Uri parcelable or, when
        // that lookup yields null, as a plain string path.
        if (Intent.ACTION_SEND.equals(mIntent.getAction())) {
            if(extras.containsKey(Intent.EXTRA_STREAM)){
                Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
                if(uri!=null){
                    String pathfromUri = PhotographActivity.getImagePath(uri, this);
                    String filePath = pathfromUri == null ? null : pathfromUri.replace("file://", "");
                    // Shared paths that canonically resolve into this app's data directory are
                    // rejected rather than added as images.
                    if (filePath != null && !isInPrivateDataDir(filePath)) {
                        mPhotoList.add(filePath);
                    }
                } else {
                    String filePath = mIntent.getStringExtra(Intent.EXTRA_STREAM).replace("file://","");
                    if (!isInPrivateDataDir(filePath)) {
                        mPhotoList.add(filePath);
                    }
                }
            }
        } else {
            // Any other launch takes the whole list from the extra, which leaves mPhotoList null
            // when the extra is absent.
            mPhotoList = mIntent.getStringArrayListExtra("photograph_list");
        }
        // Example: 12 incoming paths produce a toast and keep only the first 9; the result is a
        // subList view backed by the original list.
        if (mPhotoList != null && mPhotoList.size() > IMAX_PHOTO_LIST_LENGTH) {
            Toast.makeText(mContext,  getResources().getString(R.string.album_img_max_length), Toast.LENGTH_LONG).show();
            mPhotoList  = mPhotoList.subList(0, IMAX_PHOTO_LIST_LENGTH);
        }
        // initView must run after mPhotoList is settled, because the adapter is built from it
        // there.
        initView();
        // Tags are fetched only on a fresh start; after recreation, onRestoreInstanceState refills
        // the label view and the selected ids from the bundle instead.
        if (savedInstanceState == null) {
            mNewAlbumPresenter.getTags();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys "tagList" and "tagIdList" must match the ones read in onRestoreInstanceState;
        // the set is copied into a list because bundles store ArrayLists.
        outState.putParcelableArrayList("tagList", (ArrayList<? extends Parcelable>) mSearchLabelView.getData());
        ArrayList<Integer> list = new ArrayList<>();
        list.addAll(mTagIdSet);
        outState.putIntegerArrayList("tagIdList", list);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArrayList<SearchLabelInfo> tagParcelableArrayList = savedInstanceState.getParcelableArrayList("tagList");
        mSearchLabelView.setData(tagParcelableArrayList);
        ArrayList<Integer> list = savedInstanceState.getIntegerArrayList("tagIdList");
        // Restored ids are merged into the set that onCreate cleared, so selections survive
        // rotation.
        mTagIdSet.addAll(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_my_photo, menu);
        mSendItem = menu.findItem(R.id.action_post_send);
        // The menu can be created after tags or images have already changed, so the icon is synced
        // here; updateButtonStatus skips work while mSendItem is still null.
        updateButtonStatus();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case R.id.action_post_send:
                Statistics.getInstance().onEvent("click_to_send_album", NewAlbumActivity.class.getSimpleName());
                // Validation runs first so that an invalid post never triggers the network check
                // or the login flow.
                if (checkInputLegal()) {
                    checkNetworkAndLoginThenPublish();
                }
                break;
            case android.R.id.home:
                exitActivity();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * 检测网络情况以及登录的情况
     */
    private void checkNetworkAndLoginThenPublish() {
        // Order is network, then login, then publish. When not logged in, publishing waits for the
        // login callback, and a failure message is shown unless it is empty or "cancel".
        if (!NetWorkUtil.isNetworkConnected(NewAlbumActivity.this)) {
            showSettingDialog();
        } else if (!AccountUtil.CheckUserLoginOrNot(mContext)) {
            AccountUtil.login((Activity) mContext, new onLoginListener() {
                @Override
                public void onLoginSuccessed(Author author) {
                    publishNewAlbum();
                }

                @Override
                public void onLoginFailed(String message) {
                    if (!TextUtils.isEmpty(message) && !message.equals("cancel")) {
                        Utils.showNoticeDialog(mContext, message);
                    }
                }

                @Override
                public void onGetCodeSuccessed() {

                }
            });
        } else {
            publishNewAlbum();
        }
    }

    /**
     * Each later check overwrites the text of an earlier one, so only the last failing rule is
     * shown. Example: with no photo and no tag, the no-tag message wins; with 6 tags, the
     * more-than-5 message wins. An adapter count of 1 is treated as no photos, matching the
     * add-button cell.
     */
    private boolean checkInputLegal() {
        String text = "";
        if (mPhotoListAdapter.getCount() == 1) {
            text = getString(R.string.new_album_no_photo);
        }
        if (mTagIdSet.size() == 0) {
            text = getString(R.string.new_album_no_chose_tag);
        }
        if (mTagIdSet.size() > 5) {
            text = getString(R.string.new_album_tag_not_more_than_5);
        }
        if (TextUtils.isEmpty(text)) {
            return true;
        } else {
            initAndShowNoticeDialog(text);
            return false;
        }
    }

    @Override
    public void customizeSearchLabelView(TextView textView) {
        // Called by the label view for each tag it builds. A status of 1 means selected and gets
        // the pressed background with white text; any other value gets the normal look.
        SearchLabelInfo tag = (SearchLabelInfo) textView.getTag();
        if (tag.getStatus() == 1) {
            textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.hovertag_pressed));
            textView.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            textView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.hovertag_normal));
            textView.setTextColor(mContext.getResources().getColor(R.color.photograph_chosen_label_view_normal));
        }
        initSearchLabelTextView(textView);
    }

    /**
     * Common size, single-line centering, horizontal padding and right/bottom margins applied to
     * every tag view, both when built and after each toggle.
     */
    private void initSearchLabelTextView(TextView textView) {
        textView.setSingleLine();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimensionPixelSize(R.dimen.search_label_font_size));
        textView.setGravity(Gravity.CENTER);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.photograph_chosen_label_view_font_left_right_padding);
        textView.setPadding(padding, 0, padding, 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.photograph_chosen_label_view_margin_right);
        params.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.photograph_chosen_label_view_margin_bottom);
        textView.setLayoutParams(params);
    }

    @Override
    public void customizeHotTagView(TextView textView) {

    }

    /**
     * Scrolls so that the label view stays in sight once the keyboard opens. The layout depends on
     * how many preview cells the grid holds, and a 20 px gap is kept.
     */
    public void onSoftKeyboardShown() {
        int photoViewCount = mPhotoGraphPreview.getCount();
        int searchLabelViewHeight = mSearchLabelView.getHeight();
        // With more than 3 cells, the view jumps to the bottom, then moves back up by the label
        // height plus 20 px.
        if (photoViewCount > 3) {
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            if (searchLabelViewHeight >= 0) {
                mScrollView.scrollBy(0, -(searchLabelViewHeight + 20));
            }
        } else {
            int layoutHeight = mContainerLayout.getHeight();
            int scrollViewHeight = mScrollView.getHeight();
            if (searchLabelViewHeight >= 0 && layoutHeight > 0 && scrollViewHeight > 0) {
                // Example: 1500 px of content, a 800 px viewport and a 300 px label view give
                // 1500-800-300-20 = 380, so it scrolls to 380. A zero or negative result means no
                // scroll is needed.
                int scroll = layoutHeight - scrollViewHeight - searchLabelViewHeight - 20;
                if (scroll > 0) {
                    mScrollView.scrollTo(0, scroll);
                }
            }
        }
    }

    void initView() {
        mDescriptionEdittext = (EmojiEditText) findViewById(R.id.create_photograph_edit);
        mPhotoGraphPreview = (ImagePreviewGridView) findViewById(R.id.photograph_preview);
        mSearchLabelView = (SearchLabelView) findViewById(R.id.label_layout);
        mScrollView = (ScrollView) findViewById(R.id.activity_create_photograph_scroll_view);
        mContainerLayout  = (LinearLayout)findViewById(R.id.container_layout);
        mSearchLabelView.setHotTagVisibility(false);
        mSearchLabelView.setCustomizeCallback(this);
        if(mPhotoList != null) {
            // Without a starting list, the adapter uses its own constructor that takes no list.
            mPhotoListAdapter = new PhotoListAdapter(this, mPhotoList, this);
        } else {
            mPhotoListAdapter = new PhotoListAdapter(this, this);
        }
        mPhotoGraphPreview.setAdapter(mPhotoListAdapter);
        mPhotoGraphPreview.setOnItemClickListener(this);
        mDecorView = getWindow().getDecorView();
        setTitle(R.string.photograph_create_album);
        // Tapping a tag flips its status between 1 and 0, adds or removes its id in mTagIdSet,
        // restyles it and refreshes the send icon.
        mSearchLabelView.setOnTextViewClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TextView textView = (TextView) v;
                SearchLabelInfo tag = (SearchLabelInfo) v.getTag();
                tag.setStatus(tag.getStatus() == 1 ? 0 : 1);
                if (tag.getStatus() == 1) {
                    textView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.hovertag_pressed));
                    textView.setTextColor(mContext.getResources().getColor(R.color.white));
                    mTagIdSet.add(tag.getTag_id());
                } else {
                    textView.setBackground(ContextCompat.getDrawable(mContext,R.drawable.hovertag_normal));
                    textView.setTextColor(mContext.getResources().getColor(R.color.photograph_chosen_label_view_normal));
                    mTagIdSet.remove(tag.getTag_id());
                }
                initSearchLabelTextView(textView);
                updateButtonStatus();
            }
        });

        mDescriptionEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the send icon after each edit of the description.
                updateButtonStatus();
            }
        });

        mDescriptionEdittext.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the description box grows or shrinks, the scroll moves by the change in its
                // bottom edge so the text being typed stays in place. A first layout, whose old
                // top is 0, is ignored.
                if (oldTop != 0) {
                    mScrollView.scrollBy(0, bottom - oldBottom);
                }
            }
        });

        // Detects the soft keyboard from layout changes. Example: a 1920 px decor with a 1100 px
        // visible frame gives 0.57, which is under 0.8, so the keyboard counts as shown.
        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean sLastVisiable = false;

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                mDecorView.getWindowVisibleDisplayFrame(rect);
                boolean visiable = (double) (rect.bottom - rect.top) / mDecorView.getHeight() < 0.8;
                // Only a change of state counts, and only the hidden-to-shown transition triggers
                // the scroll; sLastVisiable remembers the last state for this listener.
                if (visiable != sLastVisiable) {
                    if (visiable) {
                        onSoftKeyboardShown();
                    }
                    sLastVisiable = visiable;
                }
            }
        });
    }

    @Override
    public void updateButtonStatus() {
        if (mSendItem != null) {
            // More than one adapter item (at least one image besides the add cell) and at least
            // one tag enable the icon. Only the icon changes here; the send tap is still guarded
            // by checkInputLegal.
            if ((mPhotoListAdapter.getCount() > 1) && (mTagIdSet.size() > 0)) {
                mSendItem.setIcon(R.drawable.post_send);
            } else {
                mSendItem.setIcon(R.drawable.new_topic_send_invalid);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add cell opens the picker while mPhotoList has fewer than 9 entries or is null;
        // otherwise it shows the limit notice.
        if (mPhotoListAdapter.isAddButton(position)) {
            if(mPhotoList != null && mPhotoList.size() < IMAX_PHOTO_LIST_LENGTH) {
                insertPic();
            } else if(mPhotoList == null) {
                insertPic();
            } else {
                Utils.showNoticeDialog(NewAlbumActivity.this, getResources().getString(R.string.album_img_max_length));
            }
        } else {
            // Any other cell opens the gallery viewer over the images whose files still exist,
            // starting at the tapped position.
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String mImagePath : mPhotoListAdapter.getmImageList()) {
                File file = new File(mImagePath);
                if (file.exists()) {
                    uris.add(Uri.fromFile(file));
                }
            }
            // In cache-only image mode the viewer gets a tap-to-load placeholder as its error
            // image; otherwise it gets the default image.
            int errorId = BitmapUtil.isOnlyFromCache() ?
                          R.drawable.flymebbs_postdetail_default_clickload_image :
                          R.drawable.index_default;
            UIController.showGalleryMultipleImage(mContext, uris, uris, position,
                    errorId, true, true);
        }
    }

    private void insertPic() {
        try {
            // Below API 19 a GET_CONTENT picker is used; from 19 on, ACTION_PICK on the external
            // media store is used. Both request multi-select through an extra, and if no picker
            // exists the exception is only printed.
            if (Build.VERSION.SDK_INT < 19) {
                Intent innerIntent = new Intent();
                innerIntent.setAction("android.intent.action.GET_CONTENT");
                innerIntent.putExtra("no-rotate", true);
                innerIntent.setType("image/*");
                //出现多图选取的标志
                innerIntent.putExtra("gallery-multi-select", true);
                startActivityForResult(innerIntent, REQUEST_CODE_GETIMAGE_BYALBUM);
            } else {
                Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                albumIntent.setType("image/*");
                albumIntent.putExtra("gallery-multi-select", true);
                startActivityForResult(albumIntent, REQUEST_CODE_GETIMAGE_BYALBUM);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        int num = 0;
        super.onActivityResult(i, j, intent);
        // -1 is Activity.RESULT_OK, so cancelled or failed picks change nothing, and the send icon
        // is left as it was.
        if (j == -1) {
            switch (i) {
                case REQUEST_CODE_GETIMAGE_BYALBUM: //从自带的相册中获取
                    ArrayList<String> imagePaths = new ArrayList<>();
                    List<Uri> targetUris = new ArrayList<Uri>();
                    // Free slots left. Example: 6 images already present leaves 9-6 = 3.
                    num = IMAX_PHOTO_LIST_LENGTH - mPhotoListAdapter.getmImageList().size();
                    // Multi-select pickers return their Uris in a "fileList" extra; otherwise the
                    // single Uri from getData is used.
                    if ((ArrayList<Uri>) intent.<Uri>getParcelableArrayListExtra("fileList") != null) {
                        targetUris.addAll(intent.<Uri>getParcelableArrayListExtra("fileList"));
                    } else {
                        targetUris.add(intent.getData());
                    }
                    for (Uri mUri : targetUris) {
                        String imagePath = getImagePath(mUri, this);
                        // Unresolvable Uris and paths inside the app's data directory are dropped
                        // before counting.
                        if (imagePath != null && !isInPrivateDataDir(imagePath)) {
                            imagePaths.add(imagePath);
                        }
                    }
                    List<String> mBucketListTemp = new ArrayList<>();
                    // Existing files are taken while slots remain. Missing files are skipped
                    // without using a slot, and the first path reached with no slot left shows one
                    // toast and ends the loop. Example: 3 slots and 5 picks add the first 3
                    // existing files.
                    for (int mIndex = 0; mIndex < imagePaths.size(); mIndex++) {
                        String path = imagePaths.get(mIndex);
                        File file = new File(path);
                        if (file.exists() && num > 0) {
                            mBucketListTemp.add(path);
                            num--;
                        } else if (num <= 0) {
                            Toast.makeText(mContext, getResources().getString(R.string.album_img_max_length), Toast.LENGTH_LONG ).show();
                            break;
                        }
                    }
                    mPhotoListAdapter.addImages(mBucketListTemp);
                    break;
            }
            updateButtonStatus();
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * keeps a sibling directory that merely shares the prefix from matching. An IOException counts
     * as private, so the path is rejected, and null counts as not private.
     */
    private boolean isInPrivateDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Static wrapper over PhotographActivity's Uri-to-path resolution, used when merging gallery
     * results.
     */
    public static String getImagePath(Uri uri, Activity context) {
        return PhotographActivity.getImagePath(uri, context);
    }

    @Override
    public void onPublishAlbumSuccess(String albumId, String tagIds, String photos, String description, String score) {
        // A score of "0" gives a plain success toast; any other value is appended to the message
        // as points earned.
        if(score.equals("0")) {
            Toast.makeText(this, getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.publish_success)+"，积分+"+score, Toast.LENGTH_SHORT).show();
        }
        Statistics.getInstance().onEvent("new_album_successed", NewAlbumActivity.class.getSimpleName());
        showLoadingDialog(false);
        // The new album's id, tag ids, photos and description go back to the caller with RESULT_OK
        // before the screen closes.
        Intent data = new Intent();
        data.putExtra("albumId", albumId);
        data.putExtra("tag_ids", tagIds);
        data.putExtra("photos", photos);
        data.putExtra("description", description);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPublishAlbumFail(int errorCode, String message) {
        // The loading dialog is dismissed first so the notice can be seen. Nothing is shown for an
        // empty message or when the screen is already finishing.
        showLoadingDialog(false);
        if(!TextUtils.isEmpty(message) && !isFinishing()){
            // Only a message equal to the upload-failed string offers a retry dialog; other
            // messages get the plain notice.
            if(message.equals(getResources().getString(R.string.image_upload_fail))) {
                showUploadImgDialog();
            } else {
                initAndShowNoticeDialog(message);
            }
        }
    }

    void showSettingDialog() {
        if (mSettingDialog == null) {
            mSettingDialog  = new NetworkSettingDialog(this);
        }
        mSettingDialog.show();
    }

    /**
     *  更新列表中的图片
     *
     */
    @Override
    public void notifyImageChanged() {
        // Redraws the grid and tells the adapter its data changed, so added or removed images
        // appear.
        mPhotoGraphPreview.invalidate();
        mPhotoListAdapter.notifyDataSetChanged();
    }

    // 发布新的相册
    private void publishNewAlbum() {
        // Network is checked again because this is also reached from the login callback and the
        // retry button, not only after checkNetworkAndLoginThenPublish.
        if(!NetWorkUtil.isNetworkConnected(NewAlbumActivity.this)){
            showSettingDialog();
        } else {
            showLoadingDialog(true);
            String content = mDescriptionEdittext.getText().toString();
            List<String> list = new ArrayList<String>();
            // Tag ids are sent as strings, and their order follows the HashSet's iteration order.
            for (Integer tagId : mTagIdSet) {
                list.add(""+tagId);
            }
            mNewAlbumPresenter.publishNewAlbum(mPhotoListAdapter.getmImageList(), list, content);
        }
    }

    public void showUploadImgDialog() {
        // Built once and reused. Retry runs publishNewAlbum again with the current images, tags
        // and text.
        if (mUploadImgDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(NewAlbumActivity.this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
            alertDialogBuilder.setTitle(getResources().getString(R.string.image_upload_fail));
            alertDialogBuilder.setPositiveButton(R.string.redo_upload_image, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    publishNewAlbum();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.topic_clear_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mUploadImgDialog = alertDialogBuilder.create();
        }
        mUploadImgDialog.show();
        // Button colors are set after show because AlertDialog creates its buttons when it is
        // shown, so getButton would return null before that.
        mUploadImgDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.current_maintext_color));
        mUploadImgDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.new_topic_exit_positive));
    }

    void initAndShowNoticeDialog(String text) {
        // One dialog is reused for every notice and only its title changes. It cannot be
        // cancelled, so the user must press OK to close it.
        if (mAlertDialog == null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
            alertDialogBuilder.setPositiveButton(R.string.okay_action, null);
            mAlertDialog = alertDialogBuilder.create();
            mAlertDialog.setCancelable(false);
        }
        mAlertDialog.setTitle(text);
        mAlertDialog.show();
        mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.current_maintext_color));
    }

    @Override
    public void showLoadingDialog(boolean isShow) {
        // Created once and made non-cancelable, so the user cannot dismiss it while publishing;
        // the presenter hides it through showLoadingDialog(false).
        if (mDialog == null) {
            mDialog = new CustomLoadingDialog(this);
            mDialog.setCancelable(false);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if(isShow) {
            mDialog.show();
        } else {
            mDialog.dismiss();
        }
    }

    @Override
    public void onTagsGetSuccessed(List<SearchLabelInfo> tagList) {
        // A non-zero "tag_id" extra preselects the matching tag and records its id. 0 means none,
        // and an id not in the list selects nothing.
        int tag_id = getIntent().getIntExtra("tag_id", 0);
        if (tag_id != 0) {
            for (SearchLabelInfo searchLabelInfo : tagList) {
                if (searchLabelInfo.getTag_id() == tag_id) {
                    searchLabelInfo.setStatus(1);
                    mTagIdSet.add(tag_id);
                    break;
                }
            }
        }
        mSearchLabelView.setData(tagList);
        updateButtonStatus();
    }

    @Override
    public void onBackPressed() {
        exitActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the presenter release its work after the activity itself has been torn down.
        mNewAlbumPresenter.onDestroy();
    }

    public void showNoNetDialog() {
        if (mNetworkSettingDialog == null) {
            mNetworkSettingDialog = new NetworkSettingDialog(this);
        }
        mNetworkSettingDialog.show();
    }


    /**
     * 弹出对话框的方法
     */
    public void showExitDialog() {
        // A new dialog is built on each call. Confirming closes the screen with the same close
        // animation as a direct exit.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs);
        alertDialogBuilder.setTitle(R.string.album_exit_message);
        alertDialogBuilder.setPositiveButton(R.string.topic_clear_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                NewAlbumActivity.this.finish();
                overridePendingTransition(R.anim.mz_edit_new_close_enter, R.anim.mz_edit_new_close_exit);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.topic_clear_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.new_topic_exit_positive));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.current_maintext_color));

    }

    /**
     * 退出时验证有没有数据，有数据弹出提示 没数据直接退出
     */
    private void exitActivity() {
        // The screen closes at once only when it holds just the add cell, an empty description and
        // no tags; any entered data asks for confirmation first.
        if ((mPhotoListAdapter.getCount() == 1) && TextUtils.isEmpty(mDescriptionEdittext.getText()) && mTagIdSet.isEmpty()) {
            finish();
            overridePendingTransition(R.anim.mz_edit_new_close_enter, R.anim.mz_edit_new_close_exit);
        } else {
            showExitDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and is paired with onPageEnd in onPause under the same page
        // name.
        Statistics.getInstance().onPageStart("NewAlbumActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Statistics.getInstance().onPageEnd("NewAlbumActivity");
    }
}
