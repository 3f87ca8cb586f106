/*
 * Drives the health-record screens under Robolectric on a 360×800 dp screen against the cloud
 * fixture. It checks how records are listed, searched, added, shown and deleted, and how failures
 * are reported. Before each test, onScreens gives the member a consult conversation with the
 * doctor account and loads the member up front. Tests then create Document rows with document,
 * open screens with open or list, and act through Host. Screens started for a result are driven by
 * result, which shows the started screen, lets the test act on it and returns its result. Failures
 * are forced with failing and checked through kept or the latest toast.
 */
package com.telrinex.jobs.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CloudStore;
import com.facebook.drawee.view.SimpleDraweeView;
import com.health.app.common.preference.AppPreference;
import com.health.app.common.preference.PreferencesManager;
import com.health.app.leancloud.CloudFixture;
import com.health.app.leancloud.data.api.HealthRecordAPI;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.bean.HealthRecordBean;
import com.health.app.leancloud.data.manager.APIManager;
import com.ralnolio.message_type.CustomMessage;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.ui.activity.SearchMyHealthRecordActivity;
import com.telrinex.ui.activity.UserHealthInfoTableActivity;
import com.telrinex.ui.adapter.DocAdapter;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.view.myCenter.AddRecordInfoActivity;
import com.telrinex.view.myCenter.DocumentDetailActivity;
import com.telrinex.view.myCenter.MyHealthRecordActivity;
import com.telrinex.widget.ImgActivity;

import cn.leancloud.chatkit.LCChatKit;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The health-record jobs, driven from their screens: the member 李四 of the fixture is logged in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class HealthRecordJobsTest extends CloudFixture {
    /**
     * The member's consult conversation; its id is stored on the member's info row, and the
     * messages sent after a save are read from it.
     */
    private AVObject chat;

    @Before
    public void onScreens() throws Exception {
        // The conversation names the member in c and lists him and the doctor account 13900000009
        // as members.
        chat = row("_Conversation", "name", "咨询", "c", member.getUsername(), "m", Arrays.asList(member.getUsername(), "13900000009"));
        memberInfo.put("consultConversationId", chat.getObjectId());
        memberInfo.save();
        // The member is loaded once before each test, so the screens see the card and the info row
        // set up here.
        now(() -> APIManager.getAPI(UserAPI.class).getYjkUser(true));
    }

    @Test
    public void listFromTheZoneShowsTheMemberAndHisRecords() throws Exception {
        document("血常规", "内科", savedFile("a"));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reaches the list the way a user does, through the zone tab and then its health-record
        // entry.
        Host.click(main, "专区");
        Host.click(main, "健康档案");
        Activity list = Host.follow(main, 2000);
        // The records arrive after the screen shows, so the test waits for the section heading
        // before reading.
        Host.until(() -> texts(list).contains("医疗档案"), 5000);
        assertTrue(texts(list).containsAll(Arrays.asList("李四", "卡号：C001", "与持卡人关系：子女", "医疗档案", "血常规", "内科", "咳嗽三天")));

        Host.click(list, "查看健康信息表");
        // The health-table link and the detail row each start a screen; the detail intent carries
        // the record as a serialized bean under paramData.
        assertEquals(UserHealthInfoTableActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        Host.click(list, "查看详情");
        assertEquals("血常规", ((HealthRecordBean) shadowOf(list).getNextStartedActivity().getSerializableExtra("paramData")).title);
    }

    @Test
    public void searchShowsTheRecordsWithTheKeyword() throws Exception {
        document("血常规", "内科");
        document("胸片", "放射科");
        Activity list = list();
        Host.click(list, "搜索");
        Activity search = Host.follow(list, 1000);
        assertTrue(search instanceof SearchMyHealthRecordActivity);
        EditText key = search.findViewById(R.id.etSearchKey);
        // The key matches the second record's department and neither title, so the filter also
        // looks at departments.
        key.setText("放射");
        // The 200 run lets the filter apply before the list is read.
        Host.run(200);
        assertTrue(texts(search).contains("胸片"));
        assertFalse(texts(search).contains("血常规"));

        // A key matching neither record hides the one shown before.
        key.setText("骨科");
        Host.run(200);
        assertFalse(texts(search).contains("胸片"));
    }

    @Test
    public void addNeedsALogIn() {
        // Without a logged-in user, adding starts the log-in screen with isShop set.
        AVUser.logOut();
        Activity list = open(MyHealthRecordActivity.class);
        Host.click(list, "添加档案");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isShop", false));
    }

    @Test
    public void addGoesByTheCardValidityWithItsTips() throws Exception {
        Activity list = open(MyHealthRecordActivity.class);
        Host.click(list, "添加档案");
        // With the fixture's valid card, the add screen starts with no tip.
        assertEquals(AddRecordInfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Three days before the card ends a tip dialog appears; dismissing it stores the member's
        // number as the near-expiry preference, and the add screen still starts.
        cardDue(3);
        Host.click(list, "添加档案");
        Host.tap(Host.dialog(), "我知道了");
        assertEquals("13800000002", PreferencesManager.getPreference(AppPreference.class).getIsShowSevenInvalidTime());
        assertEquals(AddRecordInfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // Two days after the card ends the expired dialog appears; dismissing it stores the number
        // in the expired preference and starts nothing.
        cardDue(-2);
        Host.click(list, "添加档案");
        assertTrue(texts(Host.dialog()).contains("您的会员卡已过期，请续费后继续使用会员服务"));
        Host.tap(Host.dialog(), "我知道了");
        assertEquals("13800000002", PreferencesManager.getPreference(AppPreference.class).getIsShowInvalidTime());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void addSavesTheRecordWithItsPhotosAndTellsTheDoctors() throws Exception {
        // The two departments give the department picker rows to choose from.
        row("GeneralDepartment", "name", "内科");
        row("GeneralDepartment", "name", "外科");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The picture file holds the three bytes of png, which the stored file is compared against
        // below.
        Files.write(new File(pictures, "report.png").toPath(), "png".getBytes());
        // Opens the member's chat session before submitting, since the message sent to the
        // conversation is checked afterwards.
        LCChatKit.getInstance().open(member.getUsername(), null);
        Activity add = open(AddRecordInfoActivity.class);

        ((EditText) add.findViewById(R.id.etDocTitle)).setText("血常规");
        ((EditText) add.findViewById(R.id.etDocDescribe)).setText("咳嗽三天");
        // The type is chosen in a dialog, the department on a screen started for a result, which
        // result drives and which finishes once 内科 is tapped.
        Host.tap(add.getWindow().getDecorView(), "档案类型");
        Host.tap(Host.dialog(), "纸质报告");
        Host.tap(add.getWindow().getDecorView(), "科室");
        assertTrue(result(add, d -> Host.tap(d.getWindow().getDecorView(), "内科")).isFinishing());
        // The + cell starts the photo picker for a result.
        Host.tap(add.getWindow().getDecorView(), "+");
        assertTrue(result(add, p -> {
            ((ViewGroup) ((ViewGroup) ((ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(2)).getChildAt(0).performClick();
            Host.tap(p.getWindow().getDecorView(), "完成(1/9)");
        }).isFinishing());
        // The recycler holds one child more than the picked photos, so the one photo gives two
        // children.
        assertEquals(1, ((ViewGroup) add.findViewById(R.id.recycler_view)).getChildCount() - 1);

        Host.click(add, "提交");
        // Submitting works in the background, so the test waits for the screen to finish before
        // reading the toast and the rows.
        Host.until(add::isFinishing, 5000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        AVObject doc = new AVQuery<>("Document").find().get(0);
        // The record stores title, type, department and description, and points at the member's
        // Members row.
        assertEquals(Arrays.asList("血常规", "纸质报告", "内科", "咳嗽三天", memberRow.getObjectId()), Arrays.asList(doc.getString("title"),
                doc.getString("type"), doc.getString("department"), doc.getString("descriptionRemark"), doc.getAVObject("patient").getObjectId()));
        AVFile file = (AVFile) doc.getList("files").get(0);
        // The photo's URL is a file URI, so its bytes can be read back and must be the three bytes
        // written above.
        assertEquals("png", new String(Files.readAllBytes(new File(new java.net.URI(file.getUrl())).toPath())));
        // Besides the record, the member's info row is flagged newDocument, a push goes to the
        // doctor's channel alone, and a custom message of type 1 naming the document goes into the
        // consult conversation.
        assertTrue(new AVQuery<>("UserInformation").get(memberInfo.getObjectId()).getBoolean("newDocument"));
        CloudStore.Push push = CloudStore.PUSHES.get(CloudStore.PUSHES.size() - 1);
        assertEquals("李四的患者档案有更新", push.data.get("alert"));
        assertEquals(Arrays.asList("13900000009"), push.channels);
        CustomMessage sent = (CustomMessage) lastMessage(LCChatKit.getInstance().getClient(), chat.getObjectId());
        assertEquals(1, ((Number) sent.getAttrs().get("type")).intValue());
        assertEquals(doc.getObjectId(), sent.getAttrs().get("documentObjectId"));
    }

    @Test
    public void addWantsATitleAndAsksBeforeGoingBack() {
        Activity add = open(AddRecordInfoActivity.class);
        Host.tap(add.getWindow().getDecorView(), "科室");
        // Backing out of the department picker leaves the department empty.
        result(add, d -> d.findViewById(R.id.title_back_iv).performClick());
        assertEquals("", ((TextView) add.findViewById(R.id.tvOffice)).getText().toString());
        ((EditText) add.findViewById(R.id.etDocDescribe)).setText("咳嗽三天");
        Host.click(add, "提交");
        // A description alone is not enough: submitting asks for the title.
        assertEquals("请输入档案标题", ShadowToast.getTextOfLatestToast());

        // Going back from an unsubmitted form asks first; 取消 keeps the screen and 确认 closes it.
        Host.click(add, "<");
        assertTrue(texts(Host.dialog()).contains("档案未提交是否返回"));
        Host.tap(Host.dialog(), "取消");
        assertFalse(add.isFinishing());
        Host.click(add, "<");
        Host.tap(Host.dialog(), "确认");
        assertTrue(add.isFinishing());
    }

    @Test
    public void aRecordShowsItsFieldsAndPhotosAndIsDeletedAfterTheConfirm() throws Exception {
        AVObject doc = document("血常规", "内科", savedFile("a"));
        Activity list = list();
        Host.click(list, "查看详情");
        Activity record = Host.follow(list, 1000);
        // The detail shows today's date as yyyy-MM-dd, since the document was just created.
        assertTrue(texts(record).containsAll(Arrays.asList("血常规", "纸质报告", "内科", "咳嗽三天",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()))));
        // The one saved file gives one picture child.
        assertEquals(1, ((ViewGroup) record.findViewById(R.id.recycler_view)).getChildCount());

        // The delete asks first; only confirming with 删除 removes the row and closes the screen.
        Host.click(record, "删除");
        Host.tap(Host.dialog(), "取消");
        assertFalse(record.isFinishing());
        Host.click(record, "删除");
        Host.tap(Host.dialog(), "删除");
        Host.until(record::isFinishing, 5000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new AVQuery<>("Document").whereEqualTo("objectId", doc.getObjectId()).find().isEmpty());
    }

    @Test
    public void aDocumentShowsItsPicturesWhichOpenAndIsDeleted() throws Exception {
        AVFile file = savedFile("a");
        // include(files) fetches the file objects with the document, so the detail screen, given
        // it under data, has their URLs.
        AVObject doc = new AVQuery<>("Document").include("files").get(document("血常规", "内科", file).getObjectId());
        Activity detail = Robolectric.buildActivity(DocumentDetailActivity.class,
                new Intent().putExtra("data", doc)).setup().get();
        // The type and department are joined with a dash, and the creation time is shown to the
        // minute.
        assertTrue(texts(detail).containsAll(Arrays.asList("医疗档案", "纸质报告", "纸质报告-内科", "咳嗽三天",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(doc.getCreatedAt()))));
        ListView pics = detail.findViewById(R.id.pic_list);
        assertEquals(1, pics.getAdapter().getCount());
        // Clicking a picture opens the image screen with that file's URL under IMG_URL.
        pics.getChildAt(0).performClick();
        Activity img = Host.follow(detail, 500);
        assertTrue(img instanceof ImgActivity);
        assertEquals(file.getUrl(), img.getIntent().getStringExtra("IMG_URL"));

        // No confirmation is tapped here: the delete goes through and the screen finishes once the
        // row is gone.
        Host.click(detail, "删除");
        Host.until(detail::isFinishing, 5000);
        assertTrue(new AVQuery<>("Document").whereEqualTo("objectId", doc.getObjectId()).find().isEmpty());
    }

    @Test
    public void aDocumentWithoutDepartmentOrFilesShowsJustItsType() throws Exception {
        // Without department or files, the type line ends in a bare dash and the picture list gets
        // no adapter.
        AVObject doc = row("Document", "title", "胸片", "type", "胶片", "patient", memberRow);
        Activity detail = Robolectric.buildActivity(DocumentDetailActivity.class,
                new Intent().putExtra("data", doc)).setup().get();
        assertTrue(texts(detail).contains("胶片-"));
        assertNull(((ListView) detail.findViewById(R.id.pic_list)).getAdapter());
    }

    @Test
    public void aFailedSaveOrDeleteIsToldAndKeepsTheScreen() throws Exception {
        // Both the record save and the delete are made to fail.
        failing(HealthRecordAPI.class, "save", "deleteHealthRecord");
        document("血常规", "内科");
        Activity list = list();
        Host.click(list, "查看详情");
        Activity record = Host.follow(list, 1000);
        Host.click(record, "删除");
        Host.tap(Host.dialog(), "删除");
        // kept checks the failure toast, that the screen is still open and that no dialog is left
        // showing.
        kept(record, "删除失败");

        Activity add = open(AddRecordInfoActivity.class);
        ((EditText) add.findViewById(R.id.etDocTitle)).setText("血常规");
        ((EditText) add.findViewById(R.id.etDocDescribe)).setText("咳嗽三天");
        Host.click(add, "提交");
        kept(add, "保存失败");
    }

    @Test
    public void aFailedLookupIsTold() throws Exception {
        Activity add = open(AddRecordInfoActivity.class);
        ((EditText) add.findViewById(R.id.etDocTitle)).setText("血常规");
        ((EditText) add.findViewById(R.id.etDocDescribe)).setText("咳嗽三天");
        // The save's own user lookup works; the ones after it fail as with the network down.
        failing(UserAPI.class, 1, "getYjkUser");
        Host.click(add, "提交");
        // The save itself succeeds and the screen closes, but the failing lookup after it is
        // toasted; exactly one document was stored.
        Host.until(add::isFinishing, 5000);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new AVQuery<>("Document").find().size());

        ShadowToast.reset();
        // With the lookup still failing, opening the list and tapping add each toast the load
        // failure.
        Activity list = open(MyHealthRecordActivity.class);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Host.click(list, "添加档案");
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listStaysInStepWithItsAdapterWhileReloading() throws Exception {
        // Nine records fill the list; resuming reloads it while it is scrolled by 3000 px, and the
        // test passes if the reload ends with the heading shown and no exception from the
        // recycler.
        for (int i = 0; i < 9; i++) document("血常规" + i, "内科");
        ActivityController<MyHealthRecordActivity> c = Robolectric.buildActivity(MyHealthRecordActivity.class).setup();
        Host.until(() -> texts(c.get()).contains("医疗档案"), 5000);
        c.pause().resume();
        ((RecyclerView) c.get().findViewById(R.id.recyclerView)).scrollBy(0, 3000);
        Host.until(() -> texts(c.get()).contains("医疗档案"), 5000);
    }

    private static void kept(Activity screen, String told) {
        // Checks the failure toast, then that the screen stayed open and no dialog is showing.
        assertEquals(told, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
    }

    private AVObject document(String title, String department, AVFile... files) throws Exception {
        // Every record is a paper report with the same description, linked to the member's Members
        // row and info row; with no files passed, files is stored as an empty list rather than
        // left out.
        return row("Document", "title", title, "type", "纸质报告", "department", department, "descriptionRemark", "咳嗽三天",
                "patient", memberRow, "owner", memberInfo, "files", Arrays.asList(files));
    }

    private Activity open(Class<? extends Activity> screen) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        // Lets the screen's first load run for 500 before it is used.
        Host.run(500);
        return a;
    }

    /** Moves the holder's card end by days from today and lets the app read the member again. */
    private void cardDue(int days) throws Exception {
        // The end moves days times DAY from now: 3 puts it three days ahead, -2 two days behind.
        holderInfo.put("dueDate", new Date(System.currentTimeMillis() + days * DAY));
        holderInfo.save();
        now(() -> APIManager.getAPI(UserAPI.class).getYjkUser(true));
    }

    private Activity list() {
        Activity list = open(MyHealthRecordActivity.class);
        // Waits until the records heading appears, that is until the list has loaded.
        Host.until(() -> texts(list).contains("医疗档案"), 5000);
        return list;
    }

    /** Shows the screen {@code from} started for a result, lets the user act there and hands the result back. */
    private static Activity result(Activity from, Consumer<Activity> user) {
        // Takes the pending start for a result, so the caller must have tapped what starts it just
        // before.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity shown = Host.show(started.intent);
        user.accept(shown);
        // Host.back delivers the shown screen's result to from.
        Host.back(from, shown);
        return shown;
    }

    private static List<String> texts(Activity a) {
        return Host.visibleTexts(a.getWindow().getDecorView());
    }

    private static List<String> texts(View root) {
        return Host.visibleTexts(root);
    }

    @Test
    public void theHealthTableLinkSaysWhenTheMemberCannotBeLoaded() throws Exception {
        Activity list = list();
        // The failure is set after the list has loaded, so only the link's own lookup fails; it
        // toasts and starts nothing.
        failing(UserAPI.class, "getYjkUser");
        Host.click(list, "查看健康信息表");
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** A row rebound to a record without photos (none, or an empty list as a save without photos leaves) or patient shows none. */
    @Test
    public void aRecycledDocumentRowShowsOnlyItsOwnPictureAndPatient() throws Exception {
        // The adapter gets one record with a picture and a patient, one with no files field and
        // one with an empty files list.
        DocAdapter docs = new DocAdapter(open(MyHealthRecordActivity.class), Arrays.asList(document("血常规", "内科", savedFile("a")),
                row("Document", "type", "胶片"), row("Document", "type", "胶片", "files", Arrays.asList())));
        // The view made for the first record is passed back in as convertView, as a list does when
        // it recycles rows.
        View row = docs.getView(0, null, null);
        docs.getView(1, row, null);
        // Rebinding to the record without a patient clears the patient text and leaves the picture
        // without a controller.
        assertEquals("", ((TextView) row.findViewById(R.id.item_doc_patient)).getText().toString());
        SimpleDraweeView img = row.findViewById(R.id.item_doc_img);
        assertFalse(img.hasController());
        // The same check after going back to the first record and then on to the record with an
        // empty list.
        docs.getView(0, row, null);
        docs.getView(2, row, null);
        assertFalse(img.hasController());
    }
}
