/*
 * These tests cover the welcome screen. The first starts with no stored advert, so it shows the
 * default image and a tap does nothing. After 10 s the advert is fetched and stored in the
 * "AdvertisementInfo" preferences; a second start then shows the downloaded bitmap, and a tap
 * opens the advert's post through a VIEW intent. The second test leaves and comes back during the
 * countdown and checks that the main screen is still started exactly once.
 */
package com.meizu.flyme.flymebbs;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.meizu.flyme.flymebbs.activity.MainActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen: the advert from advertisement/index, shown on the next start, a tap opens its post; the timed jump. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAdvertTest {

    @Test
    public void advertIsFetchedStoredShownOnTheNextStartAndOpensItsPost() {
        // Only this test calls the server, so only it resets it.
        TestSupport.freshServer();
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView firstImage = (ImageView) first.findViewById(R.id.container_imageview);
        // The drawable's resource id shows that the default welcome image is in place.
        TestSupport.idleUntil(() -> shadowOf(firstImage.getDrawable()).getCreatedFromResId() == R.drawable.img_welcome_default);
        // without an advert a tap opens nothing
        firstImage.performClick();
        assertNull(shadowOf(first).getNextStartedActivity());

        // 10 s after the start the advert is asked for; its image is downloaded, then its address and link stored
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The preference file name and its keys are the ones the welcome screen writes.
        SharedPreferences ad = RuntimeEnvironment.getApplication().getSharedPreferences("AdvertisementInfo", Context.MODE_PRIVATE);
        // The wait is on link_url, and then image_url must hold the advert's image address.
        TestSupport.idleUntil(() -> ad.getString("link_url", null) != null);
        assertEquals("http://image.res.example/ad/welcome.png", ad.getString("image_url", null));

        WelcomeActivity next = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView image = (ImageView) next.findViewById(R.id.container_imageview);
        // The image has to be a bitmap other than the default resource, so the downloaded advert
        // must be showing.
        TestSupport.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.img_welcome_default);
        // 64 is the width of the image the server serves.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        Intent post = shadowOf(next).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, post.getAction());
        assertEquals(Uri.parse("http://bbs.flyme.cn/thread-101-1-1.html"), post.getData());
        // The post screen gets startType 1, and -1 would mean the extra is missing.
        assertEquals(1, post.getIntExtra("startType", -1));
    }

    @Test
    public void leavingAndComingBackWithinTheCountdownStartsTheMainScreenOnce() {
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // The pause comes 500 ms into the countdown.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        // The screen goes through a full leave and return before the countdown ends.
        welcome.pause().stop().restart().resume();
        // 2500 ms more is enough for any countdown that was restarted on resume to fire.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
        // The second read is null, so the main screen was started only once.
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
    }
}
