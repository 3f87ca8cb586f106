/*
 * Drives the account screens (register, log in, forgotten password, password change and log-out)
 * as Robolectric activities against CloudStore's in-memory cloud, checking toasts, started screens
 * and the rows left behind. Before each test the cloud, the API's stored user, the static session
 * fields and the chat kit are reset, and this device's installation is saved again. Forms are
 * filled with type and sent with submit, which checks the latest toast. A successful log-in pushes
 * a log-out to every installation on the phone's channel, this device included, so logIn replays
 * that push through MyAction.
 */
package com.telrinex.jobs.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVPush;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CloudStore;
import com.health.app.leancloud.CloudFixture;
import com.health.app.leancloud.data.api.UserAPI;
import com.health.app.leancloud.data.manager.APIManager;
import com.health.app.leancloud.data.rest.LeanCloudRetrofitBuild;
import com.telrinex.MApplication;
import com.telrinex.R;
import com.telrinex.host.AppStartTest;
import com.telrinex.host.Host;
import com.telrinex.notify.MyAction;
import com.telrinex.view.enter.ForgetActivity;
import com.telrinex.view.enter.LoginActivity;
import com.telrinex.view.enter.MainActivity;
import com.telrinex.view.enter.RegistActivity;
import com.telrinex.view.myCenter.PersonalCenterActivity;
import com.telrinex.view.myCenter.UpdatePwdActivity;
import com.telrinex.widget.WVActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Serves as username, mobile number and push channel of the test account.
     */
    private static final String PHONE = "13800000001";

    @Before
    public void emptyCloud() throws AVException {
        CloudStore.reset();
        APIManager.getAPI(UserAPI.class).clearUser();
        // These fields are static and would otherwise carry one test's session into the next.
        MApplication.isLogging = false;
        MApplication.mAvObject_userinfo = null;
        MainActivity.mAvimClient = null;
        LCChatKit.getInstance().close(null);
        // the splash saves this device's installation on every start
        AVInstallation.getCurrentInstallation().save();
    }

    @Test
    public void registerGetsACodeShowsTheProtocolAndOpensMainWithTheNewAccount() throws AVException {
        Activity login = start(LoginActivity.class);
        Host.click(login, "注册");
        Activity regist = Host.follow(login, 500);
        assertTrue(regist instanceof RegistActivity);
        type(regist, R.id.reg_account, PHONE);
        // The code goes to CloudStore's SMS list, where later steps read it back.
        Host.click(regist, "获取验证码");
        assertEquals("验证码发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, CloudStore.SMS.get(0).phone);
        // After a second the button is disabled and shows a countdown ending in "s".
        Host.run(1000);
        assertFalse(regist.findViewById(R.id.verify_get).isEnabled());
        assertTrue(text(regist, R.id.verify_get).endsWith("s"));

        Host.click(regist, "《用户注册协议》");
        Intent protocol = shadowOf(regist).getNextStartedActivity();
        assertEquals(WVActivity.class.getName(), protocol.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(WVActivity.class, protocol).setup().get().findViewById(R.id.raw_wv);
        // The registration protocol opens in WVActivity, whose WebView loads this fixed URL.
        assertEquals("http://protocol-host.example/registration-protocol", shadowOf(page).getLastLoadedUrl());

        type(regist, R.id.reg_password, "secret");
        type(regist, R.id.verify_input, CloudStore.SMS.get(0).code);
        // Checks the agreement box; without it registering is refused.
        regist.findViewById(R.id.protorl).performClick();
        regist.findViewById(R.id.regist).performClick();
        Host.run(200);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        AVUser user = AVUser.getCurrentUser();
        assertEquals(PHONE, user.getUsername());
        assertEquals(PHONE, user.getMobilePhoneNumber());
        // Registering creates a UserInformation row tied to the new user, holding this
        // installation's id and the phone.
        AVObject info = new AVQuery<>("UserInformation").whereEqualTo("userObject", user).find().get(0);
        assertEquals(installation().getString("installationId"), info.getString("installation"));
        assertEquals(PHONE, info.getString("patientPhoneNumber"));
        // The installation's user field points to the UserInformation row, not to the _User row,
        // and its channel list is just the phone.
        assertEquals(info.getObjectId(), installation().getAVObject("user").getObjectId());
        assertEquals(Collections.singletonList(PHONE), installation().getList("channels"));
    }

    @Test
    public void registerRefusesMissingFieldsAndAWrongCode() throws AVException {
        Activity regist = start(RegistActivity.class);
        Host.click(regist, "获取验证码");
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(regist, R.id.reg_account, PHONE);
        // Each submit reports the first missing field, in the order password, code, agreement; the
        // wrong code then fails and no user is created.
        submit(regist, R.id.regist, "请输入密码");
        type(regist, R.id.reg_password, "secret");
        submit(regist, R.id.regist, "请输入验证码");
        type(regist, R.id.verify_input, "000000");
        submit(regist, R.id.regist, "请同意用户注册协议");
        regist.findViewById(R.id.protorl).performClick();
        submit(regist, R.id.regist, "注册失败");
        assertTrue(AVUser.getQuery().find().isEmpty());
    }

    @Test
    public void logInPushesLogOutToTheOtherDevicesAndALaterLogInElsewhereSendsThisOneBack() throws AVException {
        AVObject info = account(PHONE, "pw");
        // A second device already subscribed to the phone's channel.
        AVObject otherDevice = CloudFixture.row("_Installation", "installationId", "other", "deviceType", "android", "channels", Arrays.asList(PHONE));

        Activity main = logIn(PHONE, "pw");
        assertTrue(main instanceof MainActivity);
        CloudStore.Push push = CloudStore.PUSHES.get(0);
        assertEquals("com.avos.LOG_OUT", push.data.get("action"));
        // The log-out push targets both installations on the channel, the other device first.
        assertEquals(Arrays.asList(otherDevice.getObjectId(), installation().getObjectId()), push.installations);
        assertEquals(Collections.singletonList(PHONE), installation().getList("channels"));
        assertEquals(info.getObjectId(), installation().getAVObject("user").getObjectId());
        assertEquals(PHONE, AVUser.getCurrentUser().getUsername()); // after its own log-out push

        // the same account logs in on another device, which pushes as LoginActivity does
        AVPush other = new AVPush();
        // Sends what another device's log-in would send, which should log this device out.
        other.setQuery(AVInstallation.getQuery().whereContainedIn("channels", Arrays.asList(PHONE)));
        other.setData(Collections.<String, Object>singletonMap("action", MyAction.LOG_OUT));
        other.sendInBackground();
        Host.run(200);
        // The push starts MyAction from the application; building it carries out the log-out.
        Activity pushed = Robolectric.buildActivity(MyAction.class, nextStarted()).setup().get();
        Host.run(200);
        assertNull(AVUser.getCurrentUser());
        assertNull(MainActivity.mAvimClient);
        assertEquals("您的账号已在其他设备登录，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(pushed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logInForTheShopReturnsOk() throws AVException {
        account(PHONE, "pw");
        // With isShop set, a successful log-in returns RESULT_OK and finishes instead of opening
        // the main screen.
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("isShop", true)).setup().get();
        // The spaces around the number test that the account field is trimmed.
        type(login, R.id.login_account, " " + PHONE + " ");
        type(login, R.id.login_psw, "pw");
        Host.click(login, "登录");
        Host.run(500);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void logInRefusesEmptyFieldsUnknownUsersAndWrongPasswords() throws AVException {
        account(PHONE, "pw");
        Activity login = start(LoginActivity.class);
        // Refusals come in order: empty account, empty password, unknown user, wrong password.
        submit(login, R.id.login, "请输入登录账号");
        type(login, R.id.login_account, "13800000009");
        submit(login, R.id.login, "请输入密码");
        type(login, R.id.login_psw, "pw");
        submit(login, R.id.login, "用户不存在");
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_psw, "wrong");
        submit(login, R.id.login, "用户名或密码错误");
        assertNull(AVUser.getCurrentUser());
        // No failed attempt sends a log-out push.
        assertTrue(CloudStore.PUSHES.isEmpty());
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndTheNewOneLogsIn() throws AVException {
        account(PHONE, "old");
        Activity login = start(LoginActivity.class);
        Host.click(login, "忘记密码");
        Activity forget = Host.follow(login, 500);
        assertTrue(forget instanceof ForgetActivity);
        type(forget, R.id.find_account, PHONE);
        Host.click(forget, "获取验证码");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        type(forget, R.id.find_verify, CloudStore.SMS.get(0).code);
        type(forget, R.id.find_psw, "new");
        // Success finishes ForgetActivity, leaving the LoginActivity started earlier to log in
        // with the new password.
        submit(forget, R.id.submit, "重置密码成功");
        assertTrue(forget.isFinishing());

        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_psw, "new");
        Host.click(login, "登录");
        assertTrue(Host.follow(login, 2000) instanceof MainActivity);
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownPhoneAndAWrongCode() throws AVException {
        account(PHONE, "old");
        Activity forget = start(ForgetActivity.class);
        type(forget, R.id.find_account, "13800000009");
        Host.click(forget, "获取验证码");
        // An unknown phone gets no code at all.
        assertEquals("无此用户", ShadowToast.getTextOfLatestToast());
        assertTrue(CloudStore.SMS.isEmpty());
        type(forget, R.id.find_account, PHONE);
        submit(forget, R.id.submit, "请输入验证码");
        type(forget, R.id.find_verify, "000000");
        type(forget, R.id.find_psw, "new");
        // A wrong code keeps the screen open.
        submit(forget, R.id.submit, "重置密码失败");
        assertFalse(forget.isFinishing());
    }

    @Test
    public void changedPasswordLogsOutAndOnlyTheNewOneLogsIn() throws AVException {
        account(PHONE, "pw");
        logIn(PHONE, "pw");
        Activity center = start(PersonalCenterActivity.class);
        center.findViewById(R.id.itemUpdatePwd).performClick();
        Activity update = Host.follow(center, 500);
        assertTrue(update instanceof UpdatePwdActivity);
        type(update, R.id.etOldPwd, "pw");
        type(update, R.id.etNewPwd, "new");
        type(update, R.id.etNewPwd2, "new");
        Host.click(update, "确认修改");
        // The change logs out and opens LoginActivity; follow waits up to 5000 ms for it.
        Activity login = Host.follow(update, 5000);
        assertEquals("密码修改成功，需要重新登录", ShadowToast.getTextOfLatestToast());
        assertTrue(login instanceof LoginActivity);
        assertNull(AVUser.getCurrentUser());
        // The installation is unlinked from the account.
        assertFalse(installation().has("user"));

        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_psw, "pw");
        submit(login, R.id.login, "用户名或密码错误");
        type(login, R.id.login_psw, "new");
        Host.click(login, "登录");
        assertTrue(Host.follow(login, 2000) instanceof MainActivity);
    }

    @Test
    public void changePasswordRefusesEmptyOrMismatchedFieldsAndAWrongOldPasswordAndSurvivesAGatewayError() throws Exception {
        account(PHONE, "pw");
        logIn(PHONE, "pw");
        Activity update = start(UpdatePwdActivity.class);
        Host.click(update, "确认修改");
        assertEquals("老密码不可为空", ShadowToast.getTextOfLatestToast());
        type(update, R.id.etOldPwd, "wrong");
        type(update, R.id.etNewPwd, "new");
        type(update, R.id.etNewPwd2, "neu");
        Host.click(update, "确认修改");
        assertEquals("两次输入新密码不一致", ShadowToast.getTextOfLatestToast());
        type(update, R.id.etNewPwd2, "new");
        Host.click(update, "确认修改");
        // The check of the old password comes back later over REST, so the test polls for the
        // toast instead of running a fixed time.
        Host.until(() -> "原始密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("原始密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, AVUser.getCurrentUser().getUsername());

        // a gateway in the way answers with its own error page
        Field field = LeanCloudRetrofitBuild.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        Retrofit rest = (Retrofit) field.get(LeanCloudRetrofitBuild.getInstance());
        field.set(LeanCloudRetrofitBuild.getInstance(), rest.newBuilder().client(new OkHttpClient.Builder().addInterceptor(chain ->
                new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                        .body(ResponseBody.create(MediaType.get("text/html"), "<html><body>502 Bad Gateway</body></html>")).build()).build()).build());
        try {
            Host.click(update, "确认修改");
            Host.until(() -> "密码修改失败".equals(ShadowToast.getTextOfLatestToast()), 5000);
        } finally {
            // Restores the client even when the wait fails, since the singleton outlives this
            // test.
            field.set(LeanCloudRetrofitBuild.getInstance(), rest);
        }
        // The progress dialog must close after the failure, and the user stays logged in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PHONE, AVUser.getCurrentUser().getUsername());
    }

    @Test
    public void logOutAndPasswordChangeLogOutLocallyWhenThisDeviceHasNoInstallationRecord() throws AVException {
        account(PHONE, "pw");
        // Deletes the installation row so that log-out finds nothing to unlink.
        installation().delete();
        loggedOutEachWay();
    }

    @Test
    @Config(shadows = {AppStartTest.OfflineQueries.class, AppStartTest.OfflineSaves.class})
    public void logOutAndPasswordChangeLogOutLocallyWhenTheInstallationLookupFails() throws AVException {
        account(PHONE, "pw");
        loggedOutEachWay();
    }

    @Test
    @Config(shadows = {AppStartTest.OfflineQueries.class, AppStartTest.OfflineSaves.class})
    public void registerTellsWhenTheAccountsInfoIsNotSaved() {
        Activity regist = start(RegistActivity.class);
        type(regist, R.id.reg_account, PHONE);
        Host.click(regist, "获取验证码");
        type(regist, R.id.reg_password, "secret");
        type(regist, R.id.verify_input, CloudStore.SMS.get(0).code);
        regist.findViewById(R.id.protorl).performClick();
        submit(regist, R.id.regist, "注册失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void userInfoThatDoesNotLoadFailsTheLogInAndLeavesTheCenterAsItIs() throws Exception {
        account(PHONE, "pw");
        // Makes getYjkUser fail, so log-in cannot load the user's info.
        CloudFixture.failing(UserAPI.class, "getYjkUser");
        Activity login = start(LoginActivity.class);
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_psw, "pw");
        submit(login, R.id.login, "登录失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AVUser.getCurrentUser());

        // Logs in directly, without the screen, so that only the center's own load fails.
        AVUser.logInInBackground(PHONE, "pw", null);
        start(PersonalCenterActivity.class);
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @After
    public void realApis() throws Exception {
        CloudFixture.realApis();
    }

    /** Logs out from the center and by a password change, each with chat open and closed. */
    private static void loggedOutEachWay() {
        // Four runs: the center's log-out and a password change, each with chat open and closed.
        for (boolean byPassword : new boolean[]{false, true}) {
            loggedOut(true, byPassword);
            loggedOut(false, byPassword);
        }
    }

    /** Logs in, with chat open or not, then logs out from the center or by a password change, and lands on login. */
    private static void loggedOut(boolean chat, boolean byPassword) {
        // Logs in directly with no callback, without the screen or its push.
        AVUser.logInInBackground(PHONE, "pw", null);
        if (chat) {
            LCChatKit.getInstance().open(PHONE, null);
        }
        Activity from = start(byPassword ? UpdatePwdActivity.class : PersonalCenterActivity.class);
        if (byPassword) {
            type(from, R.id.etOldPwd, "pw");
            // The new password equals the old one, so the next run can still log in with "pw".
            type(from, R.id.etNewPwd, "pw");
            type(from, R.id.etNewPwd2, "pw");
            Host.click(from, "确认修改");
        } else {
            from.findViewById(R.id.itemLogout).performClick();
        }
        assertTrue(Host.follow(from, 5000) instanceof LoginActivity);
        assertNull(AVUser.getCurrentUser());
        assertNull(LCChatKit.getInstance().getClient());
    }

    @Test
    public void logOutClosesChatUnlinksTheDeviceEndsTheShopSessionAndOpensLogin() throws AVException {
        account(PHONE, "pw");
        logIn(PHONE, "pw");
        assertTrue(MainActivity.mAvimClient != null && installation().has("user"));
        // Stores a token in the shop SDK's preferences so the test can see log-out empty that
        // file.
        RuntimeEnvironment.getApplication().getSharedPreferences("youzan_sdk", Context.MODE_PRIVATE).edit()
                .putString("access_token", "token").commit();
        Activity center = start(PersonalCenterActivity.class);
        center.findViewById(R.id.itemLogout).performClick();
        Activity login = Host.follow(center, 2000);
        assertTrue(login instanceof LoginActivity);
        assertNull(AVUser.getCurrentUser());
        assertNull(LCChatKit.getInstance().getClient());
        assertNull(MainActivity.mAvimClient);
        assertFalse(installation().has("user"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("youzan_sdk", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /**
     * Runs the looper 300 ms after setup so the screen's first background work can finish.
     */
    private static Activity start(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        Host.run(300);
        return activity;
    }

    /** Logs in from LoginActivity and shows the screen it opens; this device gets its own log-out push too. */
    private static Activity logIn(String account, String password) {
        Activity login = start(LoginActivity.class);
        type(login, R.id.login_account, account);
        type(login, R.id.login_psw, password);
        Host.click(login, "登录");
        // follow returns the screen LoginActivity opens; the push started from the application is
        // read next.
        Activity next = Host.follow(login, 2000);
        Intent ownPush = nextStarted();
        assertEquals(MyAction.LOG_OUT, ownPush.getAction());
        // Applying this device's own log-out push still leaves the user logged in, as the log-in
        // test checks.
        Robolectric.buildActivity(MyAction.class, ownPush).setup();
        return next;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view and checks the toast it gives. */
    private static void submit(Activity activity, int id, String toast) {
        activity.findViewById(id).performClick();
        // 200 ms lets the click's background work finish and post its toast.
        Host.run(200);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static Intent nextStarted() {
        // Pushes start their activity from the application, not from a screen, so this reads the
        // application's queue.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static AVObject installation() throws AVException {
        // Looks up this device's row by installation id; get(0) throws if the row was deleted.
        List<AVInstallation> rows = AVInstallation.getQuery()
                .whereEqualTo("installationId", AVInstallation.getCurrentInstallation().getInstallationId()).find();
        return rows.get(0);
    }

    /** A signed-up account with its UserInformation. */
    private static AVObject account(String phone, String password) throws AVException {
        // Signs up, then logs out so that tests start logged out, and returns the new
        // UserInformation row linked to the user.
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        user.signUpInBackground(null);
        AVUser.logOut();
        return CloudFixture.row("UserInformation", "userObject", user, "patientPhoneNumber", phone);
    }
}
