/*
 * Builds the Intents that open the app's screens, with the extra keys each target activity reads,
 * and sends them through start or startForResult. start does nothing for a null context and adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. startForResult uses
 * startActivityForResult only for an Activity, and otherwise falls back to a plain start, so no
 * result comes back. Methods typed to take an Activity call it directly and skip both checks.
 */
package com.meizu.flyme.flymebbs.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.activity.ForumActivity;
import com.meizu.flyme.flymebbs.activity.GalleryShowActivity;
import com.meizu.flyme.flymebbs.activity.HotListActivity;
import com.meizu.flyme.flymebbs.activity.MyCorrelationActivity;
import com.meizu.flyme.flymebbs.activity.MyMessageActivity;
import com.meizu.flyme.flymebbs.activity.MyPraiseActivity;
import com.meizu.flyme.flymebbs.activity.NewAlbumActivity;
import com.meizu.flyme.flymebbs.activity.NewTopicActivity;
import com.meizu.flyme.flymebbs.activity.NotifyDetailActivity;
import com.meizu.flyme.flymebbs.activity.PhotoGraphTagActivity;
import com.meizu.flyme.flymebbs.activity.PhotographDetailActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.PostListActivity;
import com.meizu.flyme.flymebbs.activity.SearchResultActivity;
import com.meizu.flyme.flymebbs.activity.UserInfoActivity;
import com.meizu.flyme.flymebbs.activity.VideoPlayActivity;
import com.meizu.flyme.flymebbs.activity.WallpaperActivity;
import com.meizu.flyme.flymebbs.activity.WhisperActivity;
import com.meizu.flyme.flymebbs.bean.FriendInfo;

import java.util.ArrayList;

/**
 * Starts every screen with the extras the screen reads.
 */
public class UIController {

    /** Extras read by NewTopicActivity. */
    public static final String EXTRA_FID = "fid";
    /**
     * Sent together with EXTRA_FID by both newTopic methods.
     */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    /**
     * Set only by newTopicByforceTouch; newTopic leaves it out, so the reader gets its default.
     */
    public static final String EXTRA_FROM_FORCE_TOUCH = "from_force_touch";

    /** Request code of NewAlbumActivity, answered with albumId, tag_ids, photos, description. */
    public static final int REQUEST_CODE_CREATE_ALBUM = 3;

    /**
     * Exceptions from startActivity are not caught here; viewSystemBrowerUrl catches
     * ActivityNotFoundException itself.
     */
    private static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            // A context that is not an Activity has no task to start into, so Android needs
            // NEW_TASK when starting from one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static void startForResult(Context context, Intent intent, int requestCode) {
        // Only an Activity can receive onActivityResult.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // The screen is still opened, but without a request code, so the caller gets no
            // answer.
            start(context, intent);
        }
    }

    // ---- posts and forums

    public static void showPostDetail(Context context, String tid) {
        // The post id goes under the plain key "tid", the key all three showPostDetail methods
        // use.
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("tid", tid);
        start(context, intent);
    }

    /** From a post list: the list is told when the post closes, to update its read state. */
    public static void showPostDetailFromPostList(Context context, String tid) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("tid", tid);
        // The answer comes back to the calling Activity under PostListActivity.SHOW_POST_DETAIL.
        startForResult(context, intent, PostListActivity.SHOW_POST_DETAIL);
    }

    /** From a reply to me: the post opens scrolled to its comments. */
    public static void showPostDetailFromMyCorrelation(Context context, String tid) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("tid", tid);
        // "from" carries the text "MyCorrelationActivity" as a marker.
        intent.putExtra("from", MyCorrelationActivity.class.getSimpleName());
        start(context, intent);
    }

    public static void viewForum(Context context, String fid, String name) {
        Intent intent = new Intent(context, PostListActivity.class);
        // The forum id and the shown name use the plain keys "fid" and "title".
        intent.putExtra("fid", fid);
        intent.putExtra("title", name);
        start(context, intent);
    }

    public static void viewAllForums(Context context) {
        start(context, new Intent(context, ForumActivity.class));
    }

    public static void showHotList(Context context, String title) {
        Intent intent = new Intent(context, HotListActivity.class);
        // An empty title leaves the extra out entirely rather than sending "".
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        start(context, intent);
    }

    /** New topic in forum fid; the list is answered with "published_tid" (request PUBLISH_POST). */
    public static void newTopic(Activity activity, String fid, String accessToken) {
        Intent intent = new Intent(activity, NewTopicActivity.class);
        intent.putExtra(EXTRA_FID, fid);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        // No null check: a null activity throws NullPointerException here.
        activity.startActivityForResult(intent, PostListActivity.PUBLISH_POST);
    }

    /** New topic from the home-screen shortcut, which has no list waiting for the result. */
    public static void newTopicByforceTouch(Activity activity, String fid, String accessToken, boolean fromForceTouch) {
        Intent intent = new Intent(activity, NewTopicActivity.class);
        intent.putExtra(EXTRA_FID, fid);
        intent.putExtra(EXTRA_ACCESS_TOKEN, accessToken);
        // Started without a request code, so no "published_tid" comes back.
        intent.putExtra(EXTRA_FROM_FORCE_TOUCH, fromForceTouch);
        activity.startActivity(intent);
    }

    // ---- search and users

    public static void showSearchResult(Activity activity, String keyword) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        // Called on the activity directly, without start's null check or flag.
        activity.startActivity(intent);
    }

    public static void viewFriendInformation(Context context, String uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        start(context, intent);
    }

    /** My private messages. */
    public static void viewAuthorWhisper(Context context) {
        start(context, new Intent(context, MyMessageActivity.class));
    }

    public static void viewWhisper(Context context, FriendInfo friendInfo) {
        // userType 1 marks an ordinary chat; viewSystemWhisper sends 2.
        startWhisper(context, friendInfo, 1);
    }

    /** The system notice thread. */
    public static void viewSystemWhisper(Context context, FriendInfo friendInfo) {
        startWhisper(context, friendInfo, 2);
    }

    private static void startWhisper(Context context, FriendInfo friendInfo, int userType) {
        Intent intent = new Intent(context, WhisperActivity.class);
        // friendInfo must not be null; its uid, nickName and avatar are read when this method is
        // called.
        intent.putExtra(WhisperActivity.USER_INFO, friendInfo.uid);
        intent.putExtra(WhisperActivity.USER_NAME, friendInfo.nickName);
        intent.putExtra(WhisperActivity.USER_AVATAR, friendInfo.avatar);
        intent.putExtra(WhisperActivity.USER_TYPE, userType);
        start(context, intent);
    }

    public static void viewMyPraise(Context context) {
        start(context, new Intent(context, MyPraiseActivity.class));
    }

    public static void viewNotifyDetail(Context context) {
        start(context, new Intent(context, NotifyDetailActivity.class));
    }

    // ---- albums and pictures

    public static void viewPhotographDetail(Context context, String albumId) {
        Intent intent = new Intent(context, PhotographDetailActivity.class);
        // The single-album form, with no list to move through.
        intent.putExtra(PhotographDetailActivity.PHOTOGEAPH_ALBUM_ID, albumId);
        start(context, intent);
    }

    /** An album out of a list; swiping past its ends moves to the neighbouring albums. */
    public static void viewPhotographDetail(Context context, ArrayList<String> albumIds, int index) {
        Intent intent = new Intent(context, PhotographDetailActivity.class);
        intent.putStringArrayListExtra(PhotographDetailActivity.PHOTOGEAPH_ALBUM_LIST, albumIds);
        // The position in albumIds where viewing begins.
        intent.putExtra(PhotographDetailActivity.PHOTOGEAPH_ALBUM_INDEX, index);
        start(context, intent);
    }

    public static void showTagPhotoList(Context context, String tagName, int tagId, String imageUrl) {
        Intent intent = new Intent(context, PhotoGraphTagActivity.class);
        // Tag name, id and image url go under PhotoGraphTagActivity's own keys.
        intent.putExtra(PhotoGraphTagActivity.PHOTOGRAPH_TAG_NAME, tagName);
        intent.putExtra(PhotoGraphTagActivity.PHOTOGRAPH_TAG_ID, tagId);
        intent.putExtra(PhotoGraphTagActivity.PHOTOGRAPH_TAG_URL, imageUrl);
        start(context, intent);
    }

    /** The new-album screen with no pictures picked yet. */
    public static void enterNewAlbum(Activity activity) {
        // The answer arrives under REQUEST_CODE_CREATE_ALBUM, the same code the createAlbum
        // methods use.
        activity.startActivityForResult(new Intent(activity, NewAlbumActivity.class), REQUEST_CODE_CREATE_ALBUM);
    }

    public static void createAlbum(Activity activity, ArrayList<String> photoPaths) {
        Intent intent = new Intent(activity, NewAlbumActivity.class);
        // The picked paths go under the plain key "photograph_list".
        intent.putStringArrayListExtra("photograph_list", photoPaths);
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE_ALBUM);
    }

    /** As createAlbum, with the tag of the tag page preselected. */
    public static void createAlbum(Activity activity, ArrayList<String> photoPaths, int tagId) {
        Intent intent = new Intent(activity, NewAlbumActivity.class);
        intent.putStringArrayListExtra("photograph_list", photoPaths);
        // Only this overload sends "tag_id".
        intent.putExtra("tag_id", tagId);
        activity.startActivityForResult(intent, REQUEST_CODE_CREATE_ALBUM);
    }

    public static void showWallpaperActivity(Context context, Uri imageUri, int maxSizeTimes) {
        Intent intent = new Intent(context, WallpaperActivity.class);
        // The size multiple is stored under GalleryShowActivity's key MAX_SIZE_MULTIPLY, not under
        // a key of WallpaperActivity.
        intent.putExtra(WallpaperActivity.PARAMS_ORI_URI, imageUri);
        intent.putExtra(GalleryShowActivity.MAX_SIZE_MULTIPLY, maxSizeTimes);
        start(context, intent);
    }

    public static void showGalleryImage(Activity activity, Uri oriUri, Uri thumbUri, int defaultRes,
                                        boolean showDialog, boolean singleTapClose) {
        // Wraps each uri in a one-element list and opens at position 0; a null thumbUri is still
        // sent as a list holding null, whereas a null list would leave the extra out.
        ArrayList<Uri> ori = new ArrayList<Uri>();
        ori.add(oriUri);
        ArrayList<Uri> thumb = new ArrayList<Uri>();
        thumb.add(thumbUri);
        showGalleryMultipleImage(activity, ori, thumb, 0, defaultRes, showDialog, singleTapClose);
    }

    /**
     * Full-screen pictures starting at position. thumbUris may be null; defaultRes is shown for a
     * picture that cannot be loaded.
     */
    public static void showGalleryMultipleImage(Context context, ArrayList<Uri> oriUris, ArrayList<Uri> thumbUris,
                                                int position, int defaultRes, boolean showDialog,
                                                boolean singleTapClose) {
        Intent intent = new Intent(context, GalleryShowActivity.class);
        intent.putParcelableArrayListExtra(GalleryShowActivity.PARAMS_ORI_URIS, oriUris);
        // A null list leaves the thumbnail extra out.
        if (thumbUris != null) {
            intent.putParcelableArrayListExtra(GalleryShowActivity.PARAMS_THUMB_URIS, thumbUris);
        }
        intent.putExtra(GalleryShowActivity.PARAMS_SHOWPOSITION, position);
        intent.putExtra(GalleryShowActivity.PARAMS_DEFAULT_IMAGE_RESOURCE, defaultRes);
        intent.putExtra(GalleryShowActivity.PARAMS_SHOWDIALOG, showDialog);
        intent.putExtra(GalleryShowActivity.PARAMS_SINGLE_TAP_CLOSE, singleTapClose);
        start(context, intent);
    }

    // ---- links and media

    /** A link inside the app: forum post links open the post, others a web page. */
    public static void viewUrl(Context context, String url) {
        // An empty url is ignored before any Intent is built.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The component is given explicitly, so every link goes to PostDetailActivity, with
        // ACTION_VIEW and the url as data.
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        start(context, intent);
    }

    /** A link in the system browser (or whatever app handles it). */
    public static void viewSystemBrowerUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // An implicit intent, so the system chooses the app that handles the url.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e("UIController", "no app for " + url);
        }
    }

    public static void viewVideoPlay(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The url travels as the Intent's data, not as an extra.
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.setData(Uri.parse(url));
        start(context, intent);
    }
}
