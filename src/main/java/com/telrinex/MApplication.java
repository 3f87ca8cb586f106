package com.telrinex;

import android.app.Application;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.health.app.common.Constant;
import com.health.app.common.db.UnReadMsgUtil;
import com.health.app.common.preference.PreferencesManager;
import com.ralnolio.message_type.CustomMessage;
import com.telrinex.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class MApplication extends Application {
    /** News with a non-zero stickyOrder (the carousel) and the others, loaded by the splash. */
    public static List<AVObject> mScrollData = new ArrayList<>();
    public static List<AVObject> mNewsData = new ArrayList<>();
    /** The logged-in member's UserInformation row. */
    public static AVObject mAvObject_userinfo;
    /** Set by a log-in on this device, so that its own log-out push to the account is ignored. */
    public static boolean isLoging;

    @Override
    public void onCreate() {
        super.onCreate();
        // ChatKit's init also initialises the LeanCloud SDK
        LCChatKit.getInstance().init(this, Constant.LeanCloud.APP_ID, Constant.LeanCloud.APP_KEY);
        AVIMMessageManager.registerAVIMMessageType(CustomMessage.class);
        Fresco.initialize(this);
        PreferenceHelper.init(this);
        PreferencesManager.init(this);
        UnReadMsgUtil.init(this);
    }
}
