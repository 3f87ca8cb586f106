/*
 * Checks the web page screen: opened with a url extra it loads that url, and a push sent to this
 * device's installation opens it with the push's href. An href of the form orderId=<object id>
 * makes the screen open that order's appointment detail and finish; an id that matches no order
 * leaves it open with nothing started. push plays the sender and returns the screen that follows
 * from the shown one.
 */
package com.telrinex.jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.health.app.leancloud.CloudFixture;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.utils.PreferenceHelper;
import com.telrinex.view.myCenter.AppointmentDetailActivity;
import com.telrinex.widget.WVActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page screen, opened with a url or by a push that reaches this device. */
@RunWith(RobolectricTestRunner.class)
public class WebTest extends CloudFixture {

    @Test
    public void pageLoadsItsUrlAndAPushItsHrefOrItsOrder() throws Exception {
        Activity page = Robolectric.buildActivity(WVActivity.class, new Intent(RuntimeEnvironment.getApplication(), WVActivity.class)
                .putExtra("url", "http://news.example/一")).setup().get();
        // The url extra is loaded as given.
        assertEquals("http://news.example/一", loaded(page));

        PreferenceHelper.setFirstInApp(false);
        Activity main = Host.startFromLauncher();
        page = push(main, "http://news.example/推送");
        assertEquals("http://news.example/推送", loaded(page));

        AVObject hospital = row("Hospital", "name", "协和医院");
        // orderId 7 and the fields below are what the detail screen is expected to show.
        AVObject order = row("Order", "orderId", 7, "status", "待处理", "hospital", hospital, "expectedDoctor", "王医生",
                "patientName", "李四", "phoneNumber", "13800000002", "idNumber", "110101201001011234");
        page = push(main, "orderId=" + order.getObjectId());
        Activity detail = Host.follow(page, 1000);
        assertTrue(detail instanceof AppointmentDetailActivity);
        assertTrue(page.isFinishing());
        assertTrue(Host.visibleTexts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("7", "待处理", "王医生", "协和医院", "李四")));

        // An id with no matching Order row.
        page = push(main, "orderId=none");
        Host.run(500);
        // After half a second of host time nothing has opened and the page stays.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    /** Plays the sender of a push with {@code href} to this device's installation; gives the screen it opens. */
    private static Activity push(Activity shown, String href) {
        AVPush push = new AVPush();
        // Limits the push to this device's installation id.
        push.setQuery(AVInstallation.getQuery().whereEqualTo("installationId", AVInstallation.getCurrentInstallation().getInstallationId()));
        push.setData(Collections.<String, Object>singletonMap("href", href));
        push.sendInBackground();
        // The screen the push opens is taken as started from the shown activity.
        Activity page = Host.follow(shown, 1000);
        assertTrue(page instanceof WVActivity);
        return page;
    }

    private static String loaded(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.raw_wv)).getLastLoadedUrl();
    }
}
