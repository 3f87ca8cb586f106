// Stand-in for the LeanCloud IM SDK's AVIMTextMessage: a typed message of type -1 carrying its text as "_lctext".
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

@AVIMMessageType(type = -1)
public class AVIMTextMessage extends AVIMTypedMessage {
  @AVIMMessageField(name = "_lctext")
  String text;

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }
}
