/*
 * Robolectric tests drive the gallery and album screens through their long-press menus and share
 * action. They check the saved file's bytes, the bytes handed to the wallpaper manager, and the
 * request given to the WeChat API object. The nested WallpaperManager shadow records each stream
 * in a static map keyed by its which flag; the wallpaper test clears the map first and reads it
 * once the wallpaper screen finishes. longPressLoadedPage is the common path: it picks the visible
 * page, waits for the photo to load, long-presses it and returns the menu dialog, whose list
 * position 0 saves and position 1 opens the wallpaper screen.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.GalleryShowActivity;
import com.meizu.flyme.flymebbs.activity.PhotographDetailActivity;
import com.meizu.flyme.flymebbs.activity.WallpaperActivity;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.fragment.GalleryShowFragment;
import com.meizu.flyme.flymebbs.share.ShareWeChatUtil;
import com.meizu.flyme.flymebbs.utils.UIController;
import com.meizu.flyme.flymebbs.widget.wallpaper.ImageTextView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXApiImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Save a photo, set it as wallpaper, share an album to WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = GalleryShareTest.Wallpapers.class)
public class GalleryShareTest {
    private static final String PHOTO = "http://image.res.example/get/flymebbs/bbs_app/seed/a201a.jpg";

    /** Robolectric's own wallpaper shadow names a class android-all 35 lacks; this one keeps what is set. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Keyed by the which flag, with the whole stream as the value; the one-argument setStream
         * lands under FLAG_SYSTEM. Being static, it outlives each test instance, so the wallpaper
         * test must clear it itself.
         */
        static final Map<Integer, byte[]> SET = new HashMap<Integer, byte[]>();

        /**
         * Empty constructor body, so creating the manager touches no service, context or handler.
         */
        @Implementation
        protected void __constructor__(android.app.IWallpaperManager service, android.content.Context context,
                android.os.Handler handler) {
        }

        @Implementation
        protected void setStream(InputStream in) throws IOException {
            // Forwards to the four-argument form with no crop, backup on and FLAG_SYSTEM, so both
            // entry points record under the same key.
            setStream(in, null, true, WallpaperManager.FLAG_SYSTEM);
        }

        @Implementation
        protected int setStream(InputStream in, Rect crop, boolean backup, int which) throws IOException {
            // Reads the stream to its end; a later set with the same flag replaces the earlier
            // bytes.
            SET.put(which, in.readAllBytes());
            return 1;
        }
    }

    @Before
    public void freshServer() {
        TestSupport.freshServer();
    }

    /** The visible page once its original has loaded, long-pressed; answers the menu. */
    private static AlertDialog longPressLoadedPage(FragmentActivity activity) {
        // The fragment manager's list can be null before the pager attaches its pages, and the
        // loop below would then throw.
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().getFragments() != null);
        GalleryShowFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Keeps the last fragment that is both a GalleryShowFragment and user-visible. If none
            // matches, page stays null and getView below throws NullPointerException.
            page = f instanceof GalleryShowFragment && f.getUserVisibleHint() ? (GalleryShowFragment) f : page;
        }
        View view = page.getView();
        // The long press only offers the menu on a loaded photo, and the loading view leaving
        // VISIBLE marks that the image has arrived.
        TestSupport.idleUntil(() -> view.findViewById(R.id.loadingview).getVisibility() != View.VISIBLE);
        view.findViewById(R.id.photoview).performLongClick();
        // Takes whatever dialog Robolectric saw last, assuming the long press opened one; the cast
        // fails if it is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void savePhotoToThePicturesFolder() throws Exception {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the started intent instead of launching it, so the next statement
        // builds GalleryShowActivity from that intent.
        UIController.showGalleryImage(post, Uri.parse(PHOTO), Uri.parse(PHOTO), 0, true, false);
        GalleryShowActivity gallery = Robolectric.buildActivity(GalleryShowActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        AlertDialog menu = longPressLoadedPage(gallery);
        File dir = new File(AppConfig.PICTURE_SAVE_DIR);
        // Snapshot of the files already present, or an empty list if the folder is missing. The
        // difference after the save then isolates the one new file even if earlier runs left
        // pictures there.
        ArrayList<String> before = new ArrayList<String>(dir.exists() ? Arrays.asList(dir.list()) : new ArrayList<String>());
        // Position 0 of the long-press menu is the save entry.
        shadowOf(menu.getListView()).performItemClick(0);
        ArrayList<String> saved = new ArrayList<String>(Arrays.asList(dir.list()));
        saved.removeAll(before);
        assertEquals(1, saved.size());
        File file = new File(dir, saved.get(0));
        // Compares with a fresh download of the same URL, so the saved file must match the served
        // image byte for byte.
        assertArrayEquals(new URL(PHOTO).openStream().readAllBytes(), Files.readAllBytes(file.toPath()));
        // The toast must carry the absolute path of the file just found, formatted into
        // gallery_show_save_image_success.
        assertEquals(gallery.getString(R.string.gallery_show_save_image_success, file.getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());
    }

    private static PhotographDetailActivity album201() {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        UIController.viewPhotographDetail(list, "201");
        return Robolectric.buildActivity(PhotographDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void setWallpaperFromTheAlbumPhotoMenu() {
        // SET is static, so another test may already have filled it.
        Wallpapers.SET.clear();
        PhotographDetailActivity detail = album201();
        // Position 1 of the same menu opens the wallpaper screen instead of saving.
        shadowOf(longPressLoadedPage(detail).getListView()).performItemClick(1);
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());
        WallpaperActivity wallpaper = Robolectric.buildActivity(WallpaperActivity.class, started).setup().get();
        wallpaper.findViewById(R.id.btn_wallpaper_desk).performClick();
        // The wallpaper screen finishes after setting the image, so waiting on isFinishing orders
        // the read of SET after the write.
        TestSupport.idleUntil(wallpaper::isFinishing);
        byte[] png = Wallpapers.SET.get(WallpaperManager.FLAG_SYSTEM);
        // Only checks that the recorded bytes decode to an image of positive width; format and
        // size are not pinned.
        assertTrue(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() > 0);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void wallpaperButtonCaptionSizeIsAppliedOnce() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageTextView button = new ImageTextView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.captionSize, "12sp").build());
        // 12sp at xxhdpi (density 3) is 36px. If the size were scaled twice it would be 108px, so
        // the 0.5 tolerance catches any double application.
        assertEquals(36f, ((TextView) button.findViewById(R.id.text_tv)).getTextSize(), 0.5f);
    }

    @Test
    public void shareAlbumToWeChatChat() {
        PhotographDetailActivity detail = album201();
        // The long press serves only to wait for the page to load; dismissing the menu keeps it
        // out of the way of the share action.
        longPressLoadedPage(detail).dismiss();
        ResolveInfo wechat = new ResolveInfo();
        wechat.activityInfo = new ActivityInfo();
        wechat.activityInfo.packageName = "com.tencent.mm";
        wechat.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        wechat.activityInfo.applicationInfo = new ApplicationInfo();
        wechat.activityInfo.applicationInfo.packageName = "com.tencent.mm";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), wechat);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_share));

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent session = null;
        // Keeps the last initial intent whose class ends in ShareWechatSessionActivity; if there
        // is none, session stays null and building the activity fails.
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            Intent i = (Intent) p;
            session = i.getComponent().getClassName().endsWith("ShareWechatSessionActivity") ? i : session;
        }
        // Setting up this activity sends the request, and the API object keeps the last request
        // for the checks below.
        Robolectric.buildActivity(ShareWechatSessionActivity.class, session).setup();
        SendMessageToWX.Req req = (SendMessageToWX.Req) ((WXApiImpl) ShareWeChatUtil.getInstance().getWxApi()).getLastReq();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Sunset at the bay", req.message.title);
        String path = ((WXImageObject) req.message.mediaObject).imagePath;
        // The image must have been written under the picture save folder and be non-empty before
        // it is handed over.
        assertTrue(path.startsWith(AppConfig.PICTURE_SAVE_DIR) && new File(path).length() > 0);
        assertTrue(req.message.thumbData.length > 0);
    }
}
