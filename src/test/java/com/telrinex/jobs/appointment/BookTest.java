/*
 * Drives the appointment form end to end under Robolectric: a full booking through the hospital,
 * room, date and text pickers, the gates a submit meets in turn, the pickers' own refusals, a
 * department with no rooms, and failing saves and loads. The @Before method stores two hospitals,
 * each with one department, and keeps the second in recommended so tests can delete it or add to
 * it. Each test that touches form calls showForm first, because controller and form are only set
 * there. resume and submitDialog reuse that controller to make the form read rows changed after it
 * opened.
 */
package com.telrinex.jobs.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CloudStore;
import com.health.app.leancloud.data.api.AppointmentAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.ui.activity.AppointmentActivity;
import com.telrinex.view.detail.ChooseRoomActivity;
import com.telrinex.view.detail.JoinWVActivity;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.myCenter.AppointmentDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
public class BookTest extends Screens {
    /**
     * Hospital the form lists first; pickersRefuseMistakes deletes it and
     * aDepartmentWithoutRoomsShowsNone adds a department to it.
     */
    private AVObject recommended;
    /**
     * Set by showForm; resume pauses and resumes it so the activity reloads after stored rows
     * change.
     */
    private ActivityController<AppointmentActivity> controller;
    private Activity form;

    @Before
    public void hospitals() throws Exception {
        // Each row call takes a class name followed by field and value pairs. The first hospital's
        // department has two sub-departments and the recommended one's has one, so only the
        // recommended hospital can have its room filled in without a room picker.
        AVObject hospital = row("Hospital", "name", "协和医院", "level", "三甲");
        row("Department", "name", "儿科", "inHospital", hospital, "subDepartments", Arrays.asList("小儿内科", "小儿外科"));
        recommended = row("Hospital", "name", "推荐医院");
        row("Department", "name", "全科", "inHospital", recommended, "subDepartments", Arrays.asList("全科门诊"));
    }

    private void showForm() {
        // setup takes the activity through create, start and resume; Host.run then runs the looper
        // so background results reach the views before they are read.
        controller = Robolectric.buildActivity(AppointmentActivity.class).setup();
        form = controller.get();
        Host.run(300);
    }

    @Test
    public void bookFromTheFormSavesTheOrderTextsAndShowsIt() throws Exception {
        showForm();
        assertEquals("李四", text(form, R.id.selected_patient));

        Activity hospitals = open(form, R.id.item_choose_hospital);
        assertEquals("推荐医院", Host.visibleTexts(hospitals.findViewById(R.id.hospital_list)).get(0));
        pick(hospitals, R.id.hospital_list, "推荐医院");
        // Host.back hands the picker's result to the form; the recommended hospital's single room
        // is filled in, and the date and doctor rows stay hidden.
        Host.back(form, hospitals);
        assertEquals("全科门诊", text(form, R.id.selected_room));
        assertFalse(form.findViewById(R.id.item_choose_date).isShown() || form.findViewById(R.id.item_choose_doc).isShown());

        // Switching to a hospital with two rooms clears the room and shows the date row, so the
        // room has to be picked again.
        choose(form, R.id.item_choose_hospital, R.id.hospital_list, "协和医院");
        assertTrue(form.findViewById(R.id.item_choose_date).isShown() && text(form, R.id.selected_room).isEmpty());
        choose(form, R.id.item_choose_room, R.id.room_list_1, "小儿外科");

        Activity dates = open(form, R.id.item_choose_date);
        // next is one month ahead of today; two clicks forward and one back should leave the
        // calendar on that month, e.g. with today in month 3 the title ends in 4月.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        dates.findViewById(R.id.popupwindow_calendar_next_month).performClick();
        dates.findViewById(R.id.popupwindow_calendar_next_month).performClick();
        dates.findViewById(R.id.popupwindow_calendar_last_month).performClick();
        assertEquals(next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月", text(dates, R.id.popupwindow_calendar_month));
        // Day cells are tagged yyyy-MM-dd. The 15th of next month is at least 15 days away even
        // when today is the 31st, so it passes the 2-day rule.
        String day = String.format(Locale.US, "%1$tY-%1$tm-15", next);
        dates.findViewById(R.id.popupwindow_calendar).findViewWithTag(day).performClick();
        Host.back(form, dates);

        enter(form, R.id.item_set_cardId, R.id.patient_num, "A123");
        enter(form, R.id.item_set_cardPhone, R.id.patient_phone, "13911112222");
        enter(form, R.id.item_set_desc, R.id.patient_desc, "发烧三天，夜里咳嗽加重");
        // Submitting only opens the check dialog; nothing is saved until 确认 is tapped.
        Host.click(form, "提交预约");
        assertTrue(dialogTexts().contains("预约信息核对"));
        tapInDialog("确认");

        // The fields are joined into one string so a single assertion shows every mismatch; the
        // hospital is read back by id to get its name.
        AVObject order = new AVQuery<>("Order").find().get(0);
        assertEquals("协和医院,小儿外科,A123,13911112222,发烧三天，夜里咳嗽加重,李四," + day,
                new AVQuery<>("Hospital").get(order.getAVObject("hospital").getObjectId()).getString("name") + ","
                        + order.getString("subDepartment") + "," + order.getString("patientCardNumber") + ","
                        + order.getString("patientCardPhone") + "," + order.getString("illnessInfo") + ","
                        + order.getString("patientName") + "," + new SimpleDateFormat("yyyy-MM-dd").format(order.getDate("expectedTime")));
        // The booking lowers the member's leftOrderCount, which then reads 1.
        assertEquals(1, new AVQuery<>("Members").get(memberRow.getObjectId()).getInt("leftOrderCount"));
        // One text goes to the member's phone with the submit template.
        assertEquals("13800000002 order_status_submit", CloudStore.SMS.get(0).phone + " " + CloudStore.SMS.get(0).template);
        // After a save the form resets, so the hospital row is empty again.
        assertEquals("", text(form, R.id.selected_hospital));

        // The form then opens the detail screen of the new order, which shows order number 1, the
        // hospital, the day and the patient.
        Activity detail = Host.follow(form, 1000);
        assertTrue(detail instanceof AppointmentDetailActivity);
        assertTrue(Host.visibleTexts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("1", "协和医院", day, "李四")));
    }

    /**
     * Starting logged out, each submit is stopped by the first gate not yet met: login,
     * membership, hospital, time, doctor name, card expiry, remaining count. Each step satisfies
     * one gate so the next one shows.
     */
    @Test
    public void submitStopsAtEachGateInTurn() throws Exception {
        AVUser.logOut();
        showForm();
        // The service button opens a dialog whose call action starts a dial intent.
        Host.click(form, "客服");
        tapInDialog("呼叫");
        assertEquals("tel:4001234567", shadowOf(form).getNextStartedActivity().getDataString());
        Host.click(form, "提交预约");
        tapInDialog("登录");
        assertEquals(LoginActivity.class.getName(), nextScreen());

        // A newly signed-up user with a name but no membership; resume makes the form pick up that
        // user.
        logIn(signUp("13800000003").getUsername(), "pw");
        row("UserInformation", "userObject", AVUser.getCurrentUser(), "name", "王五");
        resume();
        form.findViewById(R.id.tab0_banner).performClick();
        assertEquals(JoinWVActivity.class.getName(), nextScreen());
        Host.click(form, "提交预约");
        tapInDialog("申请会员");
        assertEquals(JoinWVActivity.class.getName(), nextScreen());

        // The member passes login and membership, so the form's own fields are checked next,
        // hospital first.
        logIn(member.getUsername(), "pw");
        resume();
        assertEquals("请选择医院", submitToast());
        choose(form, R.id.item_choose_hospital, R.id.hospital_list, "协和医院");
        choose(form, R.id.item_choose_room, R.id.room_list_1, "小儿内科");
        // With a hospital and room but no date, the time check comes before the description check.
        assertEquals("请选择时间", submitToast());
        enter(form, R.id.item_set_desc, R.id.patient_desc, "发烧三天，夜里咳嗽加重");
        // The switch reveals the doctor name field, and submit then requires it.
        form.findViewById(R.id.detailNumStatusSB).performClick();
        assertTrue(form.findViewById(R.id.doc_name).isShown());
        assertEquals("请填写医生姓名", submitToast());
        ((EditText) form.findViewById(R.id.doc_name)).setText("王医生");

        // The card's due date is put one day in the past; submitDialog resumes the form first so
        // the saved change is read.
        holderInfo.put("dueDate", new Date(System.currentTimeMillis() - DAY));
        holderInfo.save();
        assertEquals("您的会员卡已过期，请联系客服4001234567", submitDialog().get(0));
        tapInDialog("我知道了");

        holderInfo.put("dueDate", new Date(System.currentTimeMillis() + DAY));
        holderInfo.save();
        // With the card valid again, a leftOrderCount of 0 is the next gate.
        memberRow.put("leftOrderCount", 0);
        memberRow.save();
        assertEquals("该患者的预约服务次数已使用完，请联系客服4001234567", submitDialog().get(0));
        tapInDialog("我知道了");

        // A VIP4 card passes even with 0 left, so the check dialog appears and lists the doctor.
        holderInfo.put("type", "VIP4");
        holderInfo.save();
        List<String> confirm = submitDialog();
        assertEquals("预约信息核对", confirm.get(0));
        assertTrue(confirm.get(1).contains("就诊医师：王医生"));
    }

    @Test
    public void pickersRefuseMistakes() throws Exception {
        // With the recommended hospital deleted, the list holds a single hospital.
        recommended.delete();
        showForm();
        // The room row refuses to open until a hospital is chosen.
        form.findViewById(R.id.item_choose_room).performClick();
        assertEquals("请选择医院", ShadowToast.getTextOfLatestToast());

        ListView hospitals = open(form, R.id.item_choose_hospital).findViewById(R.id.hospital_list);
        assertEquals(1, hospitals.getAdapter().getCount());
        assertEquals("协和医院", Host.visibleTexts(hospitals).get(0));

        Activity dates = open(form, R.id.item_choose_date);
        // Today's cell falls within 2 days, so it is refused with a toast and the calendar stays
        // open.
        dates.findViewById(R.id.popupwindow_calendar).findViewWithTag(String.format(Locale.US, "%1$tY-%1$tm-%1$td", new Date())).performClick();
        assertEquals("无法选择2天内的日期", ShadowToast.getTextOfLatestToast());
        assertFalse(dates.isFinishing());

        // Two characters is under the 10-character minimum, so save is refused, the counter shows
        // 2 and the screen stays; enter skips Host.back because it did not finish.
        Activity desc = enter(form, R.id.item_set_desc, R.id.patient_desc, "头疼");
        assertEquals("描述不能少于10个字", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(desc, R.id.count));
        assertFalse(desc.isFinishing());
    }

    @Test
    public void aDepartmentWithoutRoomsShowsNone() throws Exception {
        // A department stored without subDepartments; picking it after one with rooms has to empty
        // the room list instead of keeping the earlier rooms.
        row("Department", "name", "急诊", "inHospital", recommended);
        // ChooseRoomActivity is started directly, with the hospital passed as the hospital_choose
        // extra.
        Activity rooms = Host.show(new Intent(RuntimeEnvironment.getApplication(), ChooseRoomActivity.class).putExtra("hospital_choose", recommended));
        pick(rooms, R.id.room_list_0, "全科");
        pick(rooms, R.id.room_list_0, "急诊");
        assertTrue(Host.visibleTexts(rooms.findViewById(R.id.room_list_1)).isEmpty());
    }

    private void resume() {
        // Pausing then resuming makes the activity reload its data; Host.run lets that reload
        // finish.
        controller.pause().resume();
        Host.run(300);
    }

    /**
     * Each call takes the next intent from the shadow's list of started activities, so successive
     * calls see successive launches.
     */
    private String nextScreen() {
        Intent next = shadowOf(form).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    private String submitToast() {
        Host.click(form, "提交预约");
        return ShadowToast.getTextOfLatestToast();
    }

    private List<String> submitDialog() {
        // Resuming first makes the form read stored changes such as the card's due date before it
        // checks them.
        resume();
        Host.click(form, "提交预约");
        return dialogTexts();
    }

    @Test
    public void aFailedSaveOrLoadIsToldAndTheFormStays() throws Exception {
        // With saveOrder failing, the form has to toast, close its dialog and keep the chosen
        // hospital and room.
        failing(AppointmentAPI.class, "saveOrder");
        showForm();
        choose(form, R.id.item_choose_hospital, R.id.hospital_list, "推荐医院");
        enter(form, R.id.item_set_desc, R.id.patient_desc, "发烧三天，夜里咳嗽加重");
        Host.click(form, "提交预约");
        tapInDialog("确认");
        assertEquals("预约失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("全科门诊", text(form, R.id.selected_room));

        // A failing user lookup on reload is reported as a load failure, with no dialog left open.
        failing(UserAPI.class, "getYjkUser");
        resume();
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
