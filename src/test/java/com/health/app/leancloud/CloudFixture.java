package com.health.app.leancloud;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.CloudStore;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.callback.AVIMSingleMessageQueryCallback;
import com.health.app.common.Constant;
import com.health.app.leancloud.data.manager.APIManager;

import io.reactivex.Observable;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the SDK on an empty cloud and writes test data into it: a card holder (VIP2, card valid for a
 * year, in a chat group with one doctor) and a family member on his card, who is logged in.
 */
public abstract class CloudFixture {
    protected static final long DAY = 24 * 3600 * 1000L;
    protected AVUser holder, member;
    protected AVObject group, holderInfo, memberInfo, holderRow, memberRow;

    @Before
    public void setUpCloud() throws Exception {
        AVOSCloud.initialize(RuntimeEnvironment.getApplication(), Constant.LeanCloud.APP_ID, Constant.LeanCloud.APP_KEY);
        CloudStore.reset();
        holder = signUp("13800000001");
        member = signUp("13800000002");
        group = row("ChatGroup", "name", "儿科群", "prefecture", "prefecture_1", "doctorsArray", Arrays.asList("13900000009"));
        holderInfo = row("UserInformation", "userObject", holder, "name", "张三", "sex", "男", "type", "VIP2",
                "issueDate", new Date(), "dueDate", new Date(System.currentTimeMillis() + 365 * DAY),
                "memberCardNumber", "C001", "patientPhoneNumber", "13800000001", "inChatGroup", group,
                "leftOrderCount", 5, "hasOrderCount", 0, "historyOrderCount", 0);
        memberInfo = row("UserInformation", "userObject", member, "name", "李四", "sex", "女", "inChatGroup", group,
                "consultConversationId", "conv1");
        holderRow = row("Members", "loginAccount", holder, "userObject", holder, "userInfoObject", holderInfo,
                "patientName", "张三", "patientRelationship", "本人", "patientIDNumber", "110101198001011234");
        memberRow = row("Members", "loginAccount", member, "userObject", holder, "userInfoObject", memberInfo,
                "patientName", "李四", "patientRelationship", "子女", "patientIDNumber", "110101201001011234",
                "patientPhoneNumber", "13800000002", "leftOrderCount", 2, "hasOrderedCount", 0, "historyOrderCount", 0);
        logIn(member.getUsername(), "pw");
    }

    private static final Map<String, Object> replaced = new HashMap<>();
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    /** An error that no subscriber takes ends the app on a device; here it fails the test. */
    @Before
    public void catchCrashes() {
        RxJavaPlugins.setErrorHandler(crashes::add);
    }

    @After
    public void restore() throws Exception {
        RxAndroidPlugins.reset();
        RxJavaPlugins.setErrorHandler(null);
        realApis();
        if (!crashes.isEmpty()) {
            throw new AssertionError("the app crashed", crashes.get(0));
        }
    }

    /** Until the test ends, the named methods of the API fail as they do when the network is down; the others work. */
    public static <T> void failing(Class<T> api, String... methods) throws Exception {
        failing(api, 0, methods);
    }

    /** As {@link #failing(Class, String...)}, once the named methods have worked {@code works} more times. */
    public static <T> void failing(Class<T> api, int works, String... methods) throws Exception {
        replaced.putIfAbsent(api.getName(), APIManager.getAPI(api));
        Object real = replaced.get(api.getName());
        AtomicInteger left = new AtomicInteger(works);
        apis().put(api.getName(), Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, m, args) ->
                Arrays.asList(methods).contains(m.getName()) && left.getAndDecrement() <= 0
                        ? Observable.error(new AVException(0, "network down")) : m.invoke(real, args)));
    }

    /** Puts back the APIs that {@link #failing} replaced. */
    public static void realApis() throws Exception {
        apis().putAll(replaced);
        replaced.clear();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> apis() throws Exception {
        Field cache = APIManager.class.getDeclaredField("APICache");
        cache.setAccessible(true);
        return (Map<String, Object>) cache.get(null);
    }

    /** Results that the API posts to the main thread arrive on the calling thread, so a test can block on them. */
    protected static void blockOnResults() {
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
    }

    /** The first result of the API call, waited for on this thread; later results go to the main looper again. */
    protected static <T> T now(Supplier<Observable<T>> call) {
        blockOnResults();
        try {
            return call.get().blockingFirst();
        } finally {
            RxAndroidPlugins.reset();
        }
    }

    /** The last message of the conversation, as the client reads it. */
    protected static AVIMMessage lastMessage(AVIMClient client, String conversationId) {
        final AVIMMessage[] got = new AVIMMessage[1];
        client.getConversation(conversationId).getLastMessage(new AVIMSingleMessageQueryCallback() {
            @Override
            public void done(AVIMMessage message, AVIMException e) {
                got[0] = message;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return got[0];
    }

    public static AVObject row(String className, Object... keysAndValues) throws AVException {
        AVObject o = new AVObject(className);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        o.save();
        return o;
    }

    protected static AVUser signUp(String phone) {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setPassword("pw");
        user.setMobilePhoneNumber(phone);
        user.signUpInBackground(null);
        return user;
    }

    /** Logs in through the SDK and gives the error code, 0 on success. */
    protected static int logIn(String username, String password) {
        final int[] code = {-1};
        AVUser.logInInBackground(username, password, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser user, AVException e) {
                code[0] = e == null ? 0 : e.getCode();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    protected static String picture(String text) throws Exception {
        File f = File.createTempFile("pic", ".png");
        Files.write(f.toPath(), text.getBytes("UTF-8"));
        return f.getAbsolutePath();
    }

    protected static AVFile savedFile(String text) throws Exception {
        AVFile file = AVFile.withAbsoluteLocalPath("cover.png", picture(text));
        file.save();
        return file;
    }
}
