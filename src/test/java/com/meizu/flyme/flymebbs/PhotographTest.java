/*
 * Robolectric tests of the album home screen: the chosen and latest tabs with their cached rows,
 * praise and undo from a chosen row, opening a tag page from a tag label, and the no-image dialog
 * on a mobile network. Each test starts after TestSupport.freshServer. Most tests build
 * PhotographActivity, wait on a list's texts or item count, and then check the content provider or
 * the server. The helpers texts, get and clickText are package-visible and also serve
 * PhotographDetailTest. texts walks the view tree for shown text, get returns a server answer's
 * "data" object, and clickText taps every TextView with the given text.
 */
package com.meizu.flyme.flymebbs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.PhotographActivity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.meizu.flyme.flymebbs.activity.PhotoGraphTagActivity;
import com.meizu.flyme.flymebbs.adapter.PhotoGraphLatestAdapter;
import com.meizu.flyme.flymebbs.bean.PhotoGraph;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import javax.net.ssl.HttpsURLConnection;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photo albums: the chosen and latest lists, praise, the tag page. */
@RunWith(RobolectricTestRunner.class)
public class PhotographTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Returns the texts in depth-first order, with each parent before its children.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE, including INVISIBLE, is skipped together with its whole
        // subtree. Hidden children of a shown parent are removed by the same check on the way
        // down.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so the list holds only strings a user would see.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** GET on the server stand-in, as the app would call it; the answer's data. */
    static JSONObject get(String pathAndQuery) throws Exception {
        // The fixed address uses https, which is what makes the cast to HttpsURLConnection valid.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://bbs-api.example/" + pathAndQuery).openConnection();
        try (InputStream in = c.getInputStream()) {
            // The body is read as UTF-8 and only its "data" object is returned. A missing or
            // non-object "data" throws JSONException, and readAllBytes needs Java 9 or later.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    private static RecyclerView.Adapter<?> adapter(View list) {
        // Throws ClassCastException if the view passed in is not a RecyclerView.
        return ((RecyclerView) list).getAdapter();
    }

    @Test
    public void chosenTabListsPicksAndCachesThem() {
        PhotographActivity activity = Robolectric.buildActivity(PhotographActivity.class, new Intent()).setup().visible().get();
        View list = activity.findViewById(R.id.index_lv);
        // A known album description appearing shows the chosen list has loaded.
        TestSupport.idleUntil(() -> texts(list).toString().contains("Sunset at the bay"));
        // Authors and tag labels are checked together: alice and bob as authors, Sky and Night as
        // tags.
        assertTrue(texts(list).containsAll(Arrays.asList("alice", "Sky", "Night", "bob")));
        // Three chosen albums plus one further adapter item.
        assertEquals(3 + 1, adapter(list).getItemCount());
        // The cache is written separately from the display, so the test waits for the provider to
        // hold the same 3 albums.
        TestSupport.idleUntil(() -> rows(activity, FlymebbsDataContract.PhotographChosenTable.CONTENT_URI) == 3);
    }

    private static int rows(Activity activity, android.net.Uri uri) {
        // Queries all columns with no selection. try-with-resources skips close() when the
        // resource is null, so a null cursor is safe here and counts as 0.
        try (Cursor c = activity.getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    @Test
    public void latestTabLoadsWhenSelected() {
        PhotographActivity activity = Robolectric.buildActivity(PhotographActivity.class, new Intent()).setup().visible().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        View list = activity.findViewById(R.id.waterfall_recyeview);
        // Four latest albums plus one further item, matched by 4 rows in the latest table.
        TestSupport.idleUntil(() -> adapter(list).getItemCount() == 4 + 1);
        TestSupport.idleUntil(() -> rows(activity, FlymebbsDataContract.PhotoGraphLatestTable.CONTENT_URI) == 4);
        PhotoGraph first = ((PhotoGraphLatestAdapter) adapter(list)).getItem(0);
        // Album 204 is the first item in the adapter's order.
        assertEquals("204", first.getAlbumId());
    }

    @Test
    public void praiseThenUndoFromTheChosenList() throws Exception {
        // Signs in as bob, user 2, with token tok-bob.
        TestSupport.signIn("tok-bob", "2", "bob");
        PhotographActivity activity = Robolectric.buildActivity(PhotographActivity.class, new Intent()).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.index_lv);
        // More than one attached child is needed because the row checked is child 1. That is an
        // index among attached views, not an adapter position.
        TestSupport.idleUntil(() -> list.getChildCount() > 1);
        // album 202 (bob has not liked it, 1 like)
        View row = list.getChildAt(1);
        TextView count = (TextView) row.findViewById(R.id.chosen_item_like_count);
        assertEquals("1", count.getText().toString());
        // Tapping the favour icon raises the count from 1 to 2.
        row.findViewById(R.id.chosen_item_favour).performClick();
        TestSupport.idleUntil(() -> "2".equals(count.getText().toString()));
        // The server now marks album 202 as favoured for bob's token.
        assertEquals(1, get("album/show?album_id=202&access_token=tok-bob").getInt("is_favour"));
        // Tapping the enclosing praise layout, not the icon, undoes the praise: 2 → 1 and
        // is_favour 0.
        row.findViewById(R.id.chosen_item_praise_ll).performClick();
        TestSupport.idleUntil(() -> "1".equals(count.getText().toString()));
        assertEquals(0, get("album/show?album_id=202&access_token=tok-bob").getInt("is_favour"));
    }

    @Test
    public void tagLabelOpensTheTagsAlbums() {
        PhotographActivity activity = Robolectric.buildActivity(PhotographActivity.class, new Intent()).setup().visible().get();
        View list = activity.findViewById(R.id.index_lv);
        TestSupport.idleUntil(() -> texts(list).contains("Sky"));
        // Taps every TextView reading "Sky" in the list.
        clickText(list, "Sky");
        // The tag page is started from the activity, so the intent comes from the activity's
        // shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoGraphTagActivity.class.getName(), next.getComponent().getClassName());
        PhotoGraphTagActivity tag = Robolectric.buildActivity(PhotoGraphTagActivity.class, next).setup().visible().get();
        View albums = tag.findViewById(R.id.waterfall_recyeview);
        // The tag page's list is waited on until it holds three adapter items.
        TestSupport.idleUntil(() -> adapter(albums).getItemCount() == 1 + 1 + 1);
        assertEquals("Skies and clouds", ((TextView) tag.findViewById(R.id.tag_content)).getText().toString());
    }

    static void clickText(View view, String text) {
        // Visibility is not checked, and the search keeps going after a match, so every matching
        // TextView, shown or not, is clicked.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    @Test
    public void noImageModeDialogTurnsTheModeOff() {
        // The mode is set both in stored settings and in the static field, because the test later
        // checks that both are turned off.
        AppConfig.setWifiImageMode(RuntimeEnvironment.getApplication(), true);
        AppConfig.wifiImageMode = true;
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network, TYPE_MOBILE, is reported as the active one, which is the
        // case where the dialog appears.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // Creating the activity is enough to show the dialog, so the activity itself is not kept.
        Robolectric.buildActivity(PhotographActivity.class, new Intent()).setup().visible().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the mode is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(AppConfig.wifiImageMode);
        assertFalse(AppConfig.getWifiImageMode(RuntimeEnvironment.getApplication()));
    }
}
