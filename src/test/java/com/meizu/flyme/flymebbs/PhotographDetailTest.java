/*
 * Robolectric tests drive the album detail screen, its comment screen and its wonderful-comment
 * screen as real activities, then check both the views and the server's state through
 * PhotographTest.get. Every test begins with TestSupport.freshServer, and tests that act as a user
 * call TestSupport.signIn before opening anything. The open helper does not build its own intent.
 * It lets UIController.viewPhotographDetail start the activity, takes that intent back from the
 * application's shadow, and builds the activity from it. The GlowingEdgeEffect shadow is applied
 * only to the swipe test, through its @Config.
 */
package com.meizu.flyme.flymebbs;

import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.PhotographCommentActivity;
import com.meizu.flyme.flymebbs.activity.PhotographDetailActivity;
import com.meizu.flyme.flymebbs.activity.PhotographWonderfulCommentActivity;
import com.meizu.flyme.flymebbs.db.FlymebbsDataContract.PhotoGraphDetailTable;
import com.meizu.flyme.flymebbs.utils.UIController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An album's page: its photos, praise, swiping on to the next album, its comments and wonderful comments. */
@RunWith(RobolectricTestRunner.class)
public class PhotographDetailTest {

    @Before
    public void setUp() {
        // Runs before every test. The fixed numbers the tests assert, such as album 201 starting
        // with a favour count of 2, are checked right after this call and the test's own actions.
        TestSupport.freshServer();
    }

    /** The album at index in the list, started as the lists start it. */
    private static PhotographDetailActivity open(int index, String... ids) {
        // The whole id list and the chosen index go in, so the activity knows which album comes
        // next. Only the album at the index is shown first.
        UIController.viewPhotographDetail(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(ids)), index);
        // The intent is taken from the application's queue of started activities, so its extras
        // are the ones the app itself puts there. This also removes it from the queue, so a later
        // getNextStartedActivity returns the next launch.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() runs the create, start and resume steps. visible() attaches the window so views
        // are measured, and the swipe test needs a real pager width.
        PhotographDetailActivity activity = Robolectric.buildActivity(PhotographDetailActivity.class, intent).setup().visible().get();
        TextView author = (TextView) activity.findViewById(R.id.photograph_detail_author);
        // An empty author field means the album has not arrived yet. Tests start only once it has
        // text.
        TestSupport.idleUntil(() -> author.getText().length() > 0);
        return activity;
    }

    /**
     * Casts the found view to TextView. A missing id gives a NullPointerException, and a view that
     * is not a TextView gives a ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheAlbumAndItsPhotos() {
        // Index 0 of ids "203" then "201" opens album 203. Its pager should hold 3 photos.
        PhotographDetailActivity activity = open(0, "203", "201");
        assertEquals("carol", text(activity, R.id.photograph_detail_author));
        assertEquals("Morning coffee", text(activity, R.id.photograph_detail_description));
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.photograph_detail_viewpager)).getAdapter().getCount());
    }

    @Test
    public void networkPhotosReplaceTheCachedOnesAndAFailedPhotoDoesNotCrash() throws Exception {
        // Seeds a cached detail row for album 203 that has a single image, so the pager may first
        // show 1 page.
        ContentValues cached = new ContentValues();
        cached.put("album_id", "203");
        cached.put("images", "[\"http://image.res.example/get/flymebbs/bbs_app/seed/a202.jpg\"]");
        cached.put("tags", "[]");
        RuntimeEnvironment.getApplication().getContentResolver().insert(PhotoGraphDetailTable.CONTENT_URI, cached);
        ViewPager pager = (ViewPager) open(0, "203").findViewById(R.id.photograph_detail_viewpager);
        // Waiting for exactly 3 pages shows the network answer replaced the cached image rather
        // than adding to it. Adding would give 1 + 3 = 4.
        TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 3);

        // A one-element array, because the lambda can only capture an effectively final local but
        // still needs to record the exception it sees.
        Throwable[] uncaught = new Throwable[1];
        // The previous handler is saved and put back in the finally block, so later tests on this
        // thread keep their normal handling.
        Thread.UncaughtExceptionHandler before = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
        try {
            // One photo whose image address is port 1 on the loopback host, where the load is
            // expected to fail. The JSON is URL-encoded as UTF-8 because it travels in the query
            // string.
            String photos = URLEncoder.encode("[{\"width\":9,\"height\":9,\"image_url\":\"http://127.0.0.1:1/gone.jpg\"}]", "UTF-8");
            // album/create answers with the new album's id, and that single id is opened at index
            // 0.
            View loading = open(0, PhotographTest.get("album/create?access_token=tok-alice&photos=" + photos)
                    .getString("album_id")).findViewById(R.id.loadingview);
            // Waits for the loading view to hide before giving the image load time to fail.
            TestSupport.idleUntil(() -> loading.getVisibility() != View.VISIBLE);
            // Ten rounds of a 50 ms real sleep plus draining the main looper give the background
            // load about half a second to fail. Any result it posts to the main thread then runs
            // here, where a thrown exception would reach the handler above.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(before);
        }
        // No exception reached the handler.
        assertNull(uncaught[0]);
    }

    /** Robolectric's own EdgeEffect shadow turns every pull into finish(); this one lets the glow run as on a device. */
    @Implements(EdgeEffect.class)
    public static class GlowingEdgeEffect {
        @Implementation
        protected int getCurrentEdgeEffectBehavior() {
            return 0; // EdgeEffect.TYPE_GLOW
        }
    }

    @Test
    @Config(shadows = GlowingEdgeEffect.class)
    public void swipePastTheLastPhotoOpensTheNextAlbum() {
        // Album 203 is first and 201 is next, so leaving 203 should open 201.
        PhotographDetailActivity activity = open(0, "203", "201");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.photograph_detail_viewpager);
        // Jumps straight to the last of the 3 pages, index 2, without animation.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        // All events share one down time t, so the pager treats them as a single gesture.
        long t = SystemClock.uptimeMillis();
        // The finger starts at 80% of the pager's width and half its height, so the leftward drag
        // has room to travel.
        float x = pager.getWidth() * 0.8f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Six moves, 40 px and 20 ms apart, reach x − 240 at t + 120. Idling before each move runs
        // work the previous event posted.
        for (int i = 1; i <= 6; i++) {
            ShadowLooper.idleMainLooper();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x - 40 * i, y, 0));
        }
        // The finger lifts at t + 140, still 240 px left of the start, dragging past the last
        // page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x - 240, y, 0));
        ShadowLooper.idleMainLooper();
        // The pull past the last photo finishes this activity.
        assertTrue(activity.isFinishing());
        // The intent from open was already taken from the queue, so this is the launch for the
        // next album.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PhotographDetailActivity second = Robolectric.buildActivity(PhotographDetailActivity.class, next).setup().visible().get();
        TestSupport.idleUntil(() -> text(second, R.id.photograph_detail_description).length() > 0);
        // "Sunset at the bay" is album 201's description, the second id passed to open.
        assertEquals("Sunset at the bay", text(second, R.id.photograph_detail_description));
    }

    @Test
    public void praiseThenUndoOnTheDetail() throws Exception {
        // Signs in as user 1, alice, with token tok-alice.
        TestSupport.signIn("tok-alice", "1", "alice");
        PhotographDetailActivity activity = open(0, "201");
        // Album 201 starts with 2 likes.
        assertEquals("2", text(activity, R.id.photograph_detail_favour_text));
        activity.findViewById(R.id.photograph_detail_praise).performClick();
        TestSupport.idleUntil(() -> "3".equals(text(activity, R.id.photograph_detail_favour_text)));
        // The server count moves with the screen: 2 → 3.
        assertEquals(3, PhotographTest.get("album/show?album_id=201").getInt("favour_count"));
        // The undo is done by tapping the count text, not the praise icon, so this view also
        // toggles the praise.
        activity.findViewById(R.id.photograph_detail_favour_text).performClick();
        TestSupport.idleUntil(() -> "2".equals(text(activity, R.id.photograph_detail_favour_text)));
        // Undoing brings the server count back from 3 to 2.
        assertEquals(2, PhotographTest.get("album/show?album_id=201").getInt("favour_count"));
    }

    @Test
    public void commentIsPostedAndListed() throws Exception {
        // Signs in as user 2, bob, so the comment can be posted.
        TestSupport.signIn("tok-bob", "2", "bob");
        PhotographDetailActivity detail = open(0, "201");
        detail.findViewById(R.id.photograph_detail_comment_icon).performClick();
        // The comment screen is started from the detail activity, so the intent is read from that
        // activity's shadow.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        PhotographCommentActivity activity = Robolectric.buildActivity(PhotographCommentActivity.class, intent).setup().visible().get();
        View list = activity.findViewById(R.id.topic_reply_list);
        // Waits for an existing comment, so the list has loaded before a new one is typed.
        TestSupport.idleUntil(() -> PhotographTest.texts(list).toString().contains("Lovely colours!"));
        ((EditText) activity.findViewById(R.id.edit_comment_editText)).setText("Great light in these");
        activity.findViewById(R.id.commit_send).performClick();
        // The header's count reaching 3 marks the post as accepted and the list as reloaded.
        TestSupport.idleUntil(() -> PhotographTest.texts(list).contains("All comments (3)"));
        RecyclerView recycler = (RecyclerView) list;
        // The list binds only rows near the screen, and PhotographTest.texts reads only attached
        // views. Scrolling to the last item makes the new comment's row present.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        TestSupport.idleUntil(() -> PhotographTest.texts(list).contains("Great light in these"));
        // The server's comment list for target 201, type 1, from position 0 also holds the new
        // text.
        assertTrue(PhotographTest.get("comment/lists?target_id=201&type=1&last_position=0").toString().contains("Great light in these"));
    }

    @Test
    public void wonderfulCommentsListOnlyTheMostPraised() {
        // The wonderful-comment screen is opened directly with a target_id extra, without going
        // through the detail screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotographWonderfulCommentActivity.class);
        intent.putExtra("target_id", "201");
        PhotographWonderfulCommentActivity activity = Robolectric.buildActivity(PhotographWonderfulCommentActivity.class, intent).setup().visible().get();
        View list = activity.findViewById(R.id.topic_reply_list);
        TestSupport.idleUntil(() -> PhotographTest.texts(list).toString().contains("Lovely colours!"));
        // "Agreed" is a comment on the same album that must not be among the most-praised ones
        // listed.
        assertFalse(PhotographTest.texts(list).toString().contains("Agreed"));
    }
}
