// Stand-in for the LeanCloud IM SDK's AVIMMessage: a message of a conversation with its sender and content.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
  String conversationId;
  String from;
  String content;

  public String getConversationId() {
    return conversationId;
  }

  public String getFrom() {
    return from;
  }

  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
