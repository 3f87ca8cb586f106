// Stand-in for the LeanCloud IM SDK's AVIMSingleMessageQueryCallback: called on the main thread with the result or the error.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;

public abstract class AVIMSingleMessageQueryCallback {
  public abstract void done(AVIMMessage message, AVIMException e);
}
