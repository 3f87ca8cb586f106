/*
 * Exercises UserAPI, AppointmentAPI and LeanCloudBiz against the cloud rows that CloudFixture
 * provides: a card holder (holder, holderInfo) and a family member logged in by default (member,
 * memberInfo, memberRow). Most tests first call getYjkUser(true), because the later calls act on
 * the user the API loaded last. Each test then checks both the returned bean or JsonObject and the
 * rows read back with AVQuery. The tests also switch accounts with logIn, which returns 0 on
 * success and the cloud's error code otherwise.
 */
package com.health.app.leancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CloudStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.health.app.common.Constant;
import com.health.app.leancloud.data.api.AppointmentAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.FamilyMember;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.health.app.leancloud.data.rest.LeanCloudBiz;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class MemberDataTest extends CloudFixture {
    @Before
    public void blocking() {
        blockOnResults();
    }

    /**
     * isVip, isInValidTime and isHoldCardPerson take no arguments, so they answer from whatever
     * getYjkUser loaded last, not from the cloud.
     */
    private final UserAPI users = APIManager.getAPI(UserAPI.class);

    @Test
    public void profileOfAFamilyMemberTakesTheCardFromTheHolder() throws Exception {
        // The logged-in account is the family member, yet level, card number and holder phone come
        // from the holder's record.
        YjkUserBean bean = users.getYjkUser(true).blockingFirst();
        assertEquals("李四", bean.name);
        assertEquals("VIP2", bean.level);
        assertEquals("C001", bean.memberCardNum);
        assertEquals("13800000001", bean.mainCardPhoneNum);
        assertEquals("子女", bean.relation);
        assertEquals("13800000002", bean.loginAccount);
        assertEquals("儿科群", bean.group.name);
        assertEquals("儿童会员专区", bean.group.getPrefecture());
        assertTrue(users.isVip() && users.isInValidTime());
        assertFalse(users.isHoldCardPerson());
        assertTrue(bean.toString().contains("李四"));

        // Moves the holder's due date two DAYs into the past, which is enough to make the card
        // invalid for the member too.
        holderInfo.put("dueDate", new Date(System.currentTimeMillis() - 2 * DAY));
        holderInfo.save();
        // The reload is needed; without it isInValidTime would still see the bean loaded before
        // the change.
        users.getYjkUser(true).blockingFirst();
        assertFalse(users.isInValidTime());

        // After logging in as the holder and reloading, the same API reports the card holder.
        logIn(holder.getUsername(), "pw");
        users.getYjkUser(true).blockingFirst();
        assertTrue(users.isHoldCardPerson());
    }

    @Test
    public void noUserInformationMeansNoMember() throws Exception {
        // Loads the member first, so the API holds a user when the new account with no
        // UserInformation takes over.
        users.getYjkUser(true).blockingFirst();
        logIn(signUp("13800000003").getUsername(), "pw");
        assertTrue(users.getYjkUser(true).blockingFirst().isNull());
        assertFalse(users.isVip());
        // An update now does not land in the row of the user loaded before.
        try {
            // The update may fail or not; the next line only checks that the earlier member's row
            // keeps its name.
            users.updateBaseName("王五").blockingFirst();
        } catch (RuntimeException expected) {
        }
        assertEquals("李四", new AVQuery<>("UserInformation").get(memberInfo.getObjectId()).getString("name"));
        // An unknown id yields a null bean, not an error.
        assertTrue(users.findUserByUserInformationId("none").blockingFirst().isNull());
    }

    @Test
    public void baseInfoUpdatesReachTheCloud() throws Exception {
        users.getYjkUser(true).blockingFirst();
        // Each update returns the bean with the new value applied.
        assertEquals("王五", users.updateBaseName("王五").blockingFirst().name);
        assertEquals("男", users.updateBaseGender("男").blockingFirst().sex);
        assertEquals("已婚", users.updateBaseMarital("已婚").blockingFirst().married);
        assertEquals("110101201001015678", users.updateBaseIdCard("110101201001015678").blockingFirst().idCardNum);
        assertEquals("13700000000", users.updateBasePhoneNum("13700000000").blockingFirst().phoneNum);

        // The updates land in three tables: the name in UserInformation, the ID number in Members
        // as patientIDNumber and the phone in _User as mobilePhoneNumber.
        AVObject info = new AVQuery<>("UserInformation").get(memberInfo.getObjectId());
        assertEquals("王五", info.getString("name"));
        assertEquals("110101201001015678", new AVQuery<>("Members").get(memberRow.getObjectId()).getString("patientIDNumber"));
        assertEquals("13700000000", new AVQuery<>("_User").get(member.getObjectId()).getString("mobilePhoneNumber"));
    }

    @Test
    public void familyMembersOfTheHolder() throws Exception {
        logIn(holder.getUsername(), "pw");
        // The holder's list has two entries, and the member is the second of them.
        ArrayList<FamilyMember> family = users.getFamilyMember().blockingFirst();
        assertEquals(2, family.size());
        FamilyMember child = family.get(1);
        assertEquals("李四", child.name);
        assertEquals("女", child.sex);
        assertEquals("子女", child.relation);
        assertEquals("13800000002", child.loginAccount);
        assertEquals("13800000002", child.phoneNum);
        // Age is a string derived from the clock: the current calendar year minus 2010.
        assertEquals(String.valueOf(new java.util.GregorianCalendar().get(java.util.Calendar.YEAR) - 2010), child.age);
    }

    @Test
    public void avatarUploadIsSavedAsAFile() throws Exception {
        users.getYjkUser(true).blockingFirst();
        // picture("avatar") yields a path whose file holds "avatar"; the returned avatarPic is a
        // file URI with the same bytes.
        YjkUserBean bean = users.uploadAvatar(picture("avatar")).blockingFirst();
        assertEquals("avatar", new String(Files.readAllBytes(Paths.get(new URI(bean.avatarPic))), "UTF-8"));
        assertNotNull(new AVQuery<>("UserInformation").get(memberInfo.getObjectId()).getAVFile("headImage"));
        try {
            // A missing file reaches blockingFirst as a RuntimeException wrapping the AVException.
            users.uploadAvatar("/no/such/picture.png").blockingFirst();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof AVException);
        }
    }

    @Test
    public void bookingAndCancellingCountOnTheCard() throws Exception {
        AppointmentAPI appointments = APIManager.getAPI(AppointmentAPI.class);
        AVObject hospital = row("Hospital", "name", "协和医院");
        // The arguments after the class name are key/value pairs, so the department points to the
        // hospital.
        AVObject department = row("Department", "name", "儿科", "inHospital", hospital);

        // The booking is made for the logged-in member, so patientName is the member's name, and
        // the first order gets number 1.
        AVObject order = appointments.saveOrder(hospital, department, "小儿内科", "王医生", null, null, "发烧", "2030-01-02").blockingFirst();
        assertEquals(1, order.getInt("orderId"));
        assertEquals("协和医院", order.getAVObject("hospital").getString("name"));
        assertEquals("李四", order.getString("patientName"));
        // Holder left, has and history, then member left, hasOrdered and history: booking turns
        // 5/0/0 and 2/0/0 into 4/1/1 and 1/1/1.
        assertCounts(4, 1, 1, 1, 1, 1);
        // One SMS goes to the member's phone with the submit template.
        CloudStore.Sms sms = CloudStore.SMS.get(0);
        assertEquals("13800000002", sms.phone);
        assertEquals("order_status_submit", sms.template);

        order = appointments.cancel(order).blockingFirst();
        assertEquals("预约已取消", order.getString("status"));
        // Cancelling restores both left counts and also takes the history counts back to 0.
        assertCounts(5, 0, 0, 2, 0, 0);

        // VIP4 books without limit: the remaining counts stay.
        holderInfo.put("type", "VIP4");
        holderInfo.save();
        order = appointments.saveOrder(hospital, department, "小儿内科", null, null, null, "咳嗽", "2030-01-03").blockingFirst();
        assertEquals(2, order.getInt("orderId"));
        // Under VIP4 the left counts stay at 5 and 2 while has and history rise to 1.
        assertCounts(5, 1, 1, 2, 1, 1);

        // The card holder cancels his family member's booking: the member's counts come back.
        logIn(holder.getUsername(), "pw");
        appointments.cancel(order).blockingFirst();
        assertCounts(5, 0, 0, 2, 0, 0);
    }

    /**
     * Joins all six values into one string so that a failure shows every count at once; the member
     * row spells its count hasOrderedCount.
     */
    private void assertCounts(int left, int has, int history, int memberLeft, int memberHas, int memberHistory) throws Exception {
        AVObject info = new AVQuery<>("UserInformation").get(holderInfo.getObjectId());
        AVObject row = new AVQuery<>("Members").get(memberRow.getObjectId());
        assertEquals(left + "," + has + "," + history + "," + memberLeft + "," + memberHas + "," + memberHistory,
                info.getInt("leftOrderCount") + "," + info.getInt("hasOrderCount") + "," + info.getInt("historyOrderCount") + ","
                        + row.getInt("leftOrderCount") + "," + row.getInt("hasOrderedCount") + "," + row.getInt("historyOrderCount"));
    }

    @Test
    public void passwordChangeOverRest() throws Exception {
        LeanCloudBiz biz = new LeanCloudBiz();
        try {
            // A wrong old password makes the REST call fail with an HttpException whose JSON error
            // body carries code 210.
            biz.updatePassword(Constant.LeanCloud.APP_ID, Constant.LeanCloud.APP_KEY, "wrong", "new").blockingFirst();
            fail();
        } catch (HttpException e) {
            JsonObject body = JsonParser.parseString(e.response().errorBody().string()).getAsJsonObject();
            assertEquals(210, body.get("code").getAsInt());
        }
        JsonObject ok = biz.updatePassword(Constant.LeanCloud.APP_ID, Constant.LeanCloud.APP_KEY, "pw", "new").blockingFirst();
        // Success returns the changed user's objectId, and the member is the one logged in.
        assertEquals(member.getObjectId(), ok.get("objectId").getAsString());
        // Afterwards the old password is refused with 210 and the new one logs in.
        assertEquals(210, logIn(member.getUsername(), "pw"));
        assertEquals(0, logIn(member.getUsername(), "new"));
    }
}
