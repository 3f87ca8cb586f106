/*
 * Runs the health app's cloud APIs against the fixture's test cloud and checks what they store and
 * return: health records with their doctor push, the news list, mute settings, and the doctor-side
 * lookups of patients, conversations and consultations. Each test blocks on the first result of an
 * Observable, and results meant for the main thread are moved to the calling thread before the
 * test starts.
 */
package com.health.app.leancloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CloudStore;
import com.health.app.leancloud.data.api.ConsultationAPI;
import com.health.app.leancloud.data.api.ConversationAPI;
import com.health.app.leancloud.data.api.DoctorAPI;
import com.health.app.leancloud.data.api.HealthRecordAPI;
import com.health.app.leancloud.data.api.InformationAPI;
import com.health.app.leancloud.data.api.MuteAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.health.app.leancloud.data.bean.NewsBean;
import com.health.app.leancloud.data.bean.YjkDoctorBean;
import com.health.app.leancloud.data.bean.YjkUserBean;
import com.health.app.leancloud.data.manager.APIManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CareDataTest extends CloudFixture {
    @Before
    public void blocking() {
        blockOnResults();
    }

    @Test
    public void healthRecordsSavedListedFoundAndDeleted() throws Exception {
        HealthRecordAPI records = APIManager.getAPI(HealthRecordAPI.class);
        // The push goes to this device: its channel is the doctor's phone, the only number in the
        // doctorsArray of the member's chat group.
        AVObject doctorDevice = row("_Installation", "installationId", "doctor-phone", "channels", Arrays.asList("13900000009"));
        APIManager.getAPI(UserAPI.class).getYjkUser(true).blockingFirst();

        HealthRecordBean saved = records.save("血常规", "纸质报告", new ArrayList<>(Arrays.asList(picture("a"), picture("b"))), "正常", "儿科").blockingFirst();
        records.save("胸片", "胶片", new ArrayList<String>(), "", "").blockingFirst();
        // Saving a record marks the logged-in member's Members row with newDocument.
        assertTrue(new AVQuery<>("Members").get(memberRow.getObjectId()).getBoolean("newDocument"));
        CloudStore.Push push = CloudStore.PUSHES.get(0);
        assertEquals("com.avos.UPDATE_STATUS", push.data.get("action"));
        // The alert carries the member's patient name, 李四.
        assertEquals("李四的患者档案有更新", push.data.get("alert"));
        assertEquals(Arrays.asList(doctorDevice.getObjectId()), push.installations);

        List<HealthRecordBean> list = records.getAllHealthRecord().blockingFirst();
        // Newest first: 胸片 was saved second, so it leads the list.
        assertEquals("胸片", list.get(0).title);
        assertEquals("血常规", list.get(1).title);
        assertEquals(2, list.get(1).picUrls.size());
        // The local picture paths are stored as files whose URLs start with file:.
        assertTrue(list.get(1).picUrls.get(0).startsWith("file:"));

        HealthRecordBean found = records.findHealthRecord(saved.objectId).blockingFirst();
        assertEquals("正常", found.describe);
        // The record carries the logged-in member's phone as its username.
        assertEquals("13800000002", found.username);
        assertEquals(saved.date, found.date);

        assertTrue(records.deleteHealthRecord(saved.objectId).blockingFirst());
        // Finding a deleted record is not an error: the lookup gives a bean flagged isNull.
        assertTrue(records.findHealthRecord(saved.objectId).blockingFirst().isNull);
        assertEquals(1, records.getAllHealthRecord().blockingFirst().size());
    }

    @Test
    public void newsAreTheLatestNonStickyItems() throws Exception {
        for (String title : new String[]{"一", "二", "三", "四"}) {
            // There are four non-sticky items (stickyOrder 0) and one sticky banner; asking for 3
            // gives the three newest non-sticky items, 四, 三 and 二, and leaves the banner out.
            row("News", "stickyOrder", 0, "title", title, "desc", "d", "url", "http://x.example/" + title, "coverImage", savedFile(title));
        }
        row("News", "stickyOrder", 1, "title", "banner", "slideImage", savedFile("banner"));
        List<NewsBean> news = APIManager.getAPI(InformationAPI.class).getNewInformation(3).blockingFirst();
        assertEquals(3, news.size());
        assertEquals("四", news.get(0).title);
        assertEquals("二", news.get(2).title);
        assertTrue(news.get(0).coverImage.startsWith("file:"));
    }

    @Test
    public void muteSettingsPerConversation() throws Exception {
        MuteAPI mute = APIManager.getAPI(MuteAPI.class);
        assertTrue(mute.mute("conv1").blockingFirst());
        // Muting is per conversation id: muting conv1 does not mute conv2.
        assertTrue(mute.isMute("conv1", true).blockingFirst());
        assertFalse(mute.isMute("conv2", true).blockingFirst());
        mute.unMute("conv1").blockingFirst();
        assertFalse(mute.isMute("conv1", true).blockingFirst());
        // Muting, unmuting and the lookups together leave exactly one ConversationMute row.
        assertEquals(1, new AVQuery<>("ConversationMute").find().size());
    }

    @Test
    public void doctorSideLookups() throws Exception {
        AVObject conversation = new AVObject("_Conversation");
        conversation.put("name", "咨询");
        // The member creates the chat (c), and the doctor's phone is among its members.
        conversation.put("c", member.getUsername());
        conversation.put("m", Arrays.asList(member.getUsername(), "13900000009"));
        HashMap<String, Object> attr = new HashMap<>();
        attr.put("type", 0);
        conversation.put("attr", attr);
        conversation.save();
        group.put("conversation", conversation);
        // The group lists the holder's info row and then the member's, so consultations come back
        // as 张三 and then 李四.
        group.put("hasUsers", Arrays.asList(holderInfo, memberInfo));
        group.save();
        memberInfo.put("headImage", savedFile("face"));
        memberInfo.save();
        AVObject doctor = signUp("13900000009");
        row("DoctorInformation", "userObject", doctor, "name", "王医生", "inChatGroups", Arrays.asList(group));

        // The doctor row links to the group, whose conversation gives the group entry its
        // conversation id.
        YjkDoctorBean me = APIManager.getAPI(DoctorAPI.class).getYjkDoctor(true).blockingFirst();
        assertEquals("王医生", me.name);
        assertEquals(conversation.getObjectId(), me.groups.get(0).conversationObjectId);
        assertEquals("王医生", APIManager.getAPI(DoctorAPI.class).getYjkDoctor(false).blockingFirst().name);

        YjkUserBean patient = APIManager.getAPI(DoctorAPI.class).getYjkUser(conversation.getObjectId()).blockingFirst();
        assertEquals("李四", patient.name);
        // The member's own info row has no type; VIP2 belongs to the card holder, who is reached
        // through the member's Members row, whose userObject is the holder.
        assertEquals("VIP2", patient.level);
        assertTrue(patient.avatarPic.startsWith("file:"));
        holderRow.delete();
        AVObject holderChat = row("_Conversation", "c", holder.getUsername());
        // With the holder's Members row deleted, a chat the holder created still gives the
        // holder's own number as the main card phone.
        assertEquals("13800000001", APIManager.getAPI(DoctorAPI.class).getYjkUser(holderChat.getObjectId()).blockingFirst().mainCardPhoneNum);

        ConversationAPI conversations = APIManager.getAPI(ConversationAPI.class);
        assertEquals(memberRow.getObjectId(), conversations.getConversationCreateMember(conversation.getObjectId()).blockingFirst()._ref_members.getObjectId());
        // Here getAllConversation completes without emitting any conversation.
        assertTrue(conversations.getAllConversation().toList().blockingGet().isEmpty());

        List<AVObject> users = APIManager.getAPI(ConsultationAPI.class).getAllConsultation(group.getObjectId()).blockingFirst();
        assertEquals("张三", users.get(0).getString("name"));
        // The second user is 李四's info row, which was given a head image above.
        assertTrue(users.get(1).getAVFile("headImage").getUrl().startsWith("file:"));

        // A creator with no UserInformation row, or no user at all, gives the empty user.
        AVObject strangerChat = row("_Conversation", "c", signUp("13800000003").getUsername());
        assertTrue(APIManager.getAPI(DoctorAPI.class).getYjkUser(strangerChat.getObjectId()).blockingFirst().isNull());
        assertTrue(conversations.getConversationCreateMember(row("_Conversation", "c", "nobody").getObjectId()).blockingFirst().isNull());
    }
}
