// Stand-in for the LeanCloud IM SDK's AVIMMessageHandler: receives the messages delivered to a client open in this process.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {
  public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
