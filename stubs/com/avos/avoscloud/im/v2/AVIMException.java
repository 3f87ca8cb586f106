// Stand-in for the LeanCloud IM SDK's AVIMException: the error handed to IM callbacks.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
  public AVIMException(int code, String message) {
    super(code, message);
  }

  static AVIMException of(AVException e) {
    return e instanceof AVIMException ? (AVIMException) e : new AVIMException(e.getCode(), e.getMessage());
  }
}
