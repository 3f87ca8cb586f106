// Stand-in for LeanCloud ChatKit's LCIMIMTypeMessageEvent: an incoming typed message, posted on EventBus on the main thread.
package cn.leancloud.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class LCIMIMTypeMessageEvent {
  public AVIMTypedMessage message;
  public AVIMConversation conversation;
}
