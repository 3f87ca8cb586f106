// Stand-in for LeanCloud ChatKit's LCChatKit: initialises the SDK and holds the IM client of the user opened in this process.
package cn.leancloud.chatkit;

import android.content.Context;

import cn.leancloud.chatkit.handler.LCIMMessageHandler;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

public final class LCChatKit {
  private static LCChatKit instance;
  private String currentUserId;

  private LCChatKit() {
  }

  public static synchronized LCChatKit getInstance() {
    if (instance == null) {
      instance = new LCChatKit();
    }
    return instance;
  }

  public void init(Context context, String appId, String appKey) {
    AVOSCloud.initialize(context, appId, appKey);
    AVIMMessageManager.registerDefaultMessageHandler(new LCIMMessageHandler());
  }

  public void open(String userId, AVIMClientCallback callback) {
    currentUserId = userId;
    AVIMClient.getInstance(userId).open(callback);
  }

  public void close(AVIMClientCallback callback) {
    AVIMClient client = getClient();
    currentUserId = null;
    if (client != null) {
      client.close(callback);
    }
  }

  public String getCurrentUserId() {
    return currentUserId;
  }

  /** The client of the opened user, null when none is open. */
  public AVIMClient getClient() {
    return currentUserId == null ? null : AVIMClient.getInstance(currentUserId);
  }
}
