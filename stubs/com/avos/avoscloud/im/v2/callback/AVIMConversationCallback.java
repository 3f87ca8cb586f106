// Stand-in for the LeanCloud IM SDK's AVIMConversationCallback: called on the main thread with the result or the error.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
  public abstract void done(AVIMException e);
}
