package com.telrinex;

import android.app.Application;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.health.app.common.Constant;
import com.health.app.common.db.UnReadMsgUtil;
import com.health.app.common.preference.PreferencesManager;
import com.ralnolio.message_type.CustomMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MApplication extends Application {
    /** News with a non-zero stickyOrder (the carousel) and the others, loaded by the splash. */
    public static List<AVObject> mScrollData = new ArrayList<>();
    public static List<AVObject> mNewsData = new ArrayList<>();
    /** The logged-in member's UserInformation row. */
    public static AVObject mAvObject_userinfo;
    /** Set by a log-in on this device, so that its own log-out push to the account is ignored. */
    public static boolean isLogging;

    @Override
    public void onCreate() {
        super.onCreate();
        // ChatKit's init also initialises the LeanCloud SDK
        LCChatKit.getInstance().init(this, Constant.LeanCloud.APP_ID, Constant.LeanCloud.APP_KEY);
        AVIMMessageManager.registerAVIMMessageType(CustomMessage.class);
        Fresco.initialize(this);
        PreferencesManager.init(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onTerminate() {
        EventBus.getDefault().unregister(this);
        super.onTerminate();
    }

    /**
     * A message from someone else counts as unread for the badges of the private consultations
     * (HisAskActivity), unless its chat is open (the chat then has cleared ChatKit's count).
     */
    public void onEvent(LCIMIMTypeMessageEvent e) {
        AVUser user = AVUser.getCurrentUser();
        String id = e.conversation.getConversationId();
        if (user != null && !user.getUsername().equals(e.message.getFrom())
                && LCIMConversationItemCache.getInstance().getUnreadCount(id) > 0) {
            new UnReadMsgUtil.Builder(user.getUsername()).tabId("1").groupId("1").typeId("2")
                    .conversationId(id).build().add();
        }
    }
}
