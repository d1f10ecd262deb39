/*
 * These tests cover another user's profile screen. open lets UIController.viewFriendInformation
 * start it from the application context, then builds UserInfoActivity from the captured intent.
 * The first test signs in as alice, opens bob's profile and checks the header, the posts and
 * replies fragments through SearchTest's texts and fragment helpers, and a tap through to a post.
 * The second opens an unknown uid and waits on a Volley listener until a request has finished,
 * then checks that no tabs or credits appear.
 */
package com.meizu.flyme.flymebbs;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.UserInfoActivity;
import com.meizu.flyme.flymebbs.core.FlymebbsApplication;
import com.meizu.flyme.flymebbs.fragment.UserPostsFragment;
import com.meizu.flyme.flymebbs.fragment.UserReplyFragment;
import com.meizu.flyme.flymebbs.utils.UIController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.meizu.flyme.flymebbs.SearchTest.fragment;
import static com.meizu.flyme.flymebbs.SearchTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile, opened as an avatar tap opens it (UIController.viewFriendInformation). */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Before
    public void setUp() {
        // Each test starts from seeded data so bob's header, posts and replies are known.
        TestSupport.freshServer();
    }

    private static UserInfoActivity open(String uid) {
        // The call starts the activity from the application, so the intent is read from the
        // application's shadow and not from an activity.
        UIController.viewFriendInformation(RuntimeEnvironment.getApplication(), uid);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().visible().get();
    }

    @Test
    public void profileShowsHeaderPostsAndReplies() {
        // alice is signed in and views uid "2", and the follow and send buttons must stay hidden
        // for this case.
        TestSupport.signIn("tok-alice", "1", "alice");
        UserInfoActivity profile = open("2");
        View header = profile.findViewById(R.id.frame_header);
        // The header is filled once its "45 credits" text appears.
        TestSupport.idleUntil(() -> texts(header).contains("45 credits"));
        assertTrue(texts(header).containsAll(Arrays.asList("bob", "Member", "Male", "Posts", "Comment")));
        assertEquals(View.GONE, profile.findViewById(R.id.follow).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.send).getVisibility());

        View posts = fragment(profile, UserPostsFragment.class).getView();
        View replies = fragment(profile, UserReplyFragment.class).getView();
        // The posts and replies fragments load on their own, so the test waits for both.
        TestSupport.idleUntil(() -> texts(posts).contains("Camera night mode samples") && texts(replies).contains("+1 for dark mode."));
        List<String> shownPosts = texts(posts);
        // Within bob's posts, "Beta notes for the spring build" comes before "Camera night mode
        // samples", and "Battery life after the update" is absent.
        assertTrue(shownPosts.indexOf("Beta notes for the spring build") < shownPosts.indexOf("Camera night mode samples"));
        assertFalse(shownPosts.contains("Battery life after the update"));
        assertTrue(texts(replies).containsAll(Arrays.asList("Turning off always-on display helps too.", "《Dark mode suggestion》")));

        ((ViewGroup) posts.findViewById(R.id.base_recyeview)).getChildAt(1).performClick();
        // The second row is expected to open post "104".
        Intent toPost = shadowOf(profile).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), toPost.getComponent().getClassName());
        assertEquals("104", toPost.getStringExtra("tid"));
    }

    /** Only a 200 answer fills the screen: an unknown user leaves the header blank and builds no tabs. */
    @Test
    public void unknownUserShowsNoProfile() {
        // The lambda can only set a value held in an effectively final object, so the flag lives
        // in an AtomicBoolean.
        AtomicBoolean answered = new AtomicBoolean();
        RequestQueue.RequestFinishedListener<Object> listener = r -> answered.set(true);
        // The listener fires when any request in the shared queue finishes, so the wait below ends
        // at the first answer; it is removed afterwards so later tests keep no reference to it.
        FlymebbsApplication.getHttpRequestQueue().addRequestFinishedListener(listener);
        UserInfoActivity profile = open("999");
        ViewPager pager = (ViewPager) profile.findViewById(R.id.friend_info_viewpager);
        TestSupport.idleUntil(answered::get);
        FlymebbsApplication.getHttpRequestQueue().removeRequestFinishedListener(listener);
        // A null adapter means the screen built no tabs for the unknown user.
        assertNull(pager.getAdapter());
        assertFalse(texts(profile.findViewById(R.id.frame_header)).contains("credits"));
    }
}
