/*
 * Checks the order list, the order detail and the cancel rules against one stored order. The
 * @Before method saves the order through the same API the form uses, marks it pending, and clears
 * the text log so each test sees only its own texts. Each detail call builds a fresh detail screen
 * from an intent carrying the order, and cancel returns the toast a cancel leaves. Which cancel
 * path runs depends on the order's status and on how long ago it was updated: a recent pending
 * order gives its use back, while a confirmed or old one keeps it.
 */
package com.telrinex.jobs.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CloudStore;
import com.health.app.leancloud.data.api.AppointmentAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.ui.adapter.AppointmentAdapter;
import com.telrinex.view.myCenter.AppointmentDetailActivity;
import com.telrinex.view.myCenter.MyAppointmentActivity;
import com.telrinex.view.myCenter.PersonalCenterActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends Screens {
    private AVObject order;

    /** The member has booked once (VIP2: the holder's card 4 left, the member's 1), and the office has the order pending. */
    @Before
    public void booked() throws Exception {
        AVObject hospital = row("Hospital", "name", "协和医院");
        AVObject department = row("Department", "name", "儿科", "inHospital", hospital);
        order = now(() -> APIManager.getAPI(AppointmentAPI.class)
                .saveOrder(hospital, department, "小儿内科", "王医生", "", "", "发烧三天，夜里咳嗽加重", "2030-01-02"));
        setStatus("待处理");
        // Drops texts sent while booking so assertSms reads only the cancel's text.
        CloudStore.SMS.clear();
    }

    @Test
    public void myAppointmentsShowTheOrdersAndCountsAndOpenOne() throws Exception {
        // The personal centre is the entry point; its appointment row opens the order list.
        Activity centre = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        Host.run(300);
        Activity mine = open(centre, R.id.itemAppointment);
        assertTrue(mine instanceof MyAppointmentActivity);
        // One use made and one left follow from the single booking in @Before.
        assertTrue(Host.visibleTexts(mine.getWindow().getDecorView()).containsAll(Arrays.asList(
                "已使用预约次数: 1", "剩余预约次数: 1", "2030-01-02", "王医生", "协和医院", "待处理")));

        pick(mine, R.id.appointment_list, "协和医院");
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(AppointmentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row passes its order to the detail screen as the order extra.
        assertEquals(order.getObjectId(), ((AVObject) detail.getParcelableExtra("order")).getObjectId());

        // A VIP4 card shows an unlimited count in place of a number.
        holderInfo.put("type", "VIP4");
        holderInfo.save();
        assertEquals("剩余预约次数: 无限次", text(open(centre, R.id.itemAppointment), R.id.tvSurplusNumber));
    }

    @Test
    public void cancellingAPendingOrderGivesTheBookingBackAndTexts() throws Exception {
        Activity detail = detail();
        assertTrue(Host.visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "1", "待处理", "2030-01-02", "王医生", "协和医院", "李四", "13800000002", "110101201001011234")));
        Host.click(detail, "取消订单");
        assertEquals("您确定要取消预约吗？", dialogTexts().get(0));
        // Confirming cancels a recent pending order and gives the use back, so leftOrderCount goes
        // from 1 to 2 and the text reports 0 used and 5 left.
        tapInDialog("确定");

        assertEquals("预约已取消", new AVQuery<>("Order").get(order.getObjectId()).getString("status"));
        assertEquals(2, new AVQuery<>("Members").get(memberRow.getObjectId()).getInt("leftOrderCount"));
        assertSms(0, 5);
        // After cancelling, the cancel menu is hidden and the status label reads as failed.
        assertFalse(detail.findViewById(R.id.title_menu_tv).isShown());
        assertEquals("预约失败", text(detail, R.id.order_status_tv2));
    }

    @Test
    public void aConfirmedOrOldOrderIsCancelledOnItsOwnKeepingTheUse() throws Exception {
        // A confirmed order gets a different warning and keeps its use: leftOrderCount stays 1 and
        // the text reports 1 used and 4 left.
        setStatus("预约成功");
        Host.click(detail(), "取消订单");
        assertEquals("您已预约成功，服务次数已减掉一次，是否确认要取消预约吗", dialogTexts().get(0));
        tapInDialog("确定");
        assertEquals("预约已取消", new AVQuery<>("Order").get(order.getObjectId()).getString("status"));
        assertEquals(1, new AVQuery<>("Members").get(memberRow.getObjectId()).getInt("leftOrderCount"));
        assertSms(1, 4);

        setStatus("待处理");
        // updatedAt is set by reflection to 7 hours ago, past the 6-hour limit, on the same object
        // the detail screen is given.
        Field updatedAt = AVObject.class.getDeclaredField("updatedAt");
        updatedAt.setAccessible(true);
        updatedAt.set(order, new Date(System.currentTimeMillis() - 7 * 3600 * 1000L));
        Activity detail = detail();
        Host.click(detail, "取消订单");
        assertEquals("预约已超过6小时，服务次数将减一，是否确认取消", dialogTexts().get(0));
        // Declining leaves the order pending; the second attempt confirms it.
        tapInDialog("取消");
        assertEquals("待处理", new AVQuery<>("Order").get(order.getObjectId()).getString("status"));
        Host.click(detail, "取消订单");
        tapInDialog("确定");
        assertEquals("预约已取消", new AVQuery<>("Order").get(order.getObjectId()).getString("status"));
    }

    @Test
    public void aFailedCancelOrLookupIsToldAndTheOrderShownAsItIs() throws Exception {
        // The user lookup (the cancel's own one too) fails as with the network down.
        failing(UserAPI.class, "getYjkUser");
        // A recent pending order cannot be cancelled and stays pending.
        assertEquals("取消失败", cancel(detail()));
        assertEquals("待处理", new AVQuery<>("Order").get(order.getObjectId()).getString("status"));

        setStatus("预约成功");
        // For a confirmed or old order the same failure is reported as a load failure, not a
        // cancel failure.
        assertEquals("加载失败", cancel(detail()));
        setStatus("待处理");
        Field updatedAt = AVObject.class.getDeclaredField("updatedAt");
        updatedAt.setAccessible(true);
        updatedAt.set(order, new Date(System.currentTimeMillis() - 7 * 3600 * 1000L));
        assertEquals("加载失败", cancel(detail()));

        // The cancel goes through, the lookup for its text fails.
        setStatus("待处理");
        failing(UserAPI.class, 1, "getYjkUser");
        Activity detail = detail();
        assertEquals("加载失败", cancel(detail));
        // The order still ends cancelled and its label changes, even though the toast reports a
        // load failure.
        assertEquals("预约已取消", new AVQuery<>("Order").get(order.getObjectId()).getString("status"));
        assertEquals("预约失败", text(detail, R.id.order_status_tv2));
    }

    @Test
    public void myAppointmentsWithoutAMemberRecordOrALoadShowNoCounts() throws Exception {
        // A newly signed-up user opens the list, which then reloads with the lookup failing.
        logIn(signUp("13800000003").getUsername(), "pw");
        ActivityController<MyAppointmentActivity> mine = Robolectric.buildActivity(MyAppointmentActivity.class).setup();
        Host.run(300);
        failing(UserAPI.class, "getYjkUser");
        mine.pause().resume();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String cancel(Activity detail) {
        // Resetting first means the returned text can only come from this cancel.
        ShadowToast.reset();
        Host.click(detail, "取消订单");
        tapInDialog("确定");
        return ShadowToast.getTextOfLatestToast();
    }

    private void setStatus(String status) throws Exception {
        order.put("status", status);
        order.save();
    }

    /**
     * Each call builds a new detail screen, so it reads the order's current status and updatedAt.
     */
    private Activity detail() {
        Intent intent = new Intent().putExtra("order", order);
        Activity detail = Robolectric.buildActivity(AppointmentDetailActivity.class, intent).setup().get();
        Host.run(300);
        return detail;
    }

    /**
     * Checks the newest text: the member's phone, the cancel template, and its vars sorted by key
     * through a TreeMap so the string's order is fixed.
     */
    private void assertSms(int has, int left) {
        CloudStore.Sms sms = CloudStore.SMS.get(CloudStore.SMS.size() - 1);
        assertEquals("13800000002 order_status_cancel {hasOrderCount=" + has + ", hospital=协和医院, leftOrderCount=" + left + "}",
                sms.phone + " " + sms.template + " " + new java.util.TreeMap<>(sms.vars));
    }

    /**
     * The first row has an expected time and the second has none; reusing the first row's view for
     * the second has to blank its time, not keep the earlier date.
     */
    @Test
    public void aRecycledOrderRowShowsNoDateOfTheOrderBefore() throws Exception {
        AppointmentAdapter orders = new AppointmentAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(order, row("Order", "hospital", order.getAVObject("hospital"), "status", "待处理")));
        View row = orders.getView(0, null, null);
        orders.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.time)).getText().toString());
    }
}
