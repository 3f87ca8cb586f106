// Stand-in for the LeanCloud IM SDK's AVIMConversationQuery: finds _Conversation rows of the stand-in store.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {
  private final AVIMClient client;
  private final AVQuery<AVObject> query = new AVQuery<>(AVIMConversation.CLASS);
  private List<String> members;

  AVIMConversationQuery(AVIMClient client) {
    this.client = client;
  }

  public AVIMConversationQuery whereEqualTo(String key, Object value) {
    query.whereEqualTo(key, value);
    return this;
  }

  public AVIMConversationQuery containsMembers(List<String> clientIds) {
    members = clientIds;
    return this;
  }

  public void findInBackground(final AVIMConversationQueryCallback callback) {
    final List<AVIMConversation> found = new ArrayList<>();
    AVIMException error = null;
    try {
      for (AVObject row : query.find()) {
        AVIMConversation c = new AVIMConversation(client, row);
        if (members == null || c.getMembers().containsAll(members)) {
          found.add(c);
        }
      }
    } catch (AVException e) {
      error = AVIMException.of(e);
    }
    final AVIMException e = error;
    AVIMClient.post(new Runnable() {
      @Override
      public void run() {
        callback.done(e == null ? found : null, e);
      }
    });
  }
}
