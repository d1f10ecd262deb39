/*
 * Robolectric tests for the all-forums list and for a forum's post list. Each screen is reached
 * the way the app reaches it: a bare host activity calls UIController, and follow() builds the
 * started activity from the recorded intent. Tests change data through form posts to the forum
 * server and switch connectivity through the shadow ConnectivityManager to reach the cached paths.
 * They wait with TestSupport.idleUntil for loads to land and read the screen by walking shown
 * TextViews.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.ForumActivity;
import com.meizu.flyme.flymebbs.activity.LoginActivity;
import com.meizu.flyme.flymebbs.activity.NewTopicActivity;
import com.meizu.flyme.flymebbs.activity.PhotographActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.PostListActivity;
import com.meizu.flyme.flymebbs.adapter.PostListAdapter;
import com.meizu.flyme.flymebbs.utils.UIController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** All forums and a forum's post list, started as the home grid and the forum list start them. */
@RunWith(RobolectricTestRunner.class)
public class ForumsPostsTest {

    @Before
    public void setUp() {
        // Runs before every test, since tests add threads and replies through post().
        TestSupport.freshServer();
    }

    static Activity host() {
        // A plain activity, created, started and resumed, used only as a launcher whose started
        // intents are read back.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Starts the activity the caller started, with its intent, as the system would. */
    static <T extends Activity> T follow(Activity caller, Class<T> type) {
        // Pops the next started intent, so each started activity is followed only once.
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // visible() attaches the window, which isShown needs; texts() skips views that are not
        // shown.
        return Robolectric.buildActivity(type, next).setup().visible().get();
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app takes its offline paths; a caller that needs the
        // connection back must save the NetworkInfo first.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A form POST to the server stand-in, as another user of the forum would send it. */
    static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://bbs-api.example/" + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST, with the urlencoded form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // The post only counts as done if the reply body carries a 200 code.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"code\":200"));
    }

    static void texts(View v, List<String> out) {
        // A hidden view hides its whole subtree, so nothing under it is collected.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        // For views that are not ViewGroups the loop ends at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    /** The post list screen for a forum, opened as UIController.viewForum opens it, once its first load is in. */
    static PostListActivity openForum(String fid, String name) {
        Activity host = host();
        UIController.viewForum(host, fid, name);
        PostListActivity list = follow(host, PostListActivity.class);
        // getListviewSize counts one row more than the posts, so more than 1 means at least one
        // post has arrived; the empty and no-network views end the wait when a load fails.
        TestSupport.idleUntil(() -> list.getListviewSize() > 1 || list.getEmptyView().isShown() || list.getNoNetView().isShown());
        return list;
    }

    /** Lets answers still on their way arrive (about 2 s). */
    static void settle() {
        long end = System.currentTimeMillis() + 2000;
        // Idles on wall-clock time; used to show that nothing changes afterwards.
        TestSupport.idleUntil(() -> System.currentTimeMillis() > end);
    }

    static RecyclerView rows(PostListActivity list) {
        return (RecyclerView) list.findViewById(R.id.topic_lv);
    }

    static List<String> subjects(PostListActivity list) {
        List<String> out = new ArrayList<>();
        // The last counted row is not a post: a size of 4 gives items 0 to 2.
        for (int i = 0; i < list.getListviewSize() - 1; i++) {
            out.add(((PostListAdapter) rows(list).getAdapter()).getItem(i).getSubject());
        }
        return out;
    }

    @Test
    public void allForumsFromHomeSlotShowSectionsAndOpenASubForum() {
        Activity home = host();
        UIController.viewAllForums(home);
        ForumActivity forums = follow(home, ForumActivity.class);
        ListView list = (ListView) forums.findViewById(R.id.fragment_forum_listview);
        // Waits for three section rows, with header and footer views excluded.
        TestSupport.idleUntil(() -> sections(list) == 3);
        List<String> seen = texts(list);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Phones", "MX Phones", "System", "Flyme", "Life", "魅拍", "Announcements")));

        // cell returns the row holding the text, and clicking it opens the forum with fid and
        // title extras.
        cell(list, "MX Phones").performClick();
        Intent forum = shadowOf(forums).getNextStartedActivity();
        assertEquals(PostListActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("10", forum.getStringExtra("fid"));
        assertEquals("MX Phones", forum.getStringExtra("title"));
        // This forum's cell opens PhotographActivity instead of a post list.
        cell(list, "魅拍").performClick();
        assertEquals(PhotographActivity.class.getName(), shadowOf(forums).getNextStartedActivity().getComponent().getClassName());

        // Offline the same sections come from the forum cache table.
        offline();
        UIController.viewAllForums(home);
        ForumActivity cached = follow(home, ForumActivity.class);
        ListView cachedList = (ListView) cached.findViewById(R.id.fragment_forum_listview);
        TestSupport.idleUntil(() -> sections(cachedList) == 3);
        assertTrue(texts(cachedList).containsAll(Arrays.asList("Phones", "PRO Phones", "Apps")));
    }

    private static int sections(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View cell(View root, String name) {
        // Searches depth-first and the first match wins; returns the matching TextView's parent,
        // or null when no text matches.
        if (root instanceof TextView && name.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = cell(((ViewGroup) root).getChildAt(i), name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void forumListShowsItsPostsAndTheOrderChangeResorts() throws Exception {
        // A new reply to 102 makes it the latest replied thread, while 103 stays the latest posted one.
        post("thread/comment", "access_token=tok-carol&tid=102&content=Lovely+shots");
        PostListActivity list = openForum("10", "MX Phones");
        assertEquals("MX Phones", list.getTopBarView().getTopTextView().getText().toString());
        assertEquals(Arrays.asList("Battery life after the update", "Camera night mode samples", "How do I back up contacts?"), subjects(list));
        assertTrue(texts(rows(list)).containsAll(Arrays.asList("TOP", "Share", "Camera night mode samples")));

        // The top bar's right button opens a popup list of orders; item 0 is picked, and the rows
        // then show the new order.
        list.getTopBarView().getRightButton().performClick();
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        TestSupport.idleUntil(() -> list.getListviewSize() > 1);
        assertEquals(Arrays.asList("Battery life after the update", "How do I back up contacts?", "Camera night mode samples"), subjects(list));
    }

    @Test
    public void readMarkIsStoredAndTheCachedListOfflineShowsItOnce() {
        PostListActivity list = openForum("10", "MX Phones");
        // Position 1 is the post with tid 103; clicking it opens the detail screen for result.
        rows(list).getLayoutManager().findViewByPosition(1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PostDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("103", detail.intent.getStringExtra("tid"));
        // Even a cancelled return marks the row read, shown as half opacity on its subject; idling
        // the main looper lets the result be handled.
        shadowOf(list).receiveResult(detail.intent, Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(0.5f, subjectView(list, 1).getAlpha(), 0.01f);

        // Offline the list comes from mz_post: the read row stays marked, thumbnails keep one size suffix.
        offline();
        PostListActivity cached = openForum("10", "MX Phones");
        // The cached list keeps the online order, and only the opened row keeps the read mark.
        assertEquals(subjects(list), subjects(cached));
        assertEquals(0.5f, subjectView(cached, 1).getAlpha(), 0.01f);
        assertEquals(1f, subjectView(cached, 0).getAlpha(), 0.01f);
        for (String url : ((PostListAdapter) rows(cached).getAdapter()).getItem(2).getThumbnaillList()) {
            // Each thumbnail URL must end with the size suffix and contain a single '!', so no
            // suffix is stacked on the cached URL.
            assertTrue(url, url.endsWith("!w300h300_max") && url.indexOf('!') == url.lastIndexOf('!'));
        }
    }

    private static TextView subjectView(PostListActivity list, int position) {
        return (TextView) rows(list).getLayoutManager().findViewByPosition(position).findViewById(R.id.topic_subject);
    }

    @Test
    public void newTopicButtonAsksForLoginThenChecksThePostPermission() {
        PostListActivity list = openForum("10", "MX Phones");
        View button = list.findViewById(R.id.new_topic_btn);
        button.performClick();
        // Signed out, the button only opens the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        TestSupport.signIn("tok-alice", "1", "alice");
        button.performClick();
        // Signed in, the button opens the topic editor for result, with PUBLISH_POST, the forum id
        // and the access token.
        ShadowActivity.IntentForResult topic = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(NewTopicActivity.class.getName(), topic.intent.getComponent().getClassName());
        assertEquals(PostListActivity.PUBLISH_POST, topic.requestCode);
        assertEquals("10", topic.intent.getStringExtra(UIController.EXTRA_FID));
        assertEquals("tok-alice", topic.intent.getStringExtra(UIController.EXTRA_ACCESS_TOKEN));
        // Clears the recorded intents, so leftovers cannot satisfy the later check that nothing
        // was started.
        shadowOf(list).clearNextStartedActivities();

        PostListActivity closed = openForum("31", "Announcements");
        closed.findViewById(R.id.new_topic_btn).performClick();
        // Forum 31 refuses new posts: nothing starts, and a dialog shows the no-permission text.
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(closed.getString(R.string.topic_list_not_permission)));
    }

    @Test
    public void unknownForumShowsTheServerErrorInTheEmptyView() {
        PostListActivity list = openForum("999", "Gone");
        assertTrue(list.getEmptyView().isShown());
        // The server's error text is shown as it is, and a size of 1 means no posts.
        assertEquals("forum does not exist", list.getEmptyView().getText().toString());
        assertEquals(1, list.getListviewSize());
    }

    @Test
    public void startedOfflineLoadsOnReconnectThenPagesByServerPositionToTheEnd() throws Exception {
        for (int i = 1; i <= 21; i++) {
            // Forum 21 then has 22 threads: the 21 created here plus one that was already there.
            post("thread/create", "access_token=tok-bob&fid=21&subject=Topic+" + i + "&content=Text+" + i);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored after offline() clears it.
        NetworkInfo network = cm.getActiveNetworkInfo();
        offline();
        PostListActivity list = openForum("21", "Apps");
        assertTrue(list.getNoNetView().isShown());

        shadowOf(cm).setActiveNetworkInfo(network);
        // The connectivity broadcast makes the list load; a size of 21 is a first page of 20
        // posts.
        list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> list.getListviewSize() == 21);
        list.onPullUp2LoadMore();
        // The next page brings the other 2 posts, and 22 distinct subjects show that no post
        // appears twice across pages.
        TestSupport.idleUntil(() -> list.getListviewSize() == 23);
        List<String> all = subjects(list);
        assertEquals(22, new java.util.HashSet<>(all).size());
        assertTrue(all.contains("Best note-taking apps") && all.contains("Topic 1") && all.contains("Topic 21"));

        // A further broadcast while still connected keeps the loaded pages; the end of the list loads nothing.
        list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        list.onPullUp2LoadMore();
        settle();
        // Still 23 rows after settling, so neither the broadcast nor the extra pull changed the
        // list.
        assertEquals(23, list.getListviewSize());
    }

    @Test
    public void expiredTokenCancelledReloadsTheListOnce() {
        TestSupport.signIn("tok-expired", "9", "zed");
        Activity host = host();
        UIController.viewForum(host, "10", "MX Phones");
        PostListActivity list = follow(host, PostListActivity.class);
        // The expired token brings up a dialog while the list loads, and its negative button
        // cancels it.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idleUntil(() -> list.getListviewSize() > 1);
        settle();
        // Four rows are forum 10's three posts plus the extra row, unchanged after settling, so
        // the list was loaded only once.
        assertEquals(4, list.getListviewSize());
    }
}
