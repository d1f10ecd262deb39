/*
 * Robolectric tests drive search from start to finish against seeded server data. The path runs
 * from the main screen's menu to the recommend screen, where hot labels or the search button lead
 * to the result screen and its post and user fragments. The helpers gather the visible texts under
 * a view, find a fragment by type, build the result screen for a keyword and read which activity
 * was started next. The tests assert on these rather than on internal state, and they wait with
 * TestSupport.idleUntil because lists fill only after network answers arrive.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.MainActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.SearchRecommendActivity;
import com.meizu.flyme.flymebbs.activity.SearchResultActivity;
import com.meizu.flyme.flymebbs.activity.UserInfoActivity;
import com.meizu.flyme.flymebbs.adapter.SearchUserAdapter;
import com.meizu.flyme.flymebbs.bean.SearchUser;
import com.meizu.flyme.flymebbs.fragment.SearchPostResultFragment;
import com.meizu.flyme.flymebbs.fragment.SearchUserResultFragment;
import com.meizu.flyme.flymebbs.widget.RefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search from the main screen, hot labels, post and user results, empty and no-hit keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        // The reset runs before every test so that names and titles come from the seeded data and
        // not from changes an earlier test made, such as the codes issued in
        // loadMoreFetchesTheNextPage.
        TestSupport.freshServer();
    }

    /** Texts of the shown views under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view is skipped together with its whole subtree, so a gone empty-view that
        // still holds text such as "No posts found" is not counted as shown; isShown also needs
        // every ancestor visible, which is why the screens are built with visible().
        if (view == null || !view.isShown()) {
            return out;
        }
        // Empty texts are left out so blank labels don't shift the indexes that the ordering
        // assertions use.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // The traversal is depth-first, adding a parent before its children, so list order follows
        // layout order, and the indexOf comparisons depend on that.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the first fragment of the given type in the support fragment manager; when none is
     * found it throws an AssertionError naming the type, so the test fails with that name instead
     * of a NullPointerException.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Builds the result screen directly with the same "keyword" extra the recommend screen sets,
     * and makes it visible so texts can see its views.
     */
    static SearchResultActivity results(String keyword) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        intent.putExtra("keyword", keyword);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().visible().get();
    }

    /**
     * Consumes the next started intent, so a second call returns the intent after it, and fails if
     * nothing was started.
     */
    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void searchFromMainScreenFindsPostsAndOpensOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.action_search));
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent toSearch = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchRecommendActivity.class.getName(), toSearch.getComponent().getClassName());

        SearchRecommendActivity recommend = Robolectric.buildActivity(SearchRecommendActivity.class, toSearch).setup().visible().get();
        View labels = recommend.findViewById(R.id.tab_layout);
        // The labels arrive from the network, so the test waits for one of them; the first shown
        // text is then the heading.
        TestSupport.idleUntil(() -> texts(labels).contains("night mode"));
        assertEquals("Hot searches", texts(labels).get(0));
        ((TextView) recommend.findViewById(R.id.mc_search_edit)).setText("night");
        // The search text in the top bar submits the typed keyword, and the recommend screen
        // finishes itself once it has handed the keyword on.
        recommend.getTopBarView().findViewById(R.id.search_textview).performClick();
        Intent toResult = shadowOf(recommend).getNextStartedActivity();
        assertEquals("night", toResult.getStringExtra("keyword"));
        assertTrue(recommend.isFinishing());

        // The handed-over intent is reused so the result screen receives exactly the "night"
        // extra.
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, toResult).setup().visible().get();
        View posts = fragment(result, SearchPostResultFragment.class).getView();
        TestSupport.idleUntil(() -> texts(posts).contains("Camera night mode samples"));
        List<String> shown = texts(posts);
        // The list is used as the failure message so the shown texts can be seen when the check
        // fails; the trailing spaces in "Views 75 " and "Replies 1 " are part of the displayed
        // text.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Dark mode suggestion", "alice", "Views 75 ", "Replies 1 ")));
        assertTrue(shown.indexOf("Dark mode suggestion") < shown.indexOf("Camera night mode samples"));

        RefreshRecyclerView list = (RefreshRecyclerView) posts.findViewById(R.id.base_recyeview);
        // Child 1 is the second row that is currently laid out, and it has to carry tid "102".
        list.getChildAt(1).performClick();
        Intent toPost = shadowOf(result).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), toPost.getComponent().getClassName());
        assertEquals("102", toPost.getStringExtra("tid"));
    }

    @Test
    public void userSearchFindsUserAndOpensProfile() {
        // The uppercase "ALI" still has to find "alice", so this test depends on the user search
        // ignoring case, while "bob" must not match.
        SearchResultActivity result = results("ALI");
        View users = fragment(result, SearchUserResultFragment.class).getView();
        TestSupport.idleUntil(() -> texts(users).contains("alice"));
        assertTrue(texts(users).contains("Moderator"));
        assertFalse(texts(users).contains("bob"));
        ((RefreshRecyclerView) users.findViewById(R.id.base_recyeview)).getChildAt(0).performClick();
        Intent toProfile = shadowOf(result).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), toProfile.getComponent().getClassName());
        assertEquals("1", toProfile.getStringExtra("uid"));
    }

    @Test
    public void keywordWithoutHitsShowsBothEmptyViews() {
        SearchResultActivity result = results("zebra");
        View posts = fragment(result, SearchPostResultFragment.class).getView();
        View users = fragment(result, SearchUserResultFragment.class).getView();
        // Both empty texts are checked in one wait because the two fragments load on their own.
        TestSupport.idleUntil(() -> texts(posts).contains("No posts found") && texts(users).contains("No users found"));
    }

    /** Pages of 20: load-more asks for page 2, which holds the rest, in the server's order. */
    @Test
    public void loadMoreFetchesTheNextPage() {
        // The %02d keeps the numbers at two digits, pager01 to pager25, so 25 names matching
        // "pager" exist.
        for (int i = 1; i <= 25; i++) {
            server.ForumServer.issueCode(String.format("pager%02d", i));
        }
        SearchResultActivity result = results("pager");
        SearchUserResultFragment fragment = fragment(result, SearchUserResultFragment.class);
        RefreshRecyclerView list = (RefreshRecyclerView) fragment.getView().findViewById(R.id.base_recyeview);
        SearchUserAdapter adapter = (SearchUserAdapter) list.getAdapter();
        // 21 is the count the adapter reports once the first page of 20 is in; after load-more it
        // reports 26, adding the remaining 5.
        TestSupport.idleUntil(() -> adapter.getItemCount() == 21);
        fragment.onPullUp2LoadMore();
        TestSupport.idleUntil(() -> adapter.getItemCount() == 26);
        // Index 20 is the first user of page 2 and index 24 its last, so page 2 is appended after
        // page 1 in the server's order.
        assertEquals("pager21", ((SearchUser) adapter.getItem(20)).getUsername());
        assertEquals("pager25", ((SearchUser) adapter.getItem(24)).getUsername());
    }

    /** A keyword that is empty once trimmed goes back to the start screen. */
    @Test
    public void emptyKeywordReturnsToStartScreen() {
        // Three spaces trim to an empty keyword, so the result screen restarts the recommend
        // screen and finishes.
        SearchResultActivity result = results("   ");
        assertEquals(SearchRecommendActivity.class.getName(), started(result));
        assertTrue(result.isFinishing());
    }

    @Test
    public void labelsSearchOrOpenWhatTheirTypeSays() {
        // This time the recommend screen is built without an intent.
        SearchRecommendActivity recommend = Robolectric.buildActivity(SearchRecommendActivity.class).setup().visible().get();
        View labels = recommend.findViewById(R.id.tab_layout);
        TestSupport.idleUntil(() -> texts(labels).contains("alice"));
        // Each case holds the label text, the expected activity class, the extra's name and its
        // expected value.
        String[][] cases = {{"Beta notes", PostDetailActivity.class.getName(), "tid", "104"},
                {"alice", UserInfoActivity.class.getName(), "uid", "1"}};
        for (String[] c : cases) {
            click(labels, c[0]);
            Intent next = shadowOf(recommend).getNextStartedActivity();
            assertEquals(c[1], next.getComponent().getClassName());
            assertEquals(c[3], next.getStringExtra(c[2]));
            // Opening a post or a profile keeps the recommend screen alive, while a keyword label
            // finishes it, as checked below.
            assertFalse(recommend.isFinishing());
        }
        click(labels, "night mode");
        Intent next = shadowOf(recommend).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("night mode", next.getStringExtra("keyword"));
        assertTrue(recommend.isFinishing());
    }

    /**
     * Unlike texts, this ignores visibility; it clicks every TextView whose text matches, so when
     * there are several matches each one is clicked and the next-started queue holds one intent
     * per click.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }
}
