// Stand-in for the LeanCloud IM SDK's AVIMMessagesQueryCallback: called on the main thread with the result or the error.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.List;

public abstract class AVIMMessagesQueryCallback {
  public abstract void done(List<AVIMMessage> messages, AVIMException e);
}
