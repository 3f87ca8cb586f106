// Stand-in for LeanCloud ChatKit's LCIMMessageHandler: counts a message to the opened user as unread and posts it on EventBus.
package cn.leancloud.chatkit.handler;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.cache.LCIMConversationItemCache;
import cn.leancloud.chatkit.event.LCIMIMTypeMessageEvent;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import de.greenrobot.event.EventBus;

public class LCIMMessageHandler extends AVIMMessageHandler {
  @Override
  public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    // A message to another client is dropped and that client stays open, where ChatKit closes it.
    if (!client.getClientId().equals(LCChatKit.getInstance().getCurrentUserId())) {
      return;
    }
    LCIMConversationItemCache.getInstance().increaseUnread(conversation.getConversationId());
    if (message instanceof AVIMTypedMessage) {
      LCIMIMTypeMessageEvent event = new LCIMIMTypeMessageEvent();
      event.message = (AVIMTypedMessage) message;
      event.conversation = conversation;
      EventBus.getDefault().post(event);
    }
  }
}
