// Stand-in for LeanCloud ChatKit's LCIMConversationUtils: a conversation's display name.
package cn.leancloud.chatkit.utils;

import android.text.TextUtils;

import cn.leancloud.chatkit.LCChatKit;

import com.avos.avoscloud.AVCallback;
import com.avos.avoscloud.im.v2.AVIMConversation;

import java.util.ArrayList;
import java.util.List;

public class LCIMConversationUtils {
  /** Its name, else the other members' client ids. */
  public static void getConversationName(AVIMConversation conversation, AVCallback<String> callback) {
    String name = conversation.getName();
    if (TextUtils.isEmpty(name)) {
      List<String> others = new ArrayList<>(conversation.getMembers());
      others.remove(LCChatKit.getInstance().getCurrentUserId());
      name = TextUtils.join(",", others);
    }
    callback.internalDone(name, null);
  }
}
