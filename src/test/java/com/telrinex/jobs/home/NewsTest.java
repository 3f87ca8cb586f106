/*
 * Checks the news centre, reached through the home page's more entry after a start from the
 * launcher. Rows with a stickyOrder above 0 feed the image carousel and are left out of the list,
 * while stickyOrder 0 rows fill the list with title and description. Each carousel page and list
 * row opens its url. The test also checks that the dot indicator follows the carousel and that a
 * refresh reloads the list without duplicating rows.
 */
package com.telrinex.jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ViewGroup;
import android.widget.ListView;

import com.health.app.leancloud.CloudFixture;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.utils.PreferenceHelper;
import com.telrinex.widget.MyImgScroll;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The news centre, opened from the home page after the splash loaded the news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends CloudFixture {

    @Test
    public void carouselOfStickyNewsAndListOfTheOthersOpenTheirPages() throws Exception {
        // Two carousel rows, stored with order 2 before order 1.
        row("News", "stickyOrder", 2, "title", "幻灯二", "url", "http://news.example/s2", "slideImage", savedFile("s2"));
        row("News", "stickyOrder", 1, "title", "幻灯一", "url", "http://news.example/s1", "slideImage", savedFile("s1"));
        for (String title : new String[]{"一", "二"}) {
            row("News", "stickyOrder", 0, "title", title, "desc", "说明" + title, "url", "http://news.example/" + title, "coverImage", savedFile(title));
        }
        // Marks the app as already opened before the launcher start.
        PreferenceHelper.setFirstInApp(false);
        Activity main = Host.startFromLauncher();
        Host.tap(main, "更多");
        Activity news = Host.follow(main, 500);
        assertEquals(Arrays.asList("资讯中心", "一", "说明一", "二", "说明二"), Host.visibleTexts(news.getWindow().getDecorView()));

        MyImgScroll slides = news.findViewById(R.id.adv_scr);
        assertEquals(2, slides.getAdapter().getCount());
        // One dot per slide; ic_point marks the current one, so the first slide starts as current.
        assertEquals(Arrays.asList(R.drawable.ic_point, R.drawable.dot), dots(news));
        // After 8000 of host time the carousel has moved to index 1 and the two dots swap.
        Host.run(8000);
        assertEquals(1, slides.getCurIndex());
        assertEquals(Arrays.asList(R.drawable.dot, R.drawable.ic_point), dots(news));
        // The carousel page clicked opens the url of the stickyOrder 2 row.
        slides.getChildAt(1).performClick();
        assertEquals("http://news.example/s2", shadowOf(news).getNextStartedActivity().getStringExtra("url"));

        ListView list = news.findViewById(R.id.info_list);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("http://news.example/二", shadowOf(news).getNextStartedActivity().getStringExtra("url"));

        // Pull to refresh: the layout calls the screen's listener once its spinner has come down, which needs
        // view animations Robolectric does not run to their end; the test calls it as the layout would.
        SwipeRefreshLayout refresh = news.findViewById(R.id.contact_fragment_srl_list);
        // Set first so that the assertion below shows the listener itself ends the spinner.
        refresh.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertFalse(refresh.isRefreshing());
        // After the reload the list still has two rows, not four.
        assertEquals(2, list.getCount());
    }

    private static List<Integer> dots(Activity news) {
        ViewGroup dots = news.findViewById(R.id.adv_vb);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < dots.getChildCount(); i++) {
            // getCreatedFromResId gives the drawable resource that each dot's background came
            // from.
            ids.add(shadowOf(dots.getChildAt(i).findViewById(R.id.ad_item_v).getBackground()).getCreatedFromResId());
        }
        return ids;
    }
}
