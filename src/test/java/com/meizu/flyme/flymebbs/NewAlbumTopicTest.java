/*
 * Exercises creating an album and a new topic end to end under Robolectric with native graphics.
 * Tests write real PNG files, serve them through the Media content provider registered for the
 * media authority, and give their content URIs to the screens as a picker result. Each test signs
 * in against a freshly reset server, drives the starting screen, builds the started creation
 * activity from its intent, sends, and waits for it to finish. It then feeds the result back to
 * the starter with receiveResult. Results are checked in adapters and with plain GET requests
 * against the server.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.b.a.handler.ImageUploadHelper;
import com.meizu.flyme.flymebbs.activity.NewAlbumActivity;
import com.meizu.flyme.flymebbs.activity.NewTopicActivity;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.PostListActivity;
import com.meizu.flyme.flymebbs.adapter.PhotoGraphLatestAdapter;
import com.meizu.flyme.flymebbs.adapter.PhotoListAdapter;
import com.meizu.flyme.flymebbs.adapter.PostListAdapter;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.fragment.PhotoGraphLatestFragment;
import com.meizu.flyme.flymebbs.utils.UIController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new album, a new topic: from the screens that start them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewAlbumTopicTest {

    /** The device's media: content://media/external/images/media/N answers its file in _data. */
    public static class Media extends ContentProvider {
        /**
         * A URI's last path segment indexes this list, so the order of adds decides which file
         * each URI answers. The list is static and shared by every provider instance and every
         * test.
         */
        static final ArrayList<String> FILES = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the _data column is returned, whatever projection is asked for.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            // For example, .../media/1 answers FILES.get(1). A segment past the end throws
            // IndexOutOfBoundsException, and a non-number throws NumberFormatException.
            c.addRow(new Object[]{FILES.get(Integer.parseInt(uri.getLastPathSegment()))});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, matching the files photo() writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert answers null, and delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** A photo in the device's media, as the picker answers it. */
    private static Uri photo(String name, int w, int h) throws Exception {
        // Files go in the DCIM folder of external storage; mkdirs does nothing if the folder
        // already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        // A blank bitmap of the given size is written as PNG at quality 100, so its width and
        // height can be checked after upload (40×30 in the first test).
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Media.FILES.add(f.getAbsolutePath());
        // The URI ends with the new file's index: the first photo after a clear is .../media/0,
        // and the second is .../media/1.
        return Uri.parse("content://media/external/images/media/" + (Media.FILES.size() - 1));
    }

    /**
     * The static list is cleared before the provider is registered, so indices restart at 0 for
     * this test.
     */
    private static void signedInWithMedia() {
        TestSupport.freshServer();
        TestSupport.signIn("tok-alice", "1", "alice");
        Media.FILES.clear();
        Robolectric.setupContentProvider(Media.class, "media");
    }

    private static String get(String url) throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response body as one token.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static CharSequence message(Dialog d) {
        // Reads the message TextView of a platform dialog; the new topic tests use it to read
        // their validation alerts.
        return ((TextView) d.findViewById(android.R.id.message)).getText();
    }

    @Test
    public void newAlbumWithTwoPhotosAndATagShowsInLatest() throws Exception {
        signedInWithMedia();
        ArrayList<Uri> picked = new ArrayList<Uri>();
        picked.add(photo("a.png", 40, 30));
        picked.add(photo("b.png", 30, 60));
        // The album list is fully built, and its pager moves to the second page before the create
        // button is pressed.
        PhotographActivity albums = Robolectric.buildActivity(PhotographActivity.class).setup().get();
        ((ViewPager) albums.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The button asks for a pick first. The test answers that pick itself, with the two URIs
        // under the fileList extra.
        albums.findViewById(R.id.create_photograph_btn).performClick();
        ShadowActivity shadow = shadowOf(albums);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("fileList", picked));
        // Receiving the pick makes the album list start the new album screen for result, which is
        // read here.
        ShadowActivity.IntentForResult create = shadow.getNextStartedActivityForResult();

        // Built from the very intent the list started, so the screen carries the picked photos.
        NewAlbumActivity album = Robolectric.buildActivity(NewAlbumActivity.class, create.intent).setup().get();
        View labels = album.findViewById(R.id.label_layout);
        ArrayList<View> night = new ArrayList<View>();
        // Tags load asynchronously, so the label layout is searched again until a view with the
        // text Night appears.
        TestSupport.idleUntil(() -> {
            labels.findViewsWithText(night, "Night", View.FIND_VIEWS_WITH_TEXT);
            return !night.isEmpty();
        });
        // Selects the tag, then sends from the menu. The screen finishes once creation is done.
        night.get(0).performClick();
        album.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        TestSupport.idleUntil(album::isFinishing);
        // Hands the finished screen's result back to the album list, as the system would, before
        // the latest page is read.
        shadow.receiveResult(create.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());

        PhotoGraphLatestFragment latest = null;
        // Keeps the last PhotoGraphLatestFragment found among the attached fragments.
        for (Fragment f : albums.getSupportFragmentManager().getFragments()) {
            latest = f instanceof PhotoGraphLatestFragment ? (PhotoGraphLatestFragment) f : latest;
        }
        RecyclerView grid = (RecyclerView) latest.getView().findViewById(R.id.waterfall_recyeview);
        // The first adapter item is taken to be the new album.
        PhotoGraph first = ((PhotoGraphLatestAdapter) grid.getAdapter()).getList().get(0);
        String id = first.getAlbumId();
        // The new album must appear in the newest list and in the list for tag_id=2, the id the
        // test expects for Night.
        assertTrue(get("https://api.forum.example/album/newest").contains("\"album_id\":\"" + id + "\""));
        assertTrue(get("https://api.forum.example/album/tagAlbums?tag_id=2").contains("\"album_id\":\"" + id + "\""));
        // The first item's image URL serves the first picked photo at its original 40×30 size.
        Bitmap served = BitmapFactory.decodeStream(new URL(first.getImgUrl()).openStream());
        assertEquals(40, served.getWidth());
        assertEquals(30, served.getHeight());
    }

    @Test
    public void failedUploadOffersRetryWithTheTagOfTheTagPage() throws Exception {
        signedInWithMedia();
        photo("c.png", 20, 20);
        // A copy of the file paths, passed as plain paths and not as URIs.
        ArrayList<String> paths = new ArrayList<String>(Media.FILES);
        // A bare activity is enough as the caller: createAlbum with tag 3 starts the new album
        // screen from it.
        Activity tagPage = Robolectric.buildActivity(Activity.class).setup().get();
        UIController.createAlbum(tagPage, paths, 3);
        NewAlbumActivity album = Robolectric.buildActivity(NewAlbumActivity.class,
                shadowOf(tagPage).getNextStartedActivity()).setup().get();
        // Waits for the label view's data, so sending does not happen before the tags have loaded.
        TestSupport.idleUntil(() -> ((com.meizu.flyme.flymebbs.widget.SearchLabelView) album.findViewById(R.id.label_layout)).getData() != null);
        // With no retries, no timeout wait and the proxy set on the next line, the upload cannot
        // reach the server.
        ImageUploadHelper.client.setMaxRetriesAndTimeout(0, 0);
        ImageUploadHelper.client.setProxy("127.0.0.10", 9);
        // The finally restores the shared static upload client (no proxy, 5 retries and a 1500
        // timeout), so later tests get a working client even if the wait fails.
        try {
            album.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
            // Waits until an AlertDialog is showing, which is the upload-failure prompt.
            TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            ImageUploadHelper.client.getHttpClient().getParams().removeParameter("http.route.default-proxy");
            ImageUploadHelper.client.setMaxRetriesAndTimeout(5, 1500);
        }
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(album.getString(R.string.image_upload_fail),
                ((TextView) retry.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        // The retry runs after the finally has removed the proxy, so this time the upload goes
        // through. The screen then finishes with tag 3 from createAlbum, returned as the string
        // [3].
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(album::isFinishing);
        assertEquals("[3]", shadowOf(album).getResultIntent().getStringExtra("tag_ids"));
    }

    @Test
    public void anUnreadablePickKeepsTheOtherPicks() throws Exception {
        signedInWithMedia();
        photo("e.png", 10, 10);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // One file and no tag.
        UIController.createAlbum(host, new ArrayList<String>(Media.FILES));
        NewAlbumActivity album = Robolectric.buildActivity(NewAlbumActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) album.findViewById(R.id.photograph_preview);
        // Clicking position 1, the slot after the single photo, starts a pick for more photos.
        grid.performItemClick(null, 1, 1);
        // Index 1 now names a path with no file, so URI .../media/1 is an unreadable pick, and
        // f.png becomes index 2.
        Media.FILES.add("/nowhere/gone.png");
        Uri gone = Uri.parse("content://media/external/images/media/1");
        Uri kept = photo("f.png", 10, 10);
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("fileList", new ArrayList<Uri>(Arrays.asList(gone, kept))));
        // The grid must keep the original file and the readable new one in order, dropping only
        // the unreadable path.
        assertEquals(Arrays.asList(Media.FILES.get(0), Media.FILES.get(2)), ((PhotoListAdapter) grid.getAdapter()).getmImageList());
    }

    @Test
    public void newTopicWithAnImageShowsInItsForum() throws Exception {
        signedInWithMedia();
        Uri image = photo("d.png", 50, 20);
        // Opens the post list of forum 10.
        PostListActivity posts = Robolectric.buildActivity(PostListActivity.class,
                new Intent().putExtra("fid", "10").putExtra("title", "MX Phones")).setup().get();
        RecyclerView list = (RecyclerView) posts.findViewById(R.id.topic_lv);
        // Waits for more than two items, so the list has loaded before the new topic button is
        // pressed.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        posts.findViewById(R.id.new_topic_btn).performClick();
        ShadowActivity shadow = shadowOf(posts);
        ShadowActivity.IntentForResult start = shadow.getNextStartedActivityForResult();

        NewTopicActivity topic = Robolectric.buildActivity(NewTopicActivity.class, start.intent).setup().get();
        View category = topic.findViewById(R.id.new_topic_category_layout);
        // The category row is waited for until it is visible, and only then opened.
        TestSupport.idleUntil(() -> category.getVisibility() == View.VISIBLE);
        category.performClick();
        // Picks the second entry in the category dialog's list.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ((EditText) topic.findViewById(R.id.new_topic_subject)).setText("Battery tips");
        ((EditText) topic.findViewById(R.id.new_topic_content)).setText("Dim the screen.");
        topic.findViewById(R.id.new_topic_add_image).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(topic).getNextStartedActivityForResult();
        // The image pick is answered with the single content URI as the intent data.
        shadowOf(topic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        TestSupport.idleUntil(topic::isFinishing);
        // The finished screen hands back the new thread id under published_tid.
        String tid = shadowOf(topic).getResultIntent().getStringExtra("published_tid");

        // Given that result, the post list opens the new thread's detail page. The next lines
        // check the page's class name and that the id appears in its extras.
        shadow.receiveResult(start.intent, shadowOf(topic).getResultCode(), shadowOf(topic).getResultIntent());
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getExtras().toString().contains(tid));
        PostListAdapter adapter = (PostListAdapter) list.getAdapter();
        // Finds the new tid in the adapter, skipping null items, and passes only once that item's
        // subject matches.
        TestSupport.idleUntil(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i) != null && tid.equals(adapter.getItem(i).getTid())) {
                    return "Battery tips".equals(adapter.getItem(i).getSubject());
                }
            }
            return false;
        });
        String shown = get("https://api.forum.example/thread/show?tid=" + tid);
        // The stored thread must hold the text and an image part of type 2 whose URL points at the
        // image host.
        assertTrue(shown.contains("Dim the screen.") && shown.contains("{\"type\":2,\"content\":\"http:\\/\\/image.res.example"));
    }

    @Test
    public void newTopicRefusesEmptyTitleOrContent() {
        // No media provider is needed here, so only the server reset and sign-in are done.
        TestSupport.freshServer();
        TestSupport.signIn("tok-alice", "1", "alice");
        Activity forum = Robolectric.buildActivity(Activity.class).setup().get();
        // newTopic for forum 11 starts the screen for result from a bare activity.
        UIController.newTopic(forum, "11", "tok-alice");
        NewTopicActivity topic = Robolectric.buildActivity(NewTopicActivity.class,
                shadowOf(forum).getNextStartedActivityForResult().intent).setup().get();
        // Sending with both fields empty shows the title alert first.
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        assertEquals(topic.getString(R.string.post_title_not_null), message(ShadowDialog.getLatestDialog()).toString());
        ((EditText) topic.findViewById(R.id.new_topic_subject)).setText("Only a title");
        ((EditText) topic.findViewById(R.id.new_topic_content)).setText("   ");
        // With a title but content of only spaces, the content alert shows, so whitespace counts
        // as empty.
        topic.onOptionsItemSelected(new RoboMenuItem(R.id.action_post_send));
        assertEquals(topic.getString(R.string.post_content_not_null), message(ShadowDialog.getLatestDialog()).toString());
        // Neither rejected send finishes the screen.
        assertFalse(topic.isFinishing());
    }
}
