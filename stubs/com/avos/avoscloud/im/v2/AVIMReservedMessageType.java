// Stand-in for the LeanCloud IM SDK's AVIMReservedMessageType: the built-in message type numbers.
package com.avos.avoscloud.im.v2;

public enum AVIMReservedMessageType {
  TextMessageType(-1), ImageMessageType(-2), AudioMessageType(-3);

  private final int type;

  AVIMReservedMessageType(int type) {
    this.type = type;
  }

  public int getType() {
    return type;
  }
}
