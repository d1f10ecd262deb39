/*
 * Robolectric tests of the post detail activity. They open it by a tid extra, by a forum thread
 * link, by a push extra, and by some other link, which shows a web fragment instead. They page
 * through comments, fall back to the cache offline, and reply, praise, collect and download
 * attachments. The w360dp-h2400dp qualifier gives a very tall window, so many list rows are laid
 * out at once and findViewHolderForAdapterPosition can reach them. Helpers tie the tests together:
 * open builds the activity and waits for a text, texts flattens the shown text, find locates a
 * view by class, and api calls the forum API directly to seed data or read server state.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meizu.flyme.flymebbs.activity.LoginActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.fragment.BBSWebViewFragment;
import com.meizu.flyme.flymebbs.widget.CollectingView2;
import com.meizu.flyme.flymebbs.widget.EmojiGridView;
import com.meizu.flyme.flymebbs.widget.PraiseView2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import flyme.support.v7.widget.RecyclerView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The post page: opened three ways, paged, cached; reply, praise, collect, attachments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class PostDetailTest {
    /**
     * The Robolectric application, shared for building intents and getting system services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    @Test
    public void tidExtraShowsPostTopCommentsAndComments() {
        // Opens post 101 and waits for one of its comment texts. The checks that follow are made
        // on the full shown text of the window.
        Activity a = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "101"), "Did you reset after updating?");
        String shown = texts(a);
        assertTrue(shown.contains("Battery life after the update"));
        assertTrue(shown.contains("Top comments"));
        assertTrue(shown.contains("All top comments"));
        // The comment header carries the post's comment count, 6.
        assertTrue(shown.contains("Comments (6)"));
    }

    @Test
    public void postLinkAndPushOpenThePostOtherLinksTheWebPage() {
        // A thread link carries the post id in its path. The page should show post 102's title.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://bbs.flyme.cn/thread-102-1-1.html"), app, PostDetailActivity.class),
                "Camera night mode samples");
        // A push launch gives the id through the tid extra, marked with from=push.
        open(new Intent(Intent.ACTION_VIEW).setClass(app, PostDetailActivity.class).putExtra("from", "push").putExtra("tid", "104"),
                "Beta notes for the spring build");
        // A link that is not a forum thread is built without visible() and without waiting on
        // text, because it shows a web page, not a post.
        PostDetailActivity web = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.org/page"), app, PostDetailActivity.class)).setup().get();
        // Idling lets the fragment transaction commit before the container is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(web.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BBSWebViewFragment);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextCommentPageInOrder() throws Exception {
        // Posts 25 comments to post 103 as bob, through form POSTs straight to the API, numbered 1
        // to 25.
        for (int k = 1; k <= 25; k++) {
            api("thread/comment", "access_token=tok-bob&tid=103&content=" + URLEncoder.encode("comment number " + k, "UTF-8"));
        }
        Activity a = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "103"), "Comments (25)");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.topic_reply_list);
        // Four rows come before the comments, then the first page of 20 comments, then one
        // trailing row: 1 + 1 + 2 + 20 + 1 = 25.
        assertEquals(1 + 1 + 2 + 20 + 1, list.getAdapter().getItemCount());
        // Scrolling to the last row asks for the next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // The remaining 5 comments arrive: 25 + 5 = 30 items.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 30);
        list.smoothScrollToPosition(29);
        TestSupport.idleUntil(() -> texts(a).contains("comment number 25"));
        // rows in server order, the footer last
        for (int p = 24; p <= 28; p++) {
            // Comment k sits at position k + 3, so positions 24 to 28 hold comments 21 to 25. The
            // "\n" that texts adds after each view pins the whole text, not a prefix of it.
            assertTrue(texts(list.findViewHolderForAdapterPosition(p).itemView).contains("comment number " + (p - 3) + "\n"));
        }
        // Position 29, the last of 30, has the footer's view type.
        assertEquals(8, list.getAdapter().getItemViewType(29));
    }

    @Test
    public void offlineThePageComesFromTheCacheAndAMissingPostShowsTheServerMessage() {
        // The first visit to post 105 is online, so its page can be cached.
        open(new Intent(app, PostDetailActivity.class).putExtra("tid", "105"), "+1 for dark mode.");
        // Post 999 does not exist, and the server's own message is shown.
        open(new Intent(app, PostDetailActivity.class).putExtra("tid", "999"), "post does not exist");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity a = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "105"), "Dark mode suggestion");
        // Offline, post 105 still shows its title from the cache, but not the comment the online
        // page showed.
        assertFalse(texts(a).contains("+1 for dark mode."));
    }

    @Test
    public void replyWithEmojiReplyToACommentAndTooShortIsRefused() throws Exception {
        // Signs in as alice, user 1, with token tok-alice.
        TestSupport.signIn("tok-alice", "1", "alice");
        Activity a = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "105"), "+1 for dark mode.");
        EditText edit = (EditText) a.findViewById(R.id.edit_comment_editText);
        // "abc " is refused, and the toast shows the comment_fail string.
        edit.setText("abc ");
        a.findViewById(R.id.commit_send).performClick();
        assertEquals(app.getString(R.string.comment_fail), ShadowToast.getTextOfLatestToast());

        edit.setText("");
        a.findViewById(R.id.commit_add_emotion).performClick();
        // Runs the work the emoji button posted, so the emoji panel is filled before it is
        // searched.
        shadowOf(getMainLooper()).idle();
        // Uses the first EmojiGridView found under the emoji layout.
        EmojiGridView grid = find(a.findViewById(R.id.emoji_linearLayout), EmojiGridView.class);
        // Position 0 inserts emoji 0 into the edit field.
        grid.performItemClick(null, 0, 0);
        edit.append(" I would use it every night");
        // The send button becomes enabled only after the text changes, so the test waits for it.
        TestSupport.idleUntil(() -> a.findViewById(R.id.commit_send).isEnabled());
        a.findViewById(R.id.commit_send).performClick();
        TestSupport.idleUntil(() -> texts(a).contains("Comments (2)"));
        // The expected comment is emoji 0 followed by the typed words.
        String sent = EmojiGridView.getEmoji(0) + " I would use it every night";
        assertTrue(texts(a).contains(sent));

        RecyclerView list = (RecyclerView) a.findViewById(R.id.topic_reply_list);
        list.findViewHolderForAdapterPosition(4).itemView.performClick();   // bob's comment
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(getMainLooper()).idle();
        assertEquals("Reply：bob", edit.getHint().toString());
        list.findViewHolderForAdapterPosition(5).itemView.performClick();   // copying another comment keeps the reply on bob's
        shadowOf(getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(getMainLooper()).idle();
        edit.setText("Agreed with bob here");
        TestSupport.idleUntil(() -> a.findViewById(R.id.commit_send).isEnabled());
        a.findViewById(R.id.commit_send).performClick();
        TestSupport.idleUntil(() -> texts(a).contains("Comments (3)"));

        // The server should now hold 3 comments on post 105, read from position 0 with up to 20
        // per page.
        JSONArray comments = api("thread/getComments?tid=105&last_position=0&count=20", null).getJSONArray("data");
        assertEquals(3, comments.length());
        // Comment 1's reply content is the emoji text exactly as sent, so the emoji survived the
        // trip.
        assertEquals(sent, comments.getJSONObject(1).getJSONObject("content").getJSONArray("reply").getJSONObject(0).getString("content"));
        JSONObject quote = comments.getJSONObject(2).getJSONObject("content").getJSONObject("quote");
        // Comment 2 quotes comment 0, the one the reply was aimed at. The copy step in between did
        // not move the reply target.
        assertEquals(comments.getJSONObject(0).getLong("pid"), quote.getLong("pid"));
    }

    @Test
    public void loggedOutReplyAndPraiseGoToLoginAndSendNothing() throws Exception {
        Activity a = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "105"), "+1 for dark mode.");
        ((EditText) a.findViewById(R.id.edit_comment_editText)).setText("A reply without a login");
        // With no sign-in, sending opens LoginActivity instead of posting.
        a.findViewById(R.id.commit_send).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.topic_favour_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The server still has the post's single comment and no likes, so nothing was sent.
        JSONObject post = api("thread/show?tid=105", null).getJSONObject("data");
        assertEquals(1, post.getInt("comment_count"));
        assertEquals(0, post.getInt("favour_count"));
    }

    @Test
    public void praiseAndCollectThePostThenUndoAndPraiseAComment() throws Exception {
        TestSupport.signIn("tok-alice", "1", "alice");
        Activity a = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "105"), "+1 for dark mode.");
        TextView favour = (TextView) a.findViewById(R.id.topic_favour_tv);
        TextView collected = (TextView) a.findViewById(R.id.topic_collected_tv);
        PraiseView2 praise = (PraiseView2) a.findViewById(R.id.topic_favour_icon);
        CollectingView2 collect = (CollectingView2) a.findViewById(R.id.topic_collected_icon);

        a.findViewById(R.id.topic_favour_layout).performClick();
        a.findViewById(R.id.topic_collected_layout).performClick();
        // Both taps go out together, and the test waits until both counts read 1.
        TestSupport.idleUntil(() -> favour.getText().toString().equals("1") && collected.getText().toString().equals("1"));
        assertEquals(PraiseView2.Stage.CANCEL, praise.getState());
        assertEquals(CollectingView2.Stage.CANCEL, collect.getState());
        JSONObject post = api("thread/show?tid=105&access_token=tok-alice", null).getJSONObject("data");
        assertEquals(1, post.getInt("is_favour"));
        // The server agrees: alice's favour flag is 1 and the collect count is 1.
        assertEquals(1, post.getInt("collect_count"));

        // Moves the paused main looper's clock 1.1 s ahead, running any delayed work from the
        // first taps before tapping again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        a.findViewById(R.id.topic_favour_layout).performClick();
        a.findViewById(R.id.topic_collected_layout).performClick();
        // At zero, both counts show their labels again, "Like" and "Collect".
        TestSupport.idleUntil(() -> favour.getText().toString().equals("Like") && collected.getText().toString().equals("Collect"));
        assertEquals(PraiseView2.Stage.PRAISED, praise.getState());
        assertEquals(CollectingView2.Stage.COLLECTED, collect.getState());
        post = api("thread/show?tid=105&access_token=tok-alice", null).getJSONObject("data");
        assertEquals(0, post.getInt("favour_count"));
        // The server shows no likes and no collection for alice.
        assertEquals(0, post.getInt("is_collected"));

        RecyclerView list = (RecyclerView) a.findViewById(R.id.topic_reply_list);
        // The row at adapter position 4 is the first comment, as the server check below shows.
        View row = list.findViewHolderForAdapterPosition(4).itemView;
        row.findViewById(R.id.comment_item_praiseLayout).performClick();
        TextView likes = (TextView) row.findViewById(R.id.comment_item_praise_countTv);
        TestSupport.idleUntil(() -> likes.getText().toString().equals("2"));
        // The first comment's like count rises from 1 to 2 on the server too.
        assertEquals(2, api("thread/getComments?tid=105&last_position=0", null).getJSONArray("data").getJSONObject(0).getInt("like_count"));
    }

    @Test
    public void attachmentAsksThenDownloadsTheFile() throws Exception {
        TestSupport.signIn("tok-alice", "1", "alice");
        // Post 104 has an attachment named notes.txt, and the page is opened once that name shows.
        Activity a = open(new Intent(app, PostDetailActivity.class).putExtra("tid", "104"), "notes.txt");
        RecyclerView list = (RecyclerView) a.findViewById(R.id.topic_reply_list);
        // The attachment's text view in the row at position 2 is tapped, which asks before
        // downloading.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.post_detail_emoji_tv).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's shown text is read from its window's decor view.
        String asked = texts(dialog.getWindow().getDecorView());
        assertTrue(asked.contains("File: notes.txt"));
        byte[] body = "stand-in file attachment/301/notes.txt\n".getBytes(StandardCharsets.UTF_8);
        // The size shown is the body's UTF-8 length in bytes, followed by "B".
        assertTrue(asked.contains("Size: " + body.length + "B"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast into "null", so the check waits instead of
        // throwing.
        TestSupport.idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved to"));
        // The saved path is the toast text after the "Saved to " prefix.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length()));
        assertEquals("notes.txt", saved.getName());
        // The saved file's contents equal the served body.
        assertEquals(new String(body, StandardCharsets.UTF_8), new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    static Activity open(Intent intent, String waitFor) {
        // Built without visible(), then waited on until the given text shows.
        Activity a = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
        // On timeout, everything shown is printed before the error is thrown again, so the failure
        // output shows what was on screen.
        try { TestSupport.idleUntil(() -> texts(a).contains(waitFor)); } catch (AssertionError e) { System.out.println("SHOWN " + texts(a)); throw e; }
        return a;
    }

    static String texts(Activity a) {
        // Reads the whole window, including views outside the activity's content.
        return texts(a.getWindow().getDecorView());
    }

    /** The texts of the shown views, one a line. */
    static String texts(View v) {
        // Each shown TextView adds its text and a newline, even when the text is empty. EditTexts
        // and Buttons are TextViews, so their text counts too.
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            b.append(((TextView) v).getText()).append('\n');
        }
        // A view that is not VISIBLE is skipped together with its children.
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Depth-first and pre-order. The view itself is checked first, and the first match found
        // is returned.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing under the view is of that class.
        return null;
    }

    /** The server's data for a call of the forum API (a form POST when form is given). */
    static JSONObject api(String pathAndQuery, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://forumapi.flymeos.com/" + pathAndQuery).openConnection();
        // Giving a form makes the request a POST with the form as its body. Without one it stays a
        // GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        JSONObject envelope = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        // Fails unless the answer's code is 200, and shows the whole answer in the failure
        // message.
        assertEquals(envelope.toString(), 200, envelope.getInt("code"));
        // Returns the whole answer, not only its "data", because callers read "data" as an object
        // or an array depending on the call.
        return envelope;
    }
}
