/*
 * Drives the personal-centre screens under Robolectric against the cloud fixture inherited from
 * CloudFixture, whose card holder, member and their rows the tests read and change. Each test
 * starts a screen with start, which runs Host for 2000 after setup so the asynchronous loads
 * finish. It then taps texts through Host and checks which screen each intent names, what the
 * toasts say and what the stored rows hold afterwards. toast waits for the latest toast and then
 * clears it, so each check must follow the action that raises its message, in order. Tests that
 * need a user without a card call logInPlain first, which fills plain.
 */
package com.telrinex.jobs.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.health.app.leancloud.CloudFixture;
import com.health.app.leancloud.data.api.UserAPI;
import com.ralnolio.message_type.CustomMessage;
import com.telrinex.R;
import com.telrinex.host.Host;
import com.telrinex.ui.activity.UserHealthInfoTableActivity;
import com.telrinex.view.myCenter.FamilyMemberActivity;
import com.telrinex.view.myCenter.MyAppointmentActivity;
import com.telrinex.view.myCenter.MyHealthRecordActivity;
import com.telrinex.view.myCenter.PersonalCenterActivity;
import com.telrinex.view.myCenter.PersonalDetailsActivity;
import com.telrinex.view.myCenter.UpdateGenderActivity;
import com.telrinex.view.myCenter.UpdateIDCardNumberActivity;
import com.telrinex.view.myCenter.UpdateMaritalStatusActivity;
import com.telrinex.view.myCenter.UpdateNameActivity;
import com.telrinex.view.myCenter.UpdatePhoneNumberActivity;
import com.telrinex.view.myCenter.UpdatePwdActivity;
import com.telrinex.widget.WVActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The personal centre, the profile with its edit screens and avatar, family members and the health-information table. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends CloudFixture {
    /**
     * Set only by logInPlain; the tests that use it query the UserInformation and Members rows of
     * this user to check what the edit screens saved.
     */
    private AVUser plain;

    /**
     * The health-table test opens the chat kit for the member, so it is closed after every test
     * and the next test starts without that session.
     */
    @After
    public void closeChat() {
        LCChatKit.getInstance().close(null);
    }

    @Test
    public void centreShowsTheCardAndOpensItsRows() throws Exception {
        // Giving the member a saved head image lets the centre's picture view be checked against
        // that file's URL.
        memberInfo.put("headImage", savedFile("face"));
        memberInfo.save();
        Activity centre = start(PersonalCenterActivity.class).get();
        assertTrue(shows(centre, R.id.headpic, memberInfo.getAVFile("headImage").getUrl()));
        // The card line joins the holder's issue and due dates with a dash, both formatted
        // yyyy/MM/dd in the default locale, so the expectation is built from the same rows the
        // screen reads.
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        assertTrue(texts(centre).containsAll(Arrays.asList("李四", "二级会员",
                "会员卡有效期" + day.format(holderInfo.getDate("issueDate")) + "-" + day.format(holderInfo.getDate("dueDate")))));

        // Each opened call taps a row and takes the intent it started off the queue, so every row
        // is checked only against its own start.
        assertEquals(PersonalDetailsActivity.class, opened(centre, "李四"));
        assertEquals(MyAppointmentActivity.class, opened(centre, "我的预约"));
        assertEquals(UserHealthInfoTableActivity.class, opened(centre, "健康信息表"));
        assertEquals(UpdatePwdActivity.class, opened(centre, "修改密码"));
        // The manual row is checked by class name and its url extra rather than through opened,
        // since the address handed to the web screen is part of what is tested.
        Host.tap(centre, "用户手册");
        Intent manual = shadowOf(centre).getNextStartedActivity();
        assertEquals(WVActivity.class.getName(), manual.getComponent().getClassName());
        assertEquals("http://health-app.example/user-instruction", manual.getStringExtra("url"));

        // Confirming the cache clear shows a loading dialog that must be gone after 1100 of
        // Host.run; checking both states shows the dialog was opened and then closed by the
        // finished work.
        Host.tap(centre, "清除缓存");
        Host.find(Host.dialog(), "确定").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing() && Host.find(Host.dialog(), "加载中...") != null);
        Host.run(1100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A family member on the holder's card sees no family list.
        assertNull(opened(centre, "家庭成员"));
        assertEquals("仅会员卡持卡人可看家庭成员（机构卡没有家庭成员）", toast());
    }

    @Test
    public void centreKeepsMembersRowsFromOthers() throws Exception {
        // A user without a card gets a toast for appointments and for the health table, and
        // neither tap starts a screen.
        logInPlain();
        Activity centre = start(PersonalCenterActivity.class).get();
        assertTrue(texts(centre).contains("王小明"));
        assertNull(opened(centre, "我的预约"));
        assertEquals("仅会员可查看", toast());
        assertNull(opened(centre, "健康信息表"));
        assertEquals("仅会员可填写", toast());
    }

    @Test
    public void holderSeesHisFamily() throws Exception {
        // The holder logs in with the fixture password pw; the family screen is reached through
        // the centre row and followed once it starts.
        logIn(holder.getUsername(), "pw");
        Activity centre = start(PersonalCenterActivity.class).get();
        Host.tap(centre, "家庭成员");
        Activity family = Host.follow(centre, 1000);
        assertTrue(family instanceof FamilyMemberActivity);
        // The child's age is the current year minus a fixed birth year, so the expected line stays
        // right as years pass; the ideographic space after the sex matches the screen's own
        // separator.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 2010;
        // The list of texts is also the assertion message, so a failing run shows what the screen
        // did display.
        assertTrue(texts(family).toString(), texts(family).containsAll(Arrays.asList("会员卡等级：二级会员",
                "张三", "李四", "女　" + age + "岁　(子女)", "13800000002")));
    }

    @Test
    public void profileShowsTheMembersDataAndKeepsHisBaseInfo() throws Exception {
        Activity profile = start(PersonalDetailsActivity.class).get();
        assertTrue(texts(profile).containsAll(Arrays.asList("二级会员", "C001", "13800000002", "子女", "儿童会员专区",
                "李四", "女", "无", "110101201001011234")));
        // For the card member, tapping the name row starts nothing and only toasts that base
        // information may not be changed.
        assertNull(opened(profile, "姓名"));
        assertEquals("不得更改基础信息", toast());
    }

    @Test
    public void phoneNumberScreenOpens() {
        assertTrue(texts(start(UpdatePhoneNumberActivity.class).get()).contains("修改手机号码"));
    }

    @Test
    public void othersChangeTheirBaseInfo() throws Exception {
        // Unlike the card member, the plain user can open each edit screen from the profile and
        // save it.
        logInPlain();
        ActivityController<PersonalDetailsActivity> profile = start(PersonalDetailsActivity.class);

        // edit taps the row, follows the started screen and asserts its class; saved then clicks
        // save, expects the success toast and the screen finishing, so the profile is back in
        // front for the next row.
        Activity edit = edit(profile.get(), "姓名", UpdateNameActivity.class);
        EditText name = edit.findViewById(R.id.etName);
        // The name field opens filled with the current stored name.
        assertEquals("王小明", name.getText().toString());
        name.setText("王五");
        saved(edit);
        edit = edit(profile.get(), "性别", UpdateGenderActivity.class);
        Host.click(edit, "女");
        saved(edit);
        edit = edit(profile.get(), "婚姻状况", UpdateMaritalStatusActivity.class);
        Host.click(edit, "已婚");
        saved(edit);
        edit = edit(profile.get(), "身份证号码", UpdateIDCardNumberActivity.class);
        ((EditText) edit.findViewById(R.id.etIDCardNumber)).setText("11010119900101123X");
        saved(edit);

        // Name, sex and marital status land in the user's UserInformation row, while the ID number
        // lands in the Members row whose login account is him, so both classes are queried.
        AVObject info = new AVQuery<>("UserInformation").whereEqualTo("userObject", plain).find().get(0);
        assertEquals("王五,女,已婚", info.getString("name") + "," + info.getString("sex") + "," + info.getString("isMarried"));
        assertEquals("11010119900101123X", new AVQuery<>("Members").whereEqualTo("loginAccount", plain).find().get(0).getString("patientIDNumber"));
        // Pausing and resuming makes the profile load again; the 2000 run lets that load finish
        // before the texts are read.
        profile.pause().resume();
        Host.run(2000);
        assertTrue(texts(profile.get()).containsAll(Arrays.asList("王五", "女", "已婚", "11010119900101123X")));
    }

    @Test
    public void baseInfoMistakesAreNotSaved() throws Exception {
        logInPlain();
        start(PersonalDetailsActivity.class);
        Activity edit = start(UpdateNameActivity.class).get();
        ((EditText) edit.findViewById(R.id.etName)).setText("");
        Host.click(edit, "保存");
        assertEquals("名字不能为空", toast());

        edit = start(UpdateIDCardNumberActivity.class).get();
        EditText id = edit.findViewById(R.id.etIDCardNumber);
        id.setText("");
        Host.click(edit, "保存");
        assertEquals("身份证号码不能为空", toast());
        // A ten-digit number gets the format error rather than the empty one, and the screen stays
        // open.
        id.setText("1101011990");
        Host.click(edit, "保存");
        assertEquals("身份证号码格式不对", toast());
        assertFalse(edit.isFinishing());
        // Neither stored row changed: the name and ID number seeded by logInPlain are still there.
        assertEquals("王小明", new AVQuery<>("UserInformation").whereEqualTo("userObject", plain).find().get(0).getString("name"));
        assertEquals("110101199001011234", new AVQuery<>("Members").whereEqualTo("loginAccount", plain).find().get(0).getString("patientIDNumber"));
    }

    /**
     * Native graphics mode lets the picker decode the real PNG written below.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarPickedFromThePicturesFolderIsSaved() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File face = new File(pictures, "face.png");
        // A 4×4 RGB image is written as a real PNG, so the picker lists it as the first grid cell.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", face);
        Activity profile = start(PersonalDetailsActivity.class).get();

        profile.findViewById(R.id.headPic).performClick();
        // The tap on the head picture starts the picker for a result; keeping this intent lets
        // later checks deliver other results for the same request.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity picker = Host.show(pick);
        assertTrue(texts(picker).contains("选择头像"));
        GridView grid = Host.first(picker.getWindow().getDecorView(), GridView.class);
        grid.getChildAt(0).performClick();
        // Host.back hands the picker's result back to the profile, which then saves the picked
        // file.
        Host.back(profile, picker);

        assertEquals("保存成功", toast());
        assertTrue(shows(profile, R.id.headPic, "face.png"));
        String url = new AVQuery<>("UserInformation").get(memberInfo.getObjectId()).getAVFile("headImage").getUrl();
        // The stored file's URL is a file URI, so its bytes can be read directly and compared with
        // the picked PNG.
        assertArrayEquals(Files.readAllBytes(face.toPath()), Files.readAllBytes(Paths.get(URI.create(url))));

        // A cancel for the same request only toasts that picking was cancelled.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("选取取消", toast());

        // With the picked file deleted, the same OK result leads to a failed save, a toast and a
        // closed progress dialog.
        face.delete();
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Host.run(1000);
        assertEquals("保存失败", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void healthInfoTableIsSavedSentToTheDoctorAndShownAgain() throws Exception {
        // The member's consult conversation, with the doctor account 13900000009 as the other
        // member, is stored on his info row so the saved table can be sent there.
        AVObject chat = row("_Conversation", "name", "咨询", "m", Arrays.asList(member.getUsername(), "13900000009"));
        memberInfo.put("consultConversationId", chat.getObjectId());
        memberInfo.save();
        // Opens the member's chat session before the table is saved and sent.
        LCChatKit.getInstance().open(member.getUsername(), null);
        Activity centre = start(PersonalCenterActivity.class).get();
        Host.tap(centre, "健康信息表");
        Activity table = Host.follow(centre, 1000);
        // edits takes only the direct EditText children, so here index 0 is the height and index 2
        // the blood type, as the stored row below shows.
        edits(table).get(0).setText("170");
        edits(table).get(2).setText("A");
        Host.click(table, "保存");
        assertEquals("保存成功", toast());
        assertTrue(table.isFinishing());
        AVObject row = new AVQuery<>("UserHealthInfoTable").whereEqualTo("userObject", member).find().get(0);
        assertEquals("170,A", row.getString("height") + "," + row.getString("bloodType"));

        // The doctor's client holds, as the last message of the conversation, a custom message
        // carrying the member's object id.
        assertEquals(member.getObjectId(), ((CustomMessage) lastMessage(AVIMClient.getInstance("13900000009"), chat.getObjectId())).getAttrs().get("memberObjectId"));

        // Reopened from the head row of the health records.
        Activity records = start(MyHealthRecordActivity.class).get();
        // The health-records screen's link opens the same table, now filled from the saved row.
        Host.click(records, "查看健康信息表");
        table = Host.follow(records, 1000);
        assertEquals("170", edits(table).get(0).getText().toString());
        assertEquals("A", edits(table).get(2).getText().toString());
    }

    @Test
    public void profileScreensTellAFailedLoadOrSave() throws Exception {
        // failing makes these UserAPI calls fail, so every listed screen toasts the load failure
        // when it starts.
        failing(UserAPI.class, "getYjkUser", "getFamilyMember", "updateBaseGender", "updateBaseMarital");
        for (Class<? extends Activity> screen : Arrays.asList(PersonalDetailsActivity.class, FamilyMemberActivity.class, UpdateNameActivity.class,
                UpdateIDCardNumberActivity.class, UpdateGenderActivity.class, UpdateMaritalStatusActivity.class)) {
            Activity shown = start(screen).get();
            assertEquals("加载失败", toast());
            // Only the gender and marital screens are also saved here; their update calls fail
            // too, so the save toasts the failure and the screen stays open.
            if (shown instanceof UpdateGenderActivity || shown instanceof UpdateMaritalStatusActivity) {
                Host.click(shown, "保存");
                assertEquals("修改失败", toast());
                assertFalse(shown.isFinishing());
            }
        }
    }

    /** A user without a card: his own UserInformation without a level and a Members row of his own. */
    private void logInPlain() throws Exception {
        // The signed-up number is the login name; row then gives him an info row without a card
        // level and a Members row that points at himself with the relationship 本人.
        plain = signUp("13800000003");
        AVObject info = row("UserInformation", "userObject", plain, "name", "王小明", "sex", "男");
        row("Members", "loginAccount", plain, "userObject", plain, "userInfoObject", info,
                "patientRelationship", "本人", "patientIDNumber", "110101199001011234");
        logIn(plain.getUsername(), "pw");
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen) {
        // setup runs create, start and resume; the 2000 run then lets asynchronous loads and their
        // toasts finish before the test reads the screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        Host.run(2000);
        return controller;
    }

    /** The screen a tap on {@code text} opens, null when none. */
    private static Class<?> opened(Activity activity, String text) throws Exception {
        Host.tap(activity, text);
        // getNextStartedActivity removes the intent it returns, so a tap that starts nothing gives
        // null even after earlier taps started screens.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : Class.forName(next.getComponent().getClassName());
    }

    private static Activity edit(Activity profile, String row, Class<?> screen) {
        Host.tap(profile, row);
        // follow gives the screen the tap started, waiting up to 500; asserting its class catches
        // a row that opens the wrong editor.
        Activity edit = Host.follow(profile, 500);
        assertEquals(screen, edit.getClass());
        return edit;
    }

    private static void saved(Activity edit) {
        Host.click(edit, "保存");
        // Success takes both the toast and the screen finishing.
        assertEquals("修改成功", toast());
        assertTrue(edit.isFinishing());
    }

    /** Whether the picture view is loading the image at the URL. */
    private static boolean shows(Activity activity, int id, String url) {
        // The check relies on the controller's string form naming the image it loads; a view
        // without a controller gives the string null and so false.
        return String.valueOf(((SimpleDraweeView) activity.findViewById(id)).getController()).contains(url);
    }

    /** Waits for the next toast (the work behind it may run in the background) and gives its text. */
    private static String toast() {
        // Waits for at least one toast, for up to 50000 of Host.until.
        Host.until(() -> ShadowToast.shownToastCount() > 0, 50000);
        String text = ShadowToast.getTextOfLatestToast();
        // Resetting clears the count, so the next call waits for a new toast instead of returning
        // this one again.
        ShadowToast.reset();
        return text;
    }

    private static List<String> texts(Activity activity) {
        // Reads the visible texts under the window's decor view, so the whole screen's titles and
        // rows are included.
        return Host.visibleTexts(activity.getWindow().getDecorView());
    }

    /** The fields of the health-information table, in order. */
    private static List<EditText> edits(Activity table) {
        List<EditText> edits = new ArrayList<>();
        // Only direct children of the form are taken; an EditText nested deeper would not be
        // listed and would shift no index.
        ViewGroup form = table.findViewById(R.id.llHealthInfo);
        for (int i = 0; i < form.getChildCount(); i++) {
            if (form.getChildAt(i) instanceof EditText) edits.add((EditText) form.getChildAt(i));
        }
        return edits;
    }

}
