// Stand-in for the LeanCloud IM SDK's AVIMClientCallback: called on the main thread with the result or the error.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMClientCallback {
  public abstract void done(AVIMClient client, AVIMException e);
}
