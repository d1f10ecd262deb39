/*
 * Robolectric tests of a post's video segment and its top-comments page. The first test checks
 * that the video segment opens the player, which plays an .mp4 address in a VideoView and loads a
 * page address in a WebView. The other tests check the top-comments page: its praise and reply
 * requests, then its paging. setUp calls TestSupport.freshServer before each test. The
 * PostDetailTest helpers open, texts and api, with TestSupport's sign-in and idleUntil polling,
 * drive the screens and then query the server to confirm what the UI did.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.PostWonderfulCommentActivity;
import com.meizu.flyme.flymebbs.activity.VideoPlayActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import flyme.support.v7.widget.RecyclerView;

import static android.os.Looper.getMainLooper;
import static com.meizu.flyme.flymebbs.PostDetailTest.api;
import static com.meizu.flyme.flymebbs.PostDetailTest.open;
import static com.meizu.flyme.flymebbs.PostDetailTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A post's video and the page of all its top comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class WonderfulCommentsAndVideoTest {
    /**
     * The Robolectric application context, used only to build the intents that start each
     * activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void videoCoverPlaysTheVideoOtherAddressesLoadInTheWebView() {
        Activity post = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "104"), "notes.txt");
        RecyclerView list = (RecyclerView) post.findViewById(R.id.topic_reply_list);
        // The test relies on adapter position 3 of thread 104's reply list being the row that
        // holds the video segment.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.segment_videoview).performClick();
        // Under Robolectric the started intent is only recorded, not run, so the test builds
        // VideoPlayActivity from it itself.
        Intent play = shadowOf(post).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());

        Activity video = Robolectric.buildActivity(VideoPlayActivity.class, play).setup().get();
        VideoView view = (VideoView) video.findViewById(R.id.play_videoview);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("http://image.res.example/video/demo.mp4", shadowOf(view).getVideoURIString());

        // A second player is built from a data URI that is a page address rather than an .mp4
        // file, which should go to the WebView instead.
        Activity page = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).setData(Uri.parse("http://image.res.example/video/page"))).setup().get();
        WebView web = (WebView) page.findViewById(R.id.play_webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("http://image.res.example/video/page", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void moreTopCommentsOpensTheirPageWhereReplyAndPraiseReachTheServer() throws Exception {
        Activity post = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "101"), "All top comments");
        RecyclerView detail = (RecyclerView) post.findViewById(R.id.topic_reply_list);
        // Position 8 of thread 101's detail list is taken to be the row that leads to all top
        // comments; its intent must carry the thread id as post_id.
        detail.findViewHolderForAdapterPosition(8).itemView.performClick();
        Intent more = shadowOf(post).getNextStartedActivity();
        assertEquals("101", more.getStringExtra("post_id"));

        // Signing in before the page is built means the praise and the reply below are sent as
        // alice.
        TestSupport.signIn("tok-alice", "1", "alice");
        Activity a = Robolectric.buildActivity(PostWonderfulCommentActivity.class, more).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.topic_reply_list);
        // The adapter holds one item beyond the four comments, so 4 + 1 means every comment has
        // loaded.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 4 + 1);
        assertTrue(texts(a).contains("Thanks for the tip."));   // the 4th, beyond the post page's three

        View dave = list.findViewHolderForAdapterPosition(2).itemView;
        dave.findViewById(R.id.comment_item_praiseLayout).performClick();
        TextView likes = (TextView) dave.findViewById(R.id.comment_item_praise_countTv);
        // The praise count shown in that row must reach 5 once the server has answered.
        TestSupport.idleUntil(() -> likes.getText().toString().equals("5"));

        dave.performClick();
        // The main looper is idled so the dialog opened by the row click exists before
        // getLatestDialog reads it; item 0 is then clicked.
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.post_comment_layout).getVisibility());
        ((EditText) a.findViewById(R.id.edit_comment_editText)).setText("Which screen settings?");
        a.findViewById(R.id.commit_send).performClick();
        // The comment input hiding again is the sign that the send has finished.
        TestSupport.idleUntil(() -> a.findViewById(R.id.post_comment_layout).getVisibility() == View.GONE);

        // The server now holds 7 comments for thread 101. Index 2 matches list position 2 and has
        // the praise, and the new reply, last at index 6, quotes that comment's pid.
        JSONArray comments = api("thread/getComments?tid=101&last_position=0", null).getJSONArray("data");
        assertEquals(7, comments.length());
        long davePid = comments.getJSONObject(2).getLong("pid");
        assertEquals(5, comments.getJSONObject(2).getInt("like_count"));
        assertEquals(davePid, comments.getJSONObject(6).getJSONObject("content").getJSONObject("quote").getLong("pid"));
    }

    @Test
    public void topCommentsComeAPageAtATime() throws Exception {
        // Bob posts 25 comments to thread 103, and each of these three tokens sends the same
        // comment/action call for every one of them.
        String[] tokens = {"tok-alice", "tok-bob", "tok-carol"};
        for (int k = 1; k <= 25; k++) {
            String pid = api("thread/comment", "access_token=tok-bob&tid=103&content=" + URLEncoder.encode("comment " + k, "UTF-8"))
                    .getJSONObject("data").getString("pid");
            for (String token : tokens) {
                api("comment/action", "access_token=" + token + "&target_id=" + pid + "&type=1&action=1");
            }
        }
        Activity a = Robolectric.buildActivity(PostWonderfulCommentActivity.class,
                new Intent(app, PostWonderfulCommentActivity.class).putExtra("post_id", "103")).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.topic_reply_list);
        // The first load stops at 20 comments plus the extra item. Scrolling to position 20, that
        // extra last item, is what brings in the remaining 5.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 20 + 1);
        list.smoothScrollToPosition(20);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 25 + 1);
        // Scrolling to the last comment makes its row bound, so its text can be found.
        list.smoothScrollToPosition(25);
        TestSupport.idleUntil(() -> texts(a).contains("comment 25"));
    }
}
