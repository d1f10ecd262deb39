/*
 * These tests cover the signed-in user's own pages, each opened through the Pages helpers as a
 * user-tab row would open it, then checked by waiting for texts and, where needed, by calling the
 * API directly. setUp resets the server and signs in alice, so every page shows alice's seeded
 * content and every request carries tok-alice. The tall-screen qualifier lets more list rows be
 * laid out at once, so the texts of several rows can be found.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.meizu.flyme.flymebbs.activity.NotifiesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The user's own pages as the user tab opens them: collections, posts, replies, photos, notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class UserPagesTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.signIn("tok-alice", "1", "alice");
    }

    @Test
    public void collectionsListAndDeleteTwo() {
        // Opens the collections page from its user-tab row.
        Activity a = Pages.openFromUserTab(R.id.user_center_collection_rl);
        Pages.waitForTexts(a, "Camera night mode samples", "Beta notes for the spring build");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.my_collections_list_recycle);
        // The long press starts selection with the first row; the idle lets that take effect
        // before the second row is tapped, so both rows are picked.
        list.getChildAt(0).performLongClick();
        shadowOf(getMainLooper()).idle();
        list.getChildAt(1).performClick();
        a.getWindow().getDecorView().findViewById(R.id.action_settings_delete).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((AlertDialog) sheet).getListView().performItemClick(null, 0, 0);
        // Once both are deleted the list shows its empty text.
        Pages.waitForTexts(a, a.getString(R.string.my_collections_empty));
        assertFalse(Pages.texts(a).contains("Camera night mode samples"));
        // The API is asked directly so the test checks that the deletion reached the server and
        // not only the list.
        assertTrue(Pages.api("https://bbs-api.example/user/collections?access_token=tok-alice", null).contains("\"list\":[]"));
    }

    @Test
    public void myPostsShowOnlyMine() {
        Activity a = Pages.openFromUserTab(R.id.user_center_post_rl);
        // alice's posts must appear while another user's post must not.
        Pages.waitForTexts(a, "Dark mode suggestion", "Battery life after the update", "Forum rules");
        assertFalse(Pages.texts(a).contains("Camera night mode samples"));
    }

    @Test
    public void repliesToMeAndMyReplies() {
        // bob answers alice's post: it shows under replies to me
        Pages.api("https://bbs-api.example/thread/comment", "access_token=tok-bob&tid=105&content=Agree+with+the+dark+theme");
        // The page shows bob's new reply to alice together with the seeded replies.
        Activity a = Pages.openFromUserTab(R.id.user_center_correlation_rl);
        Pages.waitForTexts(a, "Agree with the dark theme", "+1 for dark mode.", "Any battery drain?", "Installed it, smooth so far.");
    }

    /** Each page read again with no network: what it showed online comes from its cache. */
    @Test
    public void pagesOfflineFromTheirCache() {
        // rows and shown are paired by index: each row's page must show the texts at the same
        // index.
        int[] rows = {R.id.user_center_collection_rl, R.id.user_center_post_rl, R.id.user_center_correlation_rl, R.id.user_center_photo_rl};
        String[][] shown = {{"Camera night mode samples", "Beta notes for the spring build"},
                {"Dark mode suggestion", "Battery life after the update", "Forum rules"},
                {"+1 for dark mode.", "Any battery drain?", "Installed it, smooth so far."},
                {"Cat nap", "Sunset at the bay"}};
        for (int i = 0; i < rows.length; i++) {
            Pages.waitForTexts(Pages.openFromUserTab(rows[i]), shown[i]);
        }
        // The network is turned off only after every page has loaded once online, so each page has
        // filled its cache.
        Pages.setOnline(false);
        // The second pass expects the same texts, which can only come from each page's cache.
        for (int i = 0; i < rows.length; i++) {
            Pages.waitForTexts(Pages.openFromUserTab(rows[i]), shown[i]);
        }
    }

    @Test
    public void myPhotosShowMyAlbums() {
        Activity a = Pages.openFromUserTab(R.id.user_center_photo_rl);
        Pages.waitForTexts(a, "Cat nap", "Sunset at the bay");
        // The photos page must leave out "City lights".
        assertFalse(Pages.texts(a).contains("City lights"));
    }

    @Test
    public void notificationsOpenWithTheirTitle() {
        // The notifications screen is built directly, and its title is checked through the string
        // resource.
        Activity a = Robolectric.buildActivity(NotifiesActivity.class).setup().get();
        assertTrue(Pages.texts(a).contains(a.getString(R.string.my_news_notify)));
    }
}
