/*
 * Opens HotListActivity through UIController.showHotList from the host activity ForumsPostsTest
 * provides, then checks its rows, its paging end and its cached offline view. openHotList returns
 * once the list holds more than one row or the no-network view shows, so the online and the
 * offline test share it.
 */
package com.meizu.flyme.flymebbs;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.meizu.flyme.flymebbs.activity.HotListActivity;
import com.meizu.flyme.flymebbs.activity.PostDetailActivity;
import com.meizu.flyme.flymebbs.utils.UIController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The hot list, opened as the home hot header's "more" opens it. */
@RunWith(RobolectricTestRunner.class)
public class HotListTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    private static HotListActivity openHotList() {
        Activity home = ForumsPostsTest.host();
        UIController.showHotList(home, "");
        HotListActivity hot = ForumsPostsTest.follow(home, HotListActivity.class);
        // Either outcome ends the wait, so an offline start with an empty cache fails on the
        // counts instead of waiting on rows that never come.
        TestSupport.idleUntil(() -> hot.getListViewSize() > 1 || hot.getNoNetView().isShown());
        return hot;
    }

    @Test
    public void hotListShowsThreadsByHeatPagesToTheEndAndOpensAPost() {
        HotListActivity hot = openHotList();
        RecyclerView rows = (RecyclerView) hot.findViewById(R.id.hot_lv);
        List<String> seen = ForumsPostsTest.texts(rows);
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Forum rules", "Be kind, stay on topic, no spam.", "Beta notes for the spring build")));
        assertTrue(seen.indexOf("Forum rules") < seen.indexOf("Beta notes for the spring build"));
        // Pulling up below leaves the count at nine, so nine is the whole list.
        assertEquals(9, hot.getListViewSize());

        hot.onPullUp2LoadMore();
        ForumsPostsTest.settle();
        assertEquals(9, hot.getListViewSize());

        // The top row must open PostDetailActivity for tid 108.
        rows.getLayoutManager().findViewByPosition(0).performClick();
        android.content.Intent detail = shadowOf(hot).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("108", detail.getStringExtra("tid"));
    }

    @Test
    public void offlineTheHotListComesFromItsCache() {
        // The first open fills the cache that the second, offline open must show.
        openHotList();
        ForumsPostsTest.offline();
        HotListActivity cached = openHotList();
        assertEquals(9, cached.getListViewSize());
        assertTrue(ForumsPostsTest.texts(cached.findViewById(R.id.hot_lv)).contains("Forum rules"));
    }
}
