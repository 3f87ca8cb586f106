package com.telrinex.jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import com.health.app.common.Constant;
import com.health.app.leancloud.CloudFixture;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.view.detail.JoinActivity;
import com.telrinex.view.detail.JoinWVActivity;
import com.telrinex.view.enter.MainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The membership pages: the application web page, and the agency's area and phone. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest extends CloudFixture {

    @Test
    public void applicationPageLoadsTheUsersFormAndClosesOnPrevious() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(500);
        Host.tap(main, "申请会员");
        Activity page = Host.follow(main, 500);
        assertTrue(page instanceof JoinWVActivity);
        WebView web = page.findViewById(R.id.join_wv);
        // The page url is the APPLY_MEMBER base followed by the member's object id.
        assertEquals(Constant.H5.APPLY_MEMBER + member.getObjectId(), shadowOf(web).getLastLoadedUrl());
        // An ordinary http link is loaded in the same web view.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://health-app.example/apply-member/2");
        assertEquals("http://health-app.example/apply-member/2", shadowOf(web).getLastLoadedUrl());
        // The share link is handled by the page (true) and does not close it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yhealthy://share"));
        assertFalse(page.isFinishing());
        // The previous link finishes the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yhealthy://previous");
        assertTrue(page.isFinishing());
    }

    @Test
    public void joinShowsAnAgencyPicksAnotherAreaAndDialsItsNumber() throws Exception {
        // The first agency stored is the one shown when the screen opens.
        row("Agency", "area", "北京", "phoneNumber", "01011112222");
        row("Agency", "area", "上海", "phoneNumber", "02133334444");
        Activity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        Host.run(300);
        assertEquals(Arrays.asList("申请会员", "申请地区", "北京", "申请会员电话为：01011112222", "拨打电话"),
                Host.visibleTexts(join.getWindow().getDecorView()));

        Host.tap(join, "申请地区");
        Intent pick = shadowOf(join).getNextStartedActivity();
        Activity loc = Host.show(pick);
        loc.findViewById(R.id.title_back_iv).performClick();
        // Leaving the picker through its back button keeps the area and phone as they were.
        Host.back(join, loc);
        assertEquals("北京", ((android.widget.TextView) join.findViewById(R.id.area_hint)).getText().toString());

        loc = Host.show(pick);
        assertEquals(Arrays.asList("选择地区", "北京", "上海"), Host.visibleTexts(loc.getWindow().getDecorView()));
        GridView grid = loc.findViewById(R.id.loc_gv);
        // Position 1 with id 1 is the second area; choosing it finishes the picker, and the join
        // screen then shows that agency.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(loc.isFinishing());
        Host.back(join, loc);
        assertEquals(Arrays.asList("申请会员", "申请地区", "上海", "申请会员电话为：02133334444", "拨打电话"),
                Host.visibleTexts(join.getWindow().getDecorView()));

        Host.tap(join, "拨打电话");
        Intent call = shadowOf(join).getNextStartedActivity();
        // Dialling uses ACTION_CALL with a tel: uri of the chosen agency's number.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02133334444", call.getDataString());
    }
}
