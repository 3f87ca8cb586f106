/*
 * Drives the consultation and chat screens under Robolectric against the cloud fixture, with the
 * member logged in and a doctor on the other end of one stored conversation. Setup signs the
 * doctor up, stores the doctor's display name and a conversation holding both usernames, records
 * its id on the member's info, opens the doctor's IM client and gives the member a card valid for
 * a year. Tests send messages with say, open screens through zone, tapRow or Host.show, and check
 * texts, intent extras, the unread counter and toasts. A test that changes the due date calls card
 * before building any screen, because card reloads the member that screens read.
 */
package com.telrinex.jobs.chat;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.health.app.common.db.UnReadMsgUtil;
import com.health.app.leancloud.CloudFixture;
import com.health.app.leancloud.data.api.DoctorAPI;
import com.health.app.leancloud.data.api.MuteAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.ralnolio.activity.MuteSettingActivity;
import com.ralnolio.message_type.CustomMessage;
import com.sevenheaven.iosswitch.ShSwitchView;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.ui.adapter.GroupAdapter;
import com.telrinex.ui.adapter.NewHisAskAdapter;
import com.telrinex.view.ask.HisAskActivity;
import com.telrinex.view.ask.TalkActivity;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.view.myCenter.MsgActivity;
import com.telrinex.view.myCenter.ReadActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consultations and chat: the member (logged in) and a doctor, whose IM client the test opens beside the app's. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends CloudFixture {
    /**
     * Signed up afresh for each test; its username goes into the conversation's member list and
     * into the DoctorInformation row.
     */
    AVUser doctor;
    /**
     * Object id of the conversation row; tests use it as the conversation id in intents, in the
     * unread counter key and in the mute lookup.
     */
    String conv;
    /**
     * The doctor's IM client, opened in setup so that say can send messages as the doctor.
     */
    AVIMClient doctorClient;

    @Before
    public void setUpChat() throws Exception {
        doctor = signUp("13900000009");
        logIn(member.getUsername(), "pw");
        // This display name is the row title the consultation list shows, and the tests find the
        // row by it.
        row("DoctorInformation", "userObject", doctor, "displayName", "王医生");
        // attr type 0 lets the conversation appear in the private consultation list; the
        // empty-view test sets type 1 and sees the empty text instead.
        conv = row("_Conversation", "name", "问诊", "c", doctor.getUsername(), "attr", Collections.singletonMap("type", 0),
                "m", Arrays.asList(member.getUsername(), doctor.getUsername())).getObjectId();
        // Saved on the member's info so that the zone's consult entry finds this conversation.
        memberInfo.put("consultConversationId", conv);
        memberInfo.save();
        doctorClient = AVIMClient.getInstance(doctor.getUsername());
        doctorClient.open(null);
        // The field is static, so it outlives a single test; clearing it makes each test's main
        // screen open its own member client.
        MainActivity.mAvimClient = null;
        // Default card due a year ahead; tests that need an expired or nearly due card call card
        // again with their own offset.
        card(365 * DAY);
    }

    /** Sets the card holder's due date and loads the member again, as a log-in does. */
    void card(long dueIn) throws Exception {
        // dueIn is in milliseconds from now and may be negative: -2 * DAY puts the due date two
        // days back, an expired card, while 3 * DAY falls inside the seven-day renewal tip.
        holderInfo.put("dueDate", new Date(System.currentTimeMillis() + dueIn));
        holderInfo.save();
        // Reloads the member through UserAPI.getYjkUser(true), so screens built afterwards see the
        // new due date.
        now(() -> APIManager.getAPI(UserAPI.class).getYjkUser(true));
    }

    void say(AVIMClient from, AVIMMessage m) {
        // The send result is ignored here; each test checks the outcome on screen or on the other
        // client instead.
        from.getConversation(conv).sendMessage(m, new AVIMConversationCallback() {
            @Override
            public void done(AVIMException e) {
            }
        });
        // Advances the host so the message is delivered and shown before the caller asserts; the
        // first test checks the unread count right after say.
        Host.run(300);
    }

    static AVIMTextMessage text(String s) {
        AVIMTextMessage m = new AVIMTextMessage();
        m.setText(s);
        return m;
    }

    /** The main screen's member zone, the member's IM client opened by the main screen. */
    Activity zone() {
        // setup() takes the activity through create, start and resume.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.run(300);
        Host.click(main, "专区");
        return main;
    }

    int unread() {
        // The recycled-row test uses the same key chain with add(); the chat tests expect 0 here
        // once the conversation has been opened.
        return new UnReadMsgUtil.Builder(member.getUsername()).tabId("1").groupId("1").typeId("2").conversationId(conv).build().getNumber();
    }

    /** Taps the row that shows the text and gives the screen it starts. */
    static Intent tapRow(Activity a, String text) {
        Host.tap(a, text);
        // Null when the tap started nothing, which the failed-lookup test asserts.
        return shadowOf(a).getNextStartedActivity();
    }

    static List<String> texts(Activity a) {
        return Host.visibleTexts(a.getWindow().getDecorView());
    }

    @Test
    public void privateConsultationsShowDoctorLastMessageAndUnreadAndOpenTheChat() {
        // The zone is opened first, so the member's client is running when the doctor's message
        // arrives.
        Activity main = zone();
        say(doctorClient, text("请描述症状"));
        Host.click(main, "私密问诊");
        Activity his = Host.follow(main, 2000);
        Host.run(500);
        assertTrue(his instanceof HisAskActivity);
        // Sent before the list opened, the message shows as the row's last text with an unread
        // count of 1.
        assertTrue(texts(his).containsAll(Arrays.asList("王医生", "请描述症状", "1")));

        // A message that arrives while the list is open raises the count on screen to 2.
        say(doctorClient, text("在吗"));
        assertTrue(texts(his).contains("2"));

        Intent chat = tapRow(his, "王医生");
        assertEquals(LCIMConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(conv, chat.getStringExtra(LCIMConstants.CONVERSATION_ID));
        // A valid card lets the chat take input, and -1 means no invalid-card tip.
        assertTrue(chat.getBooleanExtra(LCIMConstants.YJK_CAN_INPUT_MSG, false));
        assertEquals(-1, chat.getIntExtra(LCIMConstants.YJK_SHOW_INVALID_TIP, 0));
        // Opening the chat resets the conversation's unread count.
        assertEquals(0, unread());
    }

    @Test
    public void expiredCardOpensTheChatReadOnlyWithItsTipOncePerAccount() throws Exception {
        // Due two days ago, so the card is expired for every tap below.
        card(-2 * DAY);
        Activity main = zone();
        Host.click(main, "私密问诊");
        Activity his = Host.follow(main, 2000);

        Intent first = tapRow(his, "王医生");
        assertFalse(first.getBooleanExtra(LCIMConstants.YJK_CAN_INPUT_MSG, true));
        // The first tap asks for the expired tip with 1; the second passes -1, so the tip is shown
        // only once for the account.
        assertEquals(1, first.getIntExtra(LCIMConstants.YJK_SHOW_INVALID_TIP, 0));
        Intent again = tapRow(his, "王医生");
        assertFalse(again.getBooleanExtra(LCIMConstants.YJK_CAN_INPUT_MSG, true));
        assertEquals(-1, again.getIntExtra(LCIMConstants.YJK_SHOW_INVALID_TIP, 0));

        // Shown, the first intent gives the read-only chat: the expired text is visible and the
        // input is disabled.
        Activity chat = Host.show(first);
        assertTrue(texts(chat).contains("您的会员已过期，无法继续咨询医生"));
        assertFalse(Host.first(chat.getWindow().getDecorView(), EditText.class).isEnabled());
    }

    @Test
    public void consultShowsTheChatWithTheSevenDayTipAndTheResultsWithTheirPlan() throws Exception {
        // Due in three days, inside the seven-day window, so the consult screen shows the renewal
        // tip and still keeps input enabled.
        card(3 * DAY);
        row("DiagnosticRecord", "patient", memberRow, "user", doctor, "title", "感冒方案", "summary", "轻症", "allresult", "多喝水");
        // A record with an empty allresult has no result yet and must not appear in the plan list.
        row("DiagnosticRecord", "patient", memberRow, "user", doctor, "title", "未出结果", "allresult", "");
        say(doctorClient, text("请描述症状"));
        Activity main = zone();
        Host.click(main, "咨询医生");
        Activity msg = Host.follow(main, 2000);
        assertTrue(msg instanceof MsgActivity);
        assertTrue(texts(msg).containsAll(Arrays.asList("您的会员将在7天内到期，请及时续费", "请描述症状")));
        assertTrue(Host.first(msg.getWindow().getDecorView(), EditText.class).isEnabled());

        Host.click(msg, "方案");
        assertTrue(texts(msg).contains("感冒方案"));
        assertFalse(texts(msg).contains("未出结果"));
        ListView list = msg.findViewById(R.id.msg_list);
        // Clicks position 0 with id 0, the only listed record, which opens its reading screen.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity read = Host.show(shadowOf(msg).getNextStartedActivity());
        assertTrue(read instanceof ReadActivity);
        assertTrue(texts(read).containsAll(Arrays.asList("感冒方案", "轻症", "多喝水")));
    }

    @Test
    public void chatSendsAndReceivesTextShowsRecordMessagesAndMutes() throws Exception {
        // Opens the member's chat client directly, without the main screen, so the two record
        // messages below are sent by the member.
        LCChatKit.getInstance().open(member.getUsername(), null);
        AVIMClient me = LCChatKit.getInstance().getClient();
        // Custom messages carrying documentObjectId or memberObjectId are shown as one-line notes,
        // checked below.
        say(me, custom("documentObjectId", "d1"));
        say(me, custom("memberObjectId", "m1"));
        Activity chat = Host.show(new Intent(RuntimeEnvironment.getApplication(), LCIMConversationActivity.class)
                .putExtra(LCIMConstants.CONVERSATION_ID, conv));
        assertTrue(texts(chat).containsAll(Arrays.asList("给医生发送了健康档案", "给医生发送了健康信息表更新")));

        // Sending with an empty input adds nothing: the list still holds only the two custom
        // messages.
        Host.click(chat, "发送");
        assertEquals(2, Host.first(chat.getWindow().getDecorView(), RecyclerView.class).getAdapter().getItemCount());
        EditText input = Host.first(chat.getWindow().getDecorView(), EditText.class);
        input.setText("头疼三天");
        Host.click(chat, "发送");
        // The typed text reaches the doctor's side as the conversation's last message.
        assertEquals("头疼三天", ((AVIMTextMessage) lastMessage(doctorClient, conv)).getText());
        say(doctorClient, text("多喝水"));
        assertTrue(texts(chat).containsAll(Arrays.asList("头疼三天", "多喝水")));
        // With the chat open, the doctor's reply leaves the unread count at 0.
        assertEquals(0, unread());

        Host.click(chat, "消息免打扰");
        Intent mute = shadowOf(chat).getNextStartedActivity();
        assertEquals(MuteSettingActivity.class.getName(), mute.getComponent().getClassName());
        // The mute screen gets the conversation id under the plain key conversationId.
        assertEquals(conv, mute.getStringExtra("conversationId"));
        Activity setting = Host.show(mute);
        ShSwitchView sw = Host.first(setting.getWindow().getDecorView(), ShSwitchView.class);
        // The switch starts off for this conversation.
        assertFalse(sw.isOn());
        sw.performClick();
        Host.run(500);
        assertEquals("开启静音", ShadowToast.getTextOfLatestToast());
        // muteRow also asserts exactly one row, so turning mute off below must update that row
        // instead of adding a second.
        assertTrue(muteRow().getBoolean("mute"));
        sw.performClick();
        Host.run(500);
        assertEquals("关闭静音", ShadowToast.getTextOfLatestToast());
        assertFalse(muteRow().getBoolean("mute"));
    }

    @Test
    public void chatScreensTellAFailedLoadOrChange() throws Exception {
        Intent mute = new Intent(RuntimeEnvironment.getApplication(), MuteSettingActivity.class).putExtra("conversationId", conv);
        // The screen is shown before the mute calls fail, so its first load succeeds and the
        // switch is off.
        ShSwitchView sw = Host.first(Host.show(mute).getWindow().getDecorView(), ShSwitchView.class);
        failing(MuteAPI.class, "mute", "isMute");
        sw.performClick();
        Host.run(500);
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        // A failed change leaves the switch where it was.
        assertFalse(sw.isOn());
        // Showing the screen again runs the load, which now fails.
        Host.show(mute);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        failing(DoctorAPI.class, "getYjkUser");
        LCChatKit.getInstance().open(member.getUsername(), null);
        // Sent from the doctor's side, the same note shows a different, tappable text than when
        // the member sends it.
        say(doctorClient, custom("memberObjectId", "m1"));
        Activity chat = Host.show(new Intent(RuntimeEnvironment.getApplication(), LCIMConversationActivity.class)
                .putExtra(LCIMConstants.CONVERSATION_ID, conv));
        Host.tap(chat, "该会员更新了他的健康信息表，点击查看>>");
        Host.run(500);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());

        // The zone is built before the user lookup fails, so the main screen itself loads.
        Activity main = zone();
        failing(UserAPI.class, "getYjkUser");
        // Each reset clears earlier toasts, so the assertion sees only the toast from the step
        // after it.
        ShadowToast.reset();
        Host.click(main, "咨询医生");
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // Opening the consult screen directly shows the same load error.
        Host.show(new Intent(main, MsgActivity.class).putExtra(LCIMConstants.CONVERSATION_ID, conv));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consultationsDropTheEmptyViewOnceThereAreSomeAndTellAFailedLookup() throws Exception {
        // Set to type 1 first so that the list opens empty.
        AVObject c = new AVQuery<>("_Conversation").get(conv);
        c.put("attr", Collections.singletonMap("type", 1));
        c.save();
        zone();
        // The zone call above is kept only to open the member's IM client before the list is
        // built.
        ActivityController<HisAskActivity> his = Robolectric.buildActivity(HisAskActivity.class).setup();
        Host.run(500);
        assertTrue(texts(his.get()).contains("暂无问诊记录"));
        c.put("attr", Collections.singletonMap("type", 0));
        c.save();
        // Pausing and resuming makes the list load again and pick up the type 0 change.
        his.pause().resume();
        Host.run(500);
        assertFalse(texts(his.get()).contains("暂无问诊记录"));

        failing(UserAPI.class, "getYjkUser");
        // With the member lookup failing, tapping the row starts nothing and shows the load error.
        assertNull(tapRow(his.get(), "王医生"));
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    AVObject muteRow() throws Exception {
        List<AVObject> rows = new AVQuery<>("ConversationMute").whereEqualTo("conversationId", conv).find();
        // Fails the test on zero rows or on duplicate rows for the conversation.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    static CustomMessage custom(String key, String value) {
        Map<String, Object> attrs = new HashMap<>();
        // Every custom message here has type 1 plus the single key given.
        attrs.put("type", 1);
        attrs.put(key, value);
        CustomMessage m = new CustomMessage();
        m.setAttrs(attrs);
        return m;
    }

    @Test
    public void talkShowsASentTextAndClearsTheInput() {
        Activity talk = Host.show(new Intent(RuntimeEnvironment.getApplication(), TalkActivity.class));
        ListView list = talk.findViewById(R.id.his_ask_list);
        EditText input = talk.findViewById(R.id.et_sendmessage);
        // An empty input sends nothing, so the list stays empty.
        talk.findViewById(R.id.btn_send).performClick();
        assertEquals(0, list.getAdapter().getCount());

        input.setText("头疼三天了");
        talk.findViewById(R.id.btn_send).performClick();
        assertEquals(1, list.getAdapter().getCount());
        // The new row ends with a newline and the text; whatever comes before the newline is left
        // unchecked.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list)).getText().toString().endsWith("\n头疼三天了"));
        assertEquals("", input.getText().toString());
    }

    /** Rows rebound to another conversation or group, as the lists do when they scroll, show only that one's content. */
    @Test
    public void recycledRowsShowOnlyTheirOwnConversationOrGroup() throws Exception {
        say(doctorClient, text("请描述症状"));
        // Adds one unread message for the first conversation only, so the second should show no
        // badge.
        new UnReadMsgUtil.Builder(member.getUsername()).tabId("1").groupId("1").typeId("2").conversationId(conv).build().add();
        AVIMClient me = AVIMClient.getInstance(member.getUsername());
        // A second conversation with another member and no DoctorInformation row stored for it in
        // this test, so its cells stay empty.
        String other = row("_Conversation", "name", "问诊", "m", Arrays.asList(member.getUsername(), "13900000008")).getObjectId();
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        NewHisAskAdapter asks = new NewHisAskAdapter(parent.getContext(), Arrays.asList(me.getConversation(conv), me.getConversation(other)));
        NewHisAskAdapter.ViewHolder h = asks.onCreateViewHolder(parent, 0);
        // Thirty binds to position 0 start lookups for the first conversation before the holder is
        // bound to position 1; after they finish, the row must still show position 1's empty
        // content and no badge.
        for (int i = 0; i < 30; i++) {
            asks.onBindViewHolder(h, 0);
        }
        asks.onBindViewHolder(h, 1);
        asks.updateUnread();
        Host.run(300);
        assertEquals(Arrays.asList("", ""), cells(h.itemView));
        assertEquals(View.GONE, h.itemView.findViewById(R.id.tvUnReadNum).getVisibility());

        // Rebinding to position 0 shows the doctor's name and last message; rebinding to 1 must
        // then clear both and drop the avatar image.
        asks.onBindViewHolder(h, 0);
        Host.run(300);
        assertEquals(Arrays.asList("王医生", "请描述症状"), cells(h.itemView));
        asks.onBindViewHolder(h, 1);
        Host.run(300);
        assertEquals(Arrays.asList("", ""), cells(h.itemView));
        assertFalse(((SimpleDraweeView) h.itemView.findViewById(R.id.headpic)).hasController());

        // The first group has a saved image and the second is the group field; binding the second
        // after the first must leave no image on the holder.
        GroupAdapter groups = new GroupAdapter(parent.getContext(), Arrays.asList(row("ChatGroup", "img", savedFile("a")), group));
        GroupAdapter.ViewHolder g = groups.onCreateViewHolder(parent, 0);
        groups.onBindViewHolder(g, 0);
        groups.onBindViewHolder(g, 1);
        assertFalse(g.mImg.hasController());
    }

    static List<String> cells(View row) {
        List<String> texts = new java.util.ArrayList<>();
        // Room then name, the order in which the assertions compare them.
        for (int id : new int[]{R.id.item_hisask_room, R.id.item_hisask_name}) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }
}
