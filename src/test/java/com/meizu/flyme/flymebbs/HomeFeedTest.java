/*
 * Robolectric tests of MainActivity's home feed against the seeded server, comparing adapter rows
 * with FIRST_PAGE after loaded() builds the activity and waits for data. rows() reduces each
 * adapter item except the last to "itemType" or "itemType:tid", so one list of strings stands for
 * a whole page. The other helpers count a content URI's rows, walk the view tree depth-first and
 * tap a view's nearest clickable ancestor, returning the intent it started. The tests cover the
 * server path with its database cache, paging and refresh, the cached feed with the network down,
 * tap targets, the post's comment box, and an expired token.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import flyme.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.meizu.flyme.flymebbs.activity.ForumActivity;
import com.meizu.flyme.flymebbs.activity.HotListActivity;
import com.meizu.flyme.flymebbs.activity.MainActivity;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.PostListActivity;
import com.meizu.flyme.flymebbs.adapter.HomeFragmentAdapter;
import com.meizu.flyme.flymebbs.bean.BannerRecommend;
import com.meizu.flyme.flymebbs.bean.HomeInfo;
import com.meizu.flyme.flymebbs.core.AppConfig;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract;
import com.meizu.flyme.flymebbs.fragment.HomeFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed: rows from home/index, paging by display_order, the cache offline, taps, token errors. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /** The seeded first page: banners, forum grid, hot header/5 posts/footer, recommend header, 4 of 5 recommended posts. */
    private static final List<String> FIRST_PAGE = Arrays.asList("4", "5", "6", "13:108", "13:104", "12:101", "12:102",
            "13:105", "9", "7", "2:101", "1:102", "3:104", "3:105");

    /**
     * Application context from the runner, used for the content resolver and system services; set
     * anew before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        // Each test starts from a freshly seeded server, so row lists and counts do not depend on
        // earlier tests.
        TestSupport.freshServer();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void feedFromServerShowsItsRowsCachesThemAndTheRedDot() {
        TestSupport.signIn("tok-alice", "1", "alice");
        // Gives the telephony shadow a device id; both signed-in tests set it before building the
        // activity.
        imei();
        MainActivity main = loaded();
        assertEquals(FIRST_PAGE, rows(main));
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(Arrays.asList("MX Phones", "Hot", "Forum rules")));
        // alice has 3 unread messages and notices on the server
        TestSupport.idleUntil(() -> main.findViewById(R.id.red_dot).getVisibility() == View.VISIBLE);
        // The recommend count is awaited before the table counts are read; its expected 4 matches
        // the four recommended post rows in FIRST_PAGE.
        TestSupport.idleUntil(() -> count(FlymebbsDataContract.Recommend.CONTENT_URI) == 4);
        assertEquals(2, count(FlymebbsDataContract.Banner.CONTENT_URI));
        assertEquals(5, count(FlymebbsDataContract.RecommendForumTable.CONTENT_URI));
        assertEquals(5, count(FlymebbsDataContract.Hot.CONTENT_URI));
    }

    @Test
    public void pullUpLoadsMoreByDisplayOrderUntilNoMoreAndPullDownStartsOver() {
        MainActivity main = loaded();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.index_lv);
        // The first pull-up adds exactly one row, recommended post 106, which the first page left
        // out.
        home(main).onPullUp2LoadMore();
        TestSupport.idleUntil(() -> rows(main).size() == FIRST_PAGE.size() + 1);
        assertEquals("3:106", rows(main).get(FIRST_PAGE.size()));
        home(main).onPullUp2LoadMore();
        // The second pull-up finds nothing more. The list's private isShowFooterView flag, read by
        // reflection, turning false marks the end, and the row count must not change.
        TestSupport.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(list, "isShowFooterView"));
        assertEquals(FIRST_PAGE.size() + 1, rows(main).size());
        // Pull-down starts over, replacing the list with the first page and dropping the appended
        // row.
        home(main).onPullDown2Refresh();
        TestSupport.idleUntil(() -> rows(main).size() == FIRST_PAGE.size());
        assertEquals(FIRST_PAGE, rows(main));
    }

    @Test
    public void offlineTheFeedComesFromTheCacheAndBannersKeepTheirLinks() {
        loaded();
        // Waits until the first run has written the cache, since the offline run below must
        // rebuild the page from it.
        TestSupport.idleUntil(() -> count(FlymebbsDataContract.Recommend.CONTENT_URI) == 4);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active Wi-Fi network as disconnected, so the app sees itself offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        server.ForumServer.reset();
        MainActivity offline = loaded();
        // Offline, the same fourteen rows come back in the same order.
        assertEquals(FIRST_PAGE, rows(offline));
        // the second seeded banner has no post, only a link
        View banner = find(offline.findViewById(R.id.fragment_forum_bannersviwe),
                v -> v.getTag(R.id.banner_item_layout) instanceof BannerRecommend
                        && ((BannerRecommend) v.getTag(R.id.banner_item_layout)).postId == 0);
        // The link-only banner must still open PostDetailActivity, with ACTION_VIEW and the
        // banner's link as data, showing that the link survived the cache.
        banner.performClick();
        Intent opened = shadowOf(offline).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://bbs.example/event"), opened.getData());
    }

    @Test
    public void tapsOpenWhatTheRowsName() {
        MainActivity main = loaded();
        View root = main.getWindow().getDecorView();
        // Forum grid slots are found by their caption text and tapped through tap(), which climbs
        // to the clickable parent.
        assertEquals(ForumActivity.class.getName(), tap(main, find(root, withText("All forums"))).getComponent().getClassName());
        assertEquals(PhotographActivity.class.getName(), tap(main, find(root, withText("魅拍"))).getComponent().getClassName());
        Intent forum = tap(main, find(root, withText("MX Phones")));
        assertEquals(PostListActivity.class.getName(), forum.getComponent().getClassName());
        // A forum slot passes its forum id and its name as the fid and title extras.
        assertEquals("10", forum.getStringExtra("fid"));
        assertEquals("MX Phones", forum.getStringExtra("title"));
        assertEquals(HotListActivity.class.getName(), tap(main, main.findViewById(R.id.home_item_hot_more)).getComponent().getClassName());

        RecyclerView list = (RecyclerView) main.findViewById(R.id.index_lv);
        // onItemClick is called directly with the row's adapter position taken from FIRST_PAGE;
        // "13:108" is a hot post row and opens tid 108.
        home(main).onItemClick(list, null, FIRST_PAGE.indexOf("13:108"), 0);
        assertEquals("108", shadowOf(main).getNextStartedActivity().getStringExtra("tid"));
        home(main).onItemClick(list, null, FIRST_PAGE.indexOf("1:102"), 0);
        Intent recommended = shadowOf(main).getNextStartedActivity();
        assertEquals("102", recommended.getStringExtra("tid"));
        // A recommended post row also sets isFromHomePageRecommendPost.
        assertTrue(recommended.getBooleanExtra("isFromHomePageRecommendPost", false));
        home(main).onItemClick(list, null, FIRST_PAGE.indexOf("6"), 0);
        // The forum grid row "6" starts nothing through onItemClick; its slots handle their own
        // taps.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPostOpensWithItsCommentBarClosedAndBackLeavesItCleanly() {
        MainActivity main = loaded();
        home(main).onItemClick((RecyclerView) main.findViewById(R.id.index_lv), null, FIRST_PAGE.indexOf("12:101"), 0);
        // Touch mode decides whether views take focus without a tap, so it is set before the post
        // opens and the box starts unfocused.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);   // as on a phone
        Activity post = Pages.follow(shadowOf(main).getNextStartedActivity());
        Pages.waitForTexts(post, "Battery life after the update");
        // Runs a second of posted work, so any delayed focus or panel change has already happened
        // when the checks run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View box = post.findViewById(R.id.edit_comment_editText);
        assertFalse(box.hasFocus());
        assertFalse(post.findViewById(R.id.emoji_linearLayout).isShown());
        box.requestFocus();   // a tap on the box
        // Focusing the box is what brings the emoji panel up.
        TestSupport.idleUntil(() -> post.findViewById(R.id.emoji_linearLayout).isShown());
        post.onBackPressed();
        Pages.last.pause().stop().destroy();
        // Runs the work posted by back and destroy before the destroyed check.
        shadowOf(getMainLooper()).idle();
        assertTrue(post.isDestroyed());
    }

    @Test
    public void anExpiredTokenSignsOutTellsTheUserAndTheFeedStillLoads() {
        TestSupport.signIn("tok-expired", "1", "alice");
        imei();
        MainActivity main = loaded();
        // Despite the expired token the full first page still loads.
        assertEquals(FIRST_PAGE, rows(main));
        assertTrue(android.text.TextUtils.isEmpty(AppConfig.getAccessToken(context)));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    private void imei() {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("864123456789012");
    }

    /**
     * rows() never counts the last adapter item, so more than one item means at least one row has
     * arrived.
     */
    private static MainActivity loaded() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idleUntil(() -> adapter(main).getItemCount() > 1);
        return main;
    }

    private static HomeFragment home(MainActivity main) {
        // Assumes the home fragment is the first fragment in the manager; the cast fails
        // otherwise.
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    private static HomeFragmentAdapter adapter(MainActivity main) {
        return (HomeFragmentAdapter) ((RecyclerView) home(main).getView().findViewById(R.id.index_lv)).getAdapter();
    }

    /** Each row as "itemType", with ":tid" on post rows. */
    private static List<String> rows(MainActivity main) {
        List<String> rows = new ArrayList<>();
        // Stops one short of getItemCount, leaving out the last item.
        for (int i = 0; i < adapter(main).getItemCount() - 1; i++) {
            HomeInfo info = adapter(main).getItem(i);
            // A recommend entry wins over a hot one, and rows with neither get no suffix: the
            // banner row stays "4", while hot post 108 becomes "13:108".
            String tid = info.recommend != null ? info.recommend.tid : info.hot != null ? info.hot.tid : null;
            rows.add(info.itemType + (tid == null ? "" : ":" + tid));
        }
        return rows;
    }

    private int count(Uri uri) {
        // try-with-resources closes the cursor even if getCount throws.
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static Intent tap(MainActivity main, View view) {
        // a forum slot is the clickable parent of its name
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Null when the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    private static java.util.function.Predicate<View> withText(String text) {
        return v -> v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString());
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        // Pre-order depth-first: the view itself, then children in index order. The first match
        // wins, and null means none matched.
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // The predicate always answers false so that find visits every view; it is used only to
        // gather the shown texts in tree order.
        find(view, v -> {
            if (v instanceof android.widget.TextView && v.isShown()) {
                texts.add(((android.widget.TextView) v).getText().toString());
            }
            return false;
        });
        return texts;
    }
}
