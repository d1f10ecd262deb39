/*
 * Drives the signed-in user's message pages through real activities under Robolectric. Each test
 * starts from the user tab, reaches the message list through messageList(), and then follows rows
 * or the header into the likes page or a thread. setUp resets the server and signs one user in
 * before every test, so each test starts from the same seeded conversations, likes and system
 * notices. row and openRow find a list row by its sender text and start whatever the click sends
 * through the application context. Pages.api acts as a second client, so tests can check what the
 * app sent or push new data to it.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meizu.flyme.flymebbs.activity.MyPraiseActivity;
import com.meizu.flyme.flymebbs.activity.WhisperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The message list, likes, private and system threads as the user tab leads to them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MessagesTest {

    /**
     * Resetting first gives every test the same seeded data, whatever earlier tests sent or
     * drafted.
     */
    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.signIn("tok-alice", "1", "alice");
    }

    /**
     * Waits until both conversation rows, their last messages and the system row are on screen, so
     * callers can look up rows without racing the load.
     */
    static Activity messageList() {
        Activity a = Pages.openFromUserTab(R.id.user_center_message_rl);
        Pages.waitForTexts(a, "bob", "Thanks!", "carol", "Loved your sunset album.", a.getString(R.string.system_notification));
        return a;
    }

    /** Taps the row of the message list that shows this text and starts what it opens. */
    static Activity openRow(Activity list, String text) {
        // The click starts the page from the application context, so the intent is read from there
        // and not from the list activity.
        row(list, text).performClick();
        return Pages.follow(Pages.nextFromApp());
    }

    /** The row of the message list that shows this sender. */
    static View row(Activity list, String text) {
        // getChildAt covers only the rows the ListView has laid out, so a row past the visible
        // height would not be found.
        ListView lv = (ListView) list.findViewById(R.id.news_lv);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View row = lv.getChildAt(i);
            // Children with no sender view are skipped, so the cast below runs only on rows that
            // have one.
            if (row.findViewById(R.id.news_sender) != null
                    && text.contentEquals(((android.widget.TextView) row.findViewById(R.id.news_sender)).getText())) {
                return row;
            }
        }
        // The failure lists every visible text, so a missing row shows what the screen held
        // instead.
        throw new AssertionError("no row " + text + " in\n" + Pages.texts(list));
    }

    @Test
    public void messageListShowsConversationsAndNotices() {
        Activity a = messageList();
        String t = Pages.texts(a);
        // The system row shows one of its notices as its preview text.
        assertTrue(t, t.contains("Your album was chosen for the front page."));
        // the system notices row has no avatar but shows its unread count
        android.widget.TextView unread = (android.widget.TextView) row(a, messageListSystemName()).findViewById(R.id.news_unread_count);
        // isShown is false if any parent is hidden, so this checks that the badge is really
        // visible, with one unread notice counted.
        assertTrue(unread.isShown());
        assertEquals("1", unread.getText().toString());
    }

    @Test
    public void likesOpenFromTheMessageHeader() {
        Activity a = messageList();
        // The header's likes entry starts the likes page from the application context. The
        // component check proves which activity was requested before it is built.
        a.findViewById(R.id.my_news_news_layout).performClick();
        Intent praise = Pages.nextFromApp();
        assertEquals(MyPraiseActivity.class.getName(), praise.getComponent().getClassName());
        Activity p = Pages.follow(praise);
        Pages.waitForTexts(p, "liked your photos", "liked your post Battery life after the update", "bob", "carol");
    }

    @Test
    public void sendAMessageAndSeeIt() {
        Activity w = openRow(messageList(), "bob");
        Pages.waitForTexts(w, "Hi Alice, is the battery fix in the beta?", "Yes, since last week.", "Thanks!");
        ((EditText) w.findViewById(R.id.edit_comment_editText)).setText("See you at the meetup");
        w.findViewById(R.id.commit_send).performClick();
        // Reads the thread from the other user's side, using their token and to_uid=1 (the id
        // signed in by setUp), so the message is proven to have reached the server and not only
        // the local list.
        TestSupport.idleUntil(() -> Pages.api("https://board.example/message/privateMessages?access_token=tok-bob&to_uid=1&last_position=0", null)
                .contains("See you at the meetup"));
        // After the server has the text, it must also appear in the open thread.
        Pages.waitForTexts(w, "See you at the meetup");
    }

    @Test
    public void newMessageArrivesInTheOpenThread() {
        Activity w = openRow(messageList(), "bob");
        Pages.waitForTexts(w, "Thanks!");
        // Sends as the other user directly to the server, so the app does not learn of the message
        // until the broadcast below.
        Pages.api("https://board.example/message/send", "access_token=tok-bob&to_uid=1&content=Are+you+there%3F");
        // The test expects the open thread to load again on this arrival broadcast. Without the
        // broadcast, the new message is not expected to appear.
        w.sendBroadcast(new Intent(WhisperActivity.MESSAGE_ARRIVED_ACTION));
        Pages.waitForTexts(w, "Are you there?");
    }

    @Test
    public void draftIsKeptUntilTheThreadOpensAgain() {
        Activity w = openRow(messageList(), "bob");
        ((EditText) w.findViewById(R.id.edit_comment_editText)).setText("half a thought");
        // Pauses, stops and destroys the thread through the controller Pages.follow saved. This
        // runs the close path, where the unsent text is kept as a draft.
        Pages.last.pause().stop().destroy();
        Activity list = Pages.openFromUserTab(R.id.user_center_message_rl);
        // The list shows the draft, with its marker, in place of the last message.
        Pages.waitForTexts(list, "[Draft] half a thought");
        Activity again = openRow(list, "bob");
        // Reopening the same thread restores the exact draft text into the input.
        assertEquals("half a thought", ((EditText) again.findViewById(R.id.edit_comment_editText)).getText().toString());
    }

    /** Messages, likes and the private thread read again with no network, from their caches. */
    @Test
    public void messagesOfflineFromTheirCache() {
        Activity list = messageList();
        list.findViewById(R.id.my_news_news_layout).performClick();
        // Opening the likes page and the thread while online is what fills their caches, and the
        // offline reads below depend on these visits.
        Pages.waitForTexts(Pages.follow(Pages.nextFromApp()), "liked your photos", "liked your post Battery life after the update");
        Pages.waitForTexts(openRow(list, "bob"), "Yes, since last week.");
        // setOnline(false) clears the active network, so the app sees no connection.
        Pages.setOnline(false);
        Activity offline = Pages.openFromUserTab(R.id.user_center_message_rl);
        // The list itself comes back from its cache, including a conversation's last message.
        assertTrue(Pages.texts(offline), Pages.texts(offline).contains("Loved your sunset album."));
        offline.findViewById(R.id.my_news_news_layout).performClick();
        Pages.waitForTexts(Pages.follow(Pages.nextFromApp()), "liked your photos", "liked your post Battery life after the update");
        Pages.waitForTexts(openRow(offline, "bob"), "Hi Alice, is the battery fix in the beta?", "Yes, since last week.", "Thanks!");
    }

    /** Over 20 likes, both pages loaded online: offline, the likes page opens on the same newest likes. */
    @Test
    public void manyLikesOfflineOpenOnTheNewest() throws Exception {
        // Four new users each favour three threads and like two albums: 4 × (3 + 2) = 20 new likes
        // on top of the seeded ones. Together they fill the adapter to the 25 items checked below,
        // more than one page.
        for (int u = 0; u < 4; u++) {
            // Each user logs in through the login API with a code issued for its name, and the
            // access token is read from the JSON data object.
            String code = server.ForumServer.issueCode("fan" + u);
            String t = new org.json.JSONObject(Pages.api("https://forumapi.example/user/login?code=" + code + "&client_id=c", null))
                    .getJSONObject("data").getString("access_token");
            for (String tid : new String[]{"101", "105", "108"}) {
                Pages.api("https://bbs-api.example/thread/favour", "access_token=" + t + "&tid=" + tid);
            }
            for (String album : new String[]{"201", "204"}) {
                Pages.api("https://bbs-api.example/like/index", "access_token=" + t + "&target_id=" + album);
            }
        }
        messageList().findViewById(R.id.my_news_news_layout).performClick();
        MyPraiseActivity p = (MyPraiseActivity) Pages.follow(Pages.nextFromApp());
        // fan3 acts last, so its likes are expected among the newest on the first page.
        Pages.waitForTexts(p, "fan3");
        // Snapshot of the first page only, taken before more are loaded, to compare with the
        // offline screen.
        String online = Pages.texts(p);
        p.onPullUp2LoadMore();
        RecyclerView list = (RecyclerView) p.findViewById(R.id.base_recyeview);
        // Waits until the second page has been merged in, 25 items in all.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 25);
        Pages.setOnline(false);
        Pages.openFromUserTab(R.id.user_center_message_rl).findViewById(R.id.my_news_news_layout).performClick();
        Activity offline = Pages.follow(Pages.nextFromApp());
        Pages.waitForTexts(offline, "fan3");
        // Offline, the likes page must show exactly what the first online page showed, not the
        // merged list.
        assertEquals(online, Pages.texts(offline));
    }

    @Test
    public void systemNoticesThread() {
        // The system row opens a thread that holds both seeded notices.
        Activity w = openRow(messageList(), messageListSystemName());
        Pages.waitForTexts(w, "Welcome to the forum!", "Your album was chosen for the front page.");
    }

    /**
     * Read from the application's resources, so this helper needs no activity.
     */
    private static String messageListSystemName() {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.system_notification);
    }
}
