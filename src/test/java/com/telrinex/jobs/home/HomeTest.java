/*
 * Checks the main screen's home and zone tabs for the fixture's member: which texts each shows,
 * which screen each entry opens, and the dialogs or toasts given for a logged-out user, an expired
 * card, a non-member and failed loads. Setup clears the cached user and stores four news rows.
 * start builds MainActivity and runs the host, while assertOpens taps a text, checks the class of
 * the next started activity and returns its intent for extra checks. Tests that change the
 * member's data do so before calling start.
 */
package com.telrinex.jobs.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVUser;
import com.health.app.leancloud.CloudFixture;
import com.health.app.leancloud.data.api.InformationAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.ui.activity.AppointmentActivity;
import com.telrinex.view.ask.HisAskActivity;
import com.telrinex.view.detail.JoinWVActivity;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.view.myCenter.MsgActivity;
import com.telrinex.view.myCenter.MyHealthRecordActivity;
import com.telrinex.view.myCenter.NewsActivity;
import com.telrinex.view.myCenter.PersonalCenterActivity;
import com.telrinex.widget.WVActivity;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page (MainActivity tab 0) and the member's zone (tab 1), for the fixture's logged-in member. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeTest extends CloudFixture {
    private Activity main;

    @Before
    public void news() throws Exception {
        // Clears the user held by UserAPI so that the main screen loads the member again in each
        // test.
        APIManager.getAPI(UserAPI.class).clearUser();
        for (String title : new String[]{"一", "二", "三", "四"}) {
            // Four rows with stickyOrder 0; the home page lists only three of them, newest first.
            row("News", "stickyOrder", 0, "title", title, "desc", "说明" + title, "url", "http://news.example/" + title, "coverImage", savedFile(title));
        }
    }

    @Test
    public void homeShowsItsSectionsAndOpensEachEntry() {
        start();
        // The exact visible order: header, entries, three news items from 四 down to 二, then the
        // tab bar; 一 is left out.
        assertEquals(Arrays.asList("<", "宇健康", "申请会员", "预约挂号", "儿童会员专区", "中医专区", "成年会员专区",
                "最新资讯", "更多", "四", "说明四", "三", "说明三", "二", "说明二", "首页", "专区", "商城"), texts(main));
        // The banner image opens the same application page as the 申请会员 entry.
        main.findViewById(R.id.sdvPic).performClick();
        assertEquals(JoinWVActivity.class.getName(), next().getComponent().getClassName());
        assertOpens("申请会员", JoinWVActivity.class);
        assertOpens("<", PersonalCenterActivity.class);
        assertOpens("预约挂号", AppointmentActivity.class);
        assertOpens("更多", NewsActivity.class);
        assertEquals("http://news.example/三", assertOpens("三", WVActivity.class).getStringExtra("url"));
    }

    @Test
    public void theMembersOwnZoneOpensTab1AndAnotherZoneSaysSo() {
        start();
        Host.tap(main, "中医专区");
        // Tapping a zone that is not the member's shows a toast and keeps the zone tab hidden.
        assertEquals("您不在此专区，请到您所在专区咨询和建档", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.mainZone).getVisibility());
        Host.tap(main, "儿童会员专区");
        // The member's own zone replaces the home page with the zone entries.
        assertEquals(View.GONE, main.findViewById(R.id.mainHome).getVisibility());
        assertEquals(Arrays.asList("儿童会员专区", "咨询医生", "私密问诊", "健康档案", "首页", "专区", "商城"), texts(main));
    }

    @Test
    public void loggedOutEntriesAskForLogInAndAnExpiredCardForRenewal() throws Exception {
        // Due a day ago, so the appointment entry opens the renewal alert instead of a screen.
        holderInfo.put("dueDate", new Date(System.currentTimeMillis() - DAY));
        holderInfo.save();
        start();
        Host.tap(main, "预约挂号");
        assertEquals("会员卡已过期", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        AVUser.logOut();
        // After logout each entry shows the same log-in dialog, which is dismissed each time so
        // the next tap opens a fresh one.
        for (String entry : new String[]{"<", "申请会员", "预约挂号", "专区"}) {
            Host.tap(main, entry);
            assertEquals(Arrays.asList("您还未登录", "登录", "再看看"), Host.visibleTexts(Host.dialog()));
            Host.tap(Host.dialog(), "再看看");
        }
        main.findViewById(R.id.sdvPic).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        // Choosing log-in from the banner's dialog starts LoginActivity and closes the dialog.
        Host.tap(login.getWindow().getDecorView(), "登录");
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(login.isShowing());
    }

    @Test
    public void zoneTabOpensConsultationPrivateAsksAndRecords() {
        start();
        Host.tap(main, "专区");
        // The conversation id passed on comes from the member's info; the next test removes it and
        // gets a toast instead.
        assertEquals("conv1", assertOpens("咨询医生", MsgActivity.class).getStringExtra(LCIMConstants.CONVERSATION_ID));
        assertOpens("私密问诊", HisAskActivity.class);
        assertOpens("健康档案", MyHealthRecordActivity.class);
    }

    @Test
    public void zoneTabIsForMembersWithADoctorToConsult() throws Exception {
        memberInfo.remove("consultConversationId");
        memberInfo.save();
        start();
        Host.tap(main, "专区");
        Host.tap(main, "咨询医生");
        assertEquals("暂无咨询医生", ShadowToast.getTextOfLatestToast());

        // A new user without a membership; clearUser makes the next tab taps load that user.
        logIn(signUp("13800000003").getUsername(), "pw");
        APIManager.getAPI(UserAPI.class).clearUser();
        // Going to the home tab first makes the zone tap a fresh entry.
        Host.tap(main, "首页");
        Host.tap(main, "专区");
        assertEquals("仅会员可进入专区", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.mainZone).getVisibility());
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(1000);
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private Intent assertOpens(String text, Class<?> screen) {
        Host.tap(main, text);
        Intent next = next();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static List<String> texts(Activity a) {
        return Host.visibleTexts(a.getWindow().getDecorView());
    }

    @Test
    public void entriesSayWhenTheMemberOrTheNewsCannotBeLoaded() throws Exception {
        start();
        // The failure is set after start, so the first load is good and only the taps below hit
        // the error.
        failing(UserAPI.class, "getYjkUser");
        for (String entry : new String[]{"预约挂号", "中医专区", "专区"}) {
            ShadowToast.reset();
            Host.tap(main, entry);
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        }
        // None of the failed taps started a screen.
        assertEquals(null, next());

        ShadowToast.reset();
        failing(InformationAPI.class, "getNewInformation");
        // A second start with the news call failing shows the load error as the page loads.
        start();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }
}
