/*
 * These tests cover the start of the program. The first lets the welcome screen's timer fire,
 * passes the started intent to MainActivity, and checks its two-page pager and the switch to page
 * 1 through the action bar tab. The second sends Back before the timer fires and checks that
 * nothing is started and that the welcome screen stays open.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.meizu.flyme.flymebbs.activity.MainActivity;
import com.meizu.flyme.flymebbs.activity.WelcomeActivity;
import com.meizu.flyme.flymebbs.fragment.HomeFragment;
import com.meizu.flyme.flymebbs.fragment.UserCenterFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start: the welcome screen's timed jump to the main screen and its two tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenWithTwoTabs() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 1900 ms is enough for the welcome screen to start the main screen and finish itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The main screen is built from the intent the welcome screen started, just as the system
        // would deliver it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        // The tab sits in the action bar's custom view; the idle lets the pager move to page 1.
        main.getSupportActionBar().getCustomView().findViewById(R.id.main_tab1).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(1) instanceof UserCenterFragment);
    }

    @Test
    public void backOnWelcomeCancelsTheJump() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        // onKeyDown is called directly, so the test depends on the welcome screen handling Back
        // there.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // 2000 ms is longer than the 1900 ms that was enough in the other test, so a jump that had
        // not been cancelled would show up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
    }
}
