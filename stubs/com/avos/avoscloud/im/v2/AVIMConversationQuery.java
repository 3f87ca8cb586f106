// Stand-in for the LeanCloud IM SDK's AVIMConversationQuery: finds _Conversation rows of the stand-in store.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters the _Conversation storage rows, matching members against column m, and wraps each found
 * row as an AVIMConversation.
 */
public class AVIMConversationQuery {
  private final AVIMClient client;
  private final AVQuery<AVObject> query = new AVQuery<>(AVIMConversation.CLASS);

  AVIMConversationQuery(AVIMClient client) {
    this.client = client;
  }

  public AVIMConversationQuery whereEqualTo(String key, Object value) {
    query.whereEqualTo(key, value);
    return this;
  }

  public AVIMConversationQuery containsMembers(List<String> clientIds) {
    query.whereContainsAll("m", clientIds);
    return this;
  }

  public void findInBackground(final AVIMConversationQueryCallback callback) {
    AVIMClient.answer(() -> {
      List<AVIMConversation> found = new ArrayList<>();
      for (AVObject row : query.find()) {
        found.add(new AVIMConversation(client, row));
      }
      return found;
    }, callback::done);
  }
}
